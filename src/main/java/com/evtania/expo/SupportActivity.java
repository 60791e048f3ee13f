/*
 * A support screen where the user writes a message to the organisers. The message is stored as an
 * AddMessage row, and the upload service is started with the UPLOAD_DATA command. When an
 * exposition id arrives in the intent, that exposition adds chat shortcut icons and a phone
 * button. In demo mode the contacts field is shown and must be filled before a message is
 * accepted. Every exit, including after a successful send, goes through the overridden finish,
 * which plays a fade animation.
 */
package com.evtania.expo;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.contracts.AppContract;
import com.evtania.expo.helpers.SupportChat;
import com.evtania.expo.helpers.SupportPhone;
import com.evtania.expo.providers.AddMessage;
import com.evtania.expo.providers.AddMessageProvider;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.providers.ExpositionProvider;
import com.evtania.expo.service.ServiceExpodatApi;
import com.evtania.expo.system.SystemInfo;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.util.ArrayList;

public class SupportActivity extends LocalizedActivity {

    /**
     * Key of the long extra holding the exposition id. Without it mExposition stays null and the
     * chat and phone sections are hidden.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    private SupportActivity supportActivity;

    TextView mMessageEditText;
    TextView mContactsEditText;
    private Button mSubmitButton;
    private Button mPhoneButton;
    private RecyclerView mChatsRecyclerView;

    private TextView mTopTitleTextView;
    private TextView mBottomTitleTextView;
    private TextView mPhoneTextView;

    private Exposition mExposition = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before any layout is inflated so the non-drawer theme applies to the views created
        // below.
        setTheme(R.style.AppThemeNonDrawer);
        super.onCreate(savedInstanceState);
        // Either layout has to provide every id looked up below, because those views are used
        // without null checks.
        if(AppContract.isRnMot())
            setContentView(R.layout.activity_support_rnmot);
        else
            setContentView(R.layout.activity_support);

        mMessageEditText = (TextView)findViewById(R.id.messageEditText);
        mContactsEditText = (TextView)findViewById(R.id.contactsEditText);
        mChatsRecyclerView = (RecyclerView)findViewById(R.id.chatsRecyclerView);
        mBottomTitleTextView = (TextView)findViewById(R.id.bottomTitleTextView);
        mTopTitleTextView = (TextView)findViewById(R.id.topTitleTextView);
        mSubmitButton = (Button)findViewById(R.id.submitButton);

        mPhoneTextView = (TextView)findViewById(R.id.phoneTextView);
        mPhoneButton = (Button)findViewById(R.id.phoneButton);

        Intent intent = getIntent();
        if (intent.hasExtra(EXPOSITION_ID_BUNDLE_KEY)) {
            long expositionId = intent.getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1);
            DatabaseManager db = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
            AuxManager auxDb = AuxManager.getInstance(this);
            ExpositionProvider expositionTable = new ExpositionProvider(db.getDb(), auxDb.getDesiredLanguage());
            mExposition = expositionTable.select(expositionId);
        }

        // isDemoMode may receive a null exposition here. The same check in addMessageToDb refuses
        // to send when contacts are empty.
        if (mUserProfile.isDemoMode(mExposition))
            mContactsEditText.setVisibility(View.VISIBLE); else mContactsEditText.setVisibility(View.GONE);

        // Needs to run after the views are found and mExposition is resolved, since it reads both.
        setupRecyclerView();

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Tapping anywhere on the toolbar behaves like Back.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.drawer_Item_support));

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
    }

    /**
     * Fills the optional exposition sections. With no exposition, every chat and phone view is
     * hidden. Otherwise the phone row and the chat grid are each shown or hidden depending on
     * whether the exposition supplies data for them.
     */
    private void setupRecyclerView() {
        if (mExposition == null) {
            mChatsRecyclerView.setVisibility(View.GONE);
            mBottomTitleTextView.setVisibility(View.GONE);
            mTopTitleTextView.setVisibility(View.GONE);
            mPhoneButton.setVisibility(View.GONE);
            mPhoneTextView.setVisibility(View.GONE);
            return;
        }
        // set up the RecyclerView
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int dpWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);

        mChatsRecyclerView.setVisibility(View.VISIBLE);

