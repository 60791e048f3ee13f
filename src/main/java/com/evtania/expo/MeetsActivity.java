/*
 * Lists the meetings of one exposition from the user's local database and adds new ones from a
 * typed badge code. onCreate looks up the exposition from the intent extra and finishes when none
 * is found. onResume rebuilds the list from the database each time, so returning from a meeting
 * screen shows its changes. A new meeting is first created on the server on a worker thread. It is
 * then stored locally under the id the server returns, the list is reloaded and the meeting is
 * opened. The static helpers add feed items to the database and start the upload service.
 */
package com.evtania.expo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;
import com.evtania.expo.fragments.MeetCardRecycleViewAdapter;
import com.evtania.expo.fragments.OnItemActionListener;
import com.evtania.expo.menu.MainMenuItemType;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.providers.ExpositionProvider;
import com.evtania.expo.providers.ManagerMeet;
import com.evtania.expo.providers.ManagerMeetExt;
import com.evtania.expo.providers.ManagerMeetExtProvider;
import com.evtania.expo.providers.ManagerMeetProvider;
import com.evtania.expo.providers.MeetCard;
import com.evtania.expo.service.ServiceExpodatApi;
import com.evtania.expo.system.SystemUtils;
import com.evtania.expo.ui.GradientImageButton;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The meetings (contacts) of one exposition, the CONTACTS section. A tap opens the meeting in
 * MeetExtActivity. The bottom bar's button, an intent with create_new_meet, or a create_new_meet
 * result of a screen opened from here, starts a new meeting from a visitor's badge code: the code
 * is typed where a phone would scan it.
 */
public class MeetsActivity extends BottomNavBarActivity implements OnItemActionListener {

    /**
     * Used in two ways: as a boolean intent extra that opens the badge dialog at launch, and as a
     * boolean result extra that a screen opened from here returns to ask for another new meeting.
     */
    public static final String CREATE_NEW_MEET = "create_new_meet";
    /**
     * Request code for MeetExtActivity. onActivityResult looks only at the result code and the
     * extra, not at this code.
     */
    private static final int MEET_REQUEST_CODE = 2560;