        ArrayList<SupportChat> mSupportChats = mExposition.getSupportChats(this);

        String language = AuxManager.getInstance(this).getDesiredLanguage();

        SupportPhone supportPhone = mExposition.getSupportPhone(this);
        // A missing or empty phone hides both the label and the button.
        if (supportPhone == null || supportPhone.isEmpty()) {
            mPhoneTextView.setVisibility(View.GONE);
            mPhoneButton.setVisibility(View.GONE);
        } else {
            mPhoneTextView.setText(supportPhone.getTextLocalized(language));
            mPhoneButton.setText(supportPhone.getPhoneLocalized(language));

            mPhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the localized number filled in, and the
                    // user still has to confirm the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + supportPhone.getPhoneLocalized(language)));
                    SupportActivity.this.startActivity(intent);
                }
            });
        }

        if (mSupportChats != null && mSupportChats.size() > 0) {
            // The span count equals the number of chats, so all icons sit in one row. For example,
            // 3 chats give 3 columns and a single row of three.
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, mSupportChats.size());
            mChatsRecyclerView.setLayoutManager(mLayoutManager);

            SupportContactsViewAdapter adapter = new SupportContactsViewAdapter(this, mSupportChats, new SupportContactsViewAdapter.CallbackListener() {
                @Override
                public void onClick(String link) {
                    // startActivity throws when no app can open the link. That case is caught and
                    // logged, and the user stays on this screen.
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(link));
                        startActivity(browserIntent);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            });
            mChatsRecyclerView.setAdapter(adapter);
        } else {
            // Without chats, the headings around the grid are hidden as well.
            mChatsRecyclerView.setVisibility(View.GONE);
            mBottomTitleTextView.setVisibility(View.GONE);
            mTopTitleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends user and device details to the typed text, one field per line, for example
     * "Hi\nName: …\nEmail: …\nModel: …". It then stores the result, starts the upload service,
     * thanks the user and closes.
     */
    private void addMessageToDb(String message) {
        DatabaseManager databaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        AddMessageProvider addMessageTable = new AddMessageProvider(databaseManager.getDb(), mDesiredLanguage);

        AddMessage addMessageRecord = new AddMessage();

        String model = android.os.Build.MODEL;
        int sdk = android.os.Build.VERSION.SDK_INT;
        String sdk_version = android.os.Build.VERSION.RELEASE;
        String packageName = getPackageName();

        String msg = message + "\n" +
                "Name: " + mUserProfile.getFullName() + "\n" +
                "Email: " + mUserProfile.getEmail() + "\n" +
                "Model: " + model + "\n" +
                "Platform: Android" + "\n" +
                "SDK: " + sdk + ", " + sdk_version + "\n" +
                "Package name: " + packageName + "\n" +
                "Version: " + SystemInfo.getVersion(this);

        String contacts = mContactsEditText.getText().toString();

        // A non-empty contacts value adds a "Contacts:" line. With empty contacts in demo mode, a
        // toast is shown and the method returns before anything is stored, leaving the screen
        // open. Outside demo mode the message is sent without that line.
        if (!TextUtils.isEmpty(contacts))
            msg += "\n" + "Contacts: " + contacts;
        else
        if (mUserProfile.isDemoMode(mExposition)) {
            // show alert
            Toast.makeText(this, this.getResources().getString(R.string.add_message_no_contacts_alert), Toast.LENGTH_LONG).show();
            return;
        }

        addMessageRecord.setMessage(msg);
        // The row is stored first and only then is the upload service started with the UPLOAD_DATA
        // command.
        addMessageTable.insert(addMessageRecord);

        Intent serviceIntent = new Intent(this, ServiceExpodatApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA");
        startService(serviceIntent);

        Toast.makeText(this, this.getResources().getString(R.string.add_message_thanks), Toast.LENGTH_LONG).show();

        finish(); // go back
    }

    private void sendMessage() {
        // An empty message is ignored without any feedback.
        if (mMessageEditText.getText().length() > 0) {
            addMessageToDb(mMessageEditText.getText().toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void finish() {
        // Overridden so that every way of closing, including Up, a toolbar tap and a successful
        // send, plays the fade-out animation.
        super.finish();
        MeetExtActivity.setFadeOutAnimation(this);
    }
}