    /**
     * Per-user database, opened in onCreate with the user's GUID. Both the list and new meetings
     * go through it.
     */
    private DatabaseManager mDatabaseManager;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    /**
     * True when the exposition is not available for a manager. It is passed to the list adapter
     * and to every opened meeting.
     */
    private boolean mIsVisitorMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meets);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.contacts_title);

        // Each user GUID gets its own database instance, so meetings of different accounts stay
        // apart.
        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        // A missing EXPOSITION_ID extra gives -1, and the null check below then closes the screen.
        Exposition exposition = new ExpositionProvider(mDatabaseManager.getDb(), mDesiredLanguage)
                .select(getIntent().getLongExtra(MainActivity.EXPOSITION_ID, -1));
        if (exposition == null) {
            finish();
            return;
        }
        // Only the managers of an exhibitor make meetings; the others see them as visitors.
        mIsVisitorMode = !exposition.isAvailableAsForManager();
        GradientImageButton fabImageButton = findViewById(R.id.fabImageButton);
        setupBottomNavBar(exposition, mDatabaseManager, findViewById(R.id.bottomNavigationView), fabImageButton,
                exposition.getInterfaceSettings(this).getBottomItemIndex(MainMenuItemType.CONTACTS), MainMenuItemType.CONTACTS);
        // Here the bar's button asks for the badge code at once.
        fabImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewMeetDialog();
            }
        });

        mRecyclerView = findViewById(R.id.meetsRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mEmptyView = findViewById(R.id.meetsEmptyTextView);
        // savedInstanceState is non-null after a recreation such as rotation. The check keeps the
        // dialog from being asked for twice with the same launch intent.
        if (savedInstanceState == null && getIntent().getBooleanExtra(CREATE_NEW_MEET, false)) {
            showNewMeetDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only once the inherited mExposition is set; loadData reads its id.
        if (mExposition != null) {
            loadData();
        }
    }

    private void loadData() {
        // Read straight from the database, so meetings that addMeet stored appear here.
        ArrayList<MeetCard> meetCards = new ManagerMeetProvider(mDatabaseManager.getDb()).selectMeetCards(mExposition.getId());
        // A new adapter on each load replaces the old one, along with its click listener.
        MeetCardRecycleViewAdapter adapter = new MeetCardRecycleViewAdapter(this, meetCards, R.layout.cell_meet_card, false, mIsVisitorMode);
        adapter.setOnItemTouchListener(this);
        mRecyclerView.setAdapter(adapter);
        // With no meetings, only the empty-text view is shown.
        mEmptyView.setVisibility(meetCards.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActionTapCard(int index, MeetCard meetCard) {
        // A meeting whose visitor card is not stored yet fetches it on opening.
        openMeet(meetCard.getInternalMeetId(), meetCard.getVisitorFullName() == null, true);
    }

    /**
     * loadCart asks MeetExtActivity to fetch the visitor's card. skipShowCart is passed through
     * unchanged. A tapped card skips it, and a new meeting passes false.
     */
    private void openMeet(long internalMeetId, boolean loadCart, boolean skipShowCart) {
        Intent intent = new Intent(this, MeetExtActivity.class);
        intent.putExtra("INTERNAL_MEET_ID", internalMeetId);
        intent.putExtra(MeetExtActivity.VISITOR_MODE_BUNDLE_KEY, mIsVisitorMode);
        intent.putExtra(MeetExtActivity.LOAD_CART_BUNDLE_KEY, loadCart);
        intent.putExtra(MeetExtActivity.SKIP_SHOW_CART_BUNDLE_KEY, skipShowCart);
        startActivityForResult(intent, MEET_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries CREATE_NEW_MEET=true reopens the badge dialog. A
        // cancelled screen or a null data intent does nothing.
        if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra(CREATE_NEW_MEET, false)) {
            showNewMeetDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for the badge code that a phone's camera would read.
     */
    private void showNewMeetDialog() {
        // A demo-mode profile gets the not-authorized alert instead of the dialog, so no meeting
        // is created on the server.
        if (mUserProfile.isDemoMode(mExposition)) {
            showNotAuthorizedAlert();
            return;
        }
        final EditText codeEditText = new EditText(this);
        codeEditText.setHint(R.string.badge_code_hint);
        codeEditText.setSingleLine(true);
        new AlertDialog.Builder(this)
                .setTitle(R.string.new_meeting)
                .setView(codeEditText)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.badge_code_add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so a code made only of spaces becomes empty and addMeet ignores
                        // it.
                        addMeet(codeEditText.getText().toString().trim());
                    }
                })
                .show();
    }

    /**
     * Makes the meeting on the server, stores it and opens it with the visitor's card. The badge
     * carries the visitor's code; the exposition's id completes it to the cart key, as in the
     * meetings the server sends.
     */
    private void addMeet(String code) {
        // An empty code closes the dialog without a message and without a server call.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // Copied to a final local, because the worker thread reads the exposition later.
        final Exposition exposition = mExposition;
        // A code without a dash gets the exposition id appended. For example, "1234" at exposition
        // 77 becomes "1234-77". A code such as "1234-77" is kept whole.
        final String cartKey = code.contains("-") ? code : code + "-" + exposition.getId();
        // The backend call is synchronous, so it runs off the UI thread. Results come back through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                communicator.initialize(MeetsActivity.this);
                try {
                    // Throws when the server's answer is not OK or the request fails. The catch
                    // below shows its message.
                    long meetId = communicator.addMeet(cartKey, "", exposition.getId(), exposition.getManagerCompId());
                    // The local meeting gets the server's id, and the cart key doubles as its cart
                    // GUID. The date is taken from the device clock.
                    ManagerMeet meet = new ManagerMeet(meetId);
                    meet.setExpositionId(exposition.getId());
                    meet.setDate(SystemUtils.getDateTime());
                    meet.setCartGuid(cartKey);
                    meet.setCompanyId(exposition.getManagerCompId());
                    meet.setMeetNum("");
                    meet.activate();
                    // replace returns the local internal id, and that id, not the server id, is
                    // what MeetExtActivity is opened with.
                    final long internalMeetId = new ManagerMeetProvider(mDatabaseManager.getDb()).replace(meet);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                            // loadCart is true because a new meeting has no visitor card stored
                            // yet. skipShowCart is false here.
                            openMeet(internalMeetId, true, false);
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The message is either the server's MESSAGE or the transport error.
                            Toast.makeText(MeetsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * These three statics only forward to MainActivity, so screens opened from here can call them
     * on this class.
     */
    public static boolean checkPermissions(Activity activity) {
        return MainActivity.checkPermissions(activity);
    }

    public static File createImageFile(Context context) throws IOException {
        return MainActivity.createImageFile(context);
    }

    public static void compressFile4KPix(String path) {
        MainActivity.compressFile4KPix(path);
    }

    /**
     * Adds the local file to the meeting's feed, as an image or as a file, to be uploaded.
     */
    public static void addManagerMeetExt(SQLiteDatabase db, Context context, ManagerMeet meet, String filePath, boolean isImage) {
        // Type 1 for an image, 2 for any other file. The file's name becomes the item's message
        // text.
        addManagerMeetExt(db, context, meet, isImage ? 1 : 2, new File(filePath).getName(), filePath);
    }

    /**
     * Adds an item of the given feed type (1 image, 2 file, 0 message) to the meeting and starts
     * its upload.
     */
    public static void addManagerMeetExt(SQLiteDatabase db, Context context, ManagerMeet meet, long type, String msg, String filePath) {
        // A new item starts with id -1. insert links it to the meeting by the meeting's internal
        // id.
        ManagerMeetExt ext = new ManagerMeetExt(-1);
        long now = SystemUtils.getDateTime();
        ext.setType(type);
        ext.setDateCreated(now);
        // Created and check dates are the same moment at insertion.
        ext.setDateCheck(now);
        ext.setMsg(msg);
        ext.setFilePath(filePath);
        // The author is the signed-in profile's id, read from the UserProfile singleton.
        ext.setAuthorId(UserProfile.getInstance().getId());
        new ManagerMeetExtProvider(db, AuxManager.getInstance(context).getDesiredLanguage()).insert(ext, meet.getInternalId());
        // Every insert starts the upload service, so each item is sent right after it is stored.
        startUpload(context);
    }

    /**
     * Sends what the meetings queued (feed items, statuses, survey answers, participants).
     */
    public static void startUpload(Context context) {
        // ONLY_UPLOAD_NEW_DATA asks the service for the upload command. startService is called
        // again even if the service is already running.
        context.startService(new Intent(context, ServiceExpodatApi.class)
                .putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA));
    }
}
