/*
 * Shows one manager meet, loaded by the internal id passed in the intent, in a MeetExtFragment,
 * along with a bottom navigation bar and an expandable menu of floating action buttons. Most
 * buttons pass their action to the hosted fragment. The others start a camera capture, a survey
 * list dialog or an add-participant dialog. A broadcast receiver, registered in onResume and
 * unregistered in onPause, reloads the fragment when a sync or upload service command finishes.
 * When asked, the cart's user profile is fetched from the backend on a single worker thread, and a
 * reload is then posted to the main thread. onCreate must obtain the database before setTitles,
 * and setTitles must run before loadCart, because loadCart reads the ManagerMeet that setTitles
 * loads.
 */
package com.evtania.expo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;
import com.evtania.expo.dialogs.AddParticipantDialog;
import com.evtania.expo.dialogs.CartDetailsDialog;
import com.evtania.expo.dialogs.SurveyListDialogFragment;
import com.evtania.expo.fragments.MeetExtFragment;
import com.evtania.expo.menu.MainMenuItemType;
import com.evtania.expo.providers.CodeUserProfile;
import com.evtania.expo.providers.CodeUserProfileProvider;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.providers.ExpositionProvider;
import com.evtania.expo.providers.ManagerMeet;
import com.evtania.expo.providers.ManagerMeetProvider;
import com.evtania.expo.providers.Profile;
import com.evtania.expo.providers.ProfileProvider;
import com.evtania.expo.service.ServiceExpodatApi;
import com.evtania.expo.service.SyncDataProcessor;
import com.evtania.expo.ui.GradientImageButton;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;
import com.evtania.expo.utils.ExpodatHelper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Activity for one meet. It also acts as the AddParticipantDialog callback, so a saved participant
 * profile comes back through onProfileSaved.
 */
public class MeetExtActivity extends BottomNavBarActivity
        implements AddParticipantDialog.AddParticipantDialogInterface {

    /**
     * Intent extra key. The same extras bundle is passed on to MeetExtFragment,
     * SurveyListDialogFragment and CartDetailsDialog.
     */
    public static final String VISITOR_MODE_BUNDLE_KEY = "visitor_mode";
    /**
     * When true in the intent, onCreate fetches the cart's user profile in the background, and
     * CartDetailsDialog receives this key.
     */
    public static final String LOAD_CART_BUNDLE_KEY = "load_cart";
    /**
     * Defaults to true when absent, so the cart dialog opens only if the caller explicitly passes
     * false.
     */
    public static final String SKIP_SHOW_CART_BUNDLE_KEY = "skip_show_cart";
    /**
     * An OK result with this request code reloads the fragment and scrolls it to the bottom.
     */
    public static final int SURVEY_REQUEST_CODE = 2304;
    /**
     * Request code for the camera capture that takePhoto starts.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 2048;
    private FloatingActionButton mAddParticipantFloatingActionButton;
    private FloatingActionButton mTakeASurveyFloatingActionButton;

    private GradientImageButton mReadQRFloatingActionButton;
    private BottomNavigationView mBottomNavigationView;
    private ManagerMeet mManagerMeet;
    private CodeUserProfile mCodeUserProfile;
    private Exposition mExposition;
    private BroadcastReceiver mServiceBroadcastReceiver;
    private FrameLayout mFragmentContainerFrameLayout;
    /**
     * Stays 0 when the intent carries no INTERNAL_MEET_ID. setTitles then looks up id 0, and the
     * activity backs out if that finds no meet.
     */
    private long mInternalMeetId = 0;
    private boolean isVisitorMode;
    private DatabaseManager mDatabaseManager;
    private FloatingActionButton mTakeAPhotoFloatingActionButton;
    private FloatingActionButton mAttachFloatingActionButton;
    /**
     * A single thread, so cart loads run one after another off the main thread. onDestroy calls
     * shutdownNow, which interrupts a load that is still running.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private FloatingActionButton mMainFloatingActionButton;
    private ConstraintLayout mParentConstraintLayout;
    private FloatingActionButton mChangeStatusFloatingActionButton;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip local handling, so mCurrentPhotoPath keeps its value.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_REQUEST_CODE: {
                    // The file is compressed before it is recorded, so the stored extension points
                    // to the smaller image.
                    MeetsActivity.compressFile4KPix(mCurrentPhotoPath);
                    MeetsActivity.addManagerMeetExt(mDatabaseManager.getDb(), this, mManagerMeet, mCurrentPhotoPath, true);
                    // Cleared so that a later result cannot record the same photo twice.
                    mCurrentPhotoPath = null;
                    if (mCurrentFragment != null) {
                        mCurrentFragment.loadData();
                        mCurrentFragment.smoothScrollToBottom();
                    }
                    break;
                }
                case SURVEY_REQUEST_CODE: {
                    mCurrentPhotoPath = null;
                    if (mCurrentFragment != null) {
                        mCurrentFragment.loadData();
                        mCurrentFragment.smoothScrollToBottom();
                    }
                    break;
                }
            }
        }
        // Every result is still forwarded to the superclass after local handling, so requests
        // started by fragments get their results too.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created lazily on the first onResume, so it is null earlier. Every caller checks for null
     * before using it.
     */
    MeetExtFragment mCurrentFragment;

    @Override
    protected void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Each registration here is
        // matched by unregisterReceiver in onPause.
        ContextCompat.registerReceiver(this, mServiceBroadcastReceiver, new IntentFilter(ServiceExpodatApi.BROADCAST_ACTION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // The first resume creates and attaches the fragment. Later resumes reload its data and
        // reattach the same instance.
        replaceFragment();
    }
    @Override
    public void onProfileSaved(Profile profile, String message) {
        if (mCurrentFragment != null) {
            ProfileProvider mProfileProvider = new ProfileProvider(mDatabaseManager.getDb(),
                    AuxManager.getInstance(this).getDesiredLanguage());
            mProfileProvider.insert(profile);
            mCurrentFragment.onAddMessageOkPressed(message);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.meet_ext, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mExecutorService.shutdownNow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that it applies to the views inflated
        // from the layout.
        setTheme(R.style.AppThemeNonDrawer);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_ext);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        boolean isCartLoad = false;
        if (intent != null) {
            if (intent.hasExtra("INTERNAL_MEET_ID")) {
                mInternalMeetId = intent.getLongExtra("INTERNAL_MEET_ID", 0);
            }
            if (intent.hasExtra(VISITOR_MODE_BUNDLE_KEY))
                isVisitorMode = intent.getBooleanExtra(VISITOR_MODE_BUNDLE_KEY, false);
            isCartLoad = intent.getBooleanExtra(LOAD_CART_BUNDLE_KEY, false);
            // The condition holds only when the extra is present and false. That guarantees the
            // intent has extras, which showCartDetailsDialog copies.
            if (!intent.getBooleanExtra(SKIP_SHOW_CART_BUNDLE_KEY, true))
                showCartDetailsDialog(isCartLoad);
        }

        mBottomNavigationView = findViewById(R.id.bottomNavigationView);
        mFragmentContainerFrameLayout = findViewById(R.id.fragmentContainerFrameLayout);
        // Finds all the menu buttons, wires their clicks and hides the main button before any data
        // is loaded.
        setupFAB();
        // The database must exist before setTitles runs, because setTitles queries it for the
        // meet, exposition and profile.
        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        setTitles();
        // Runs after setTitles because the background task reads mManagerMeet's cart guid and
        // exposition id.
        if (isCartLoad)
            loadCart();

        // Created here so the receiver already exists when onResume registers it.
        mServiceBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String commandName = intent.getStringExtra("COMMAND_NAME");
                    // STATUS defaults to -1 when absent, so only an explicit STATUS_FINISH for the
                    // two sync commands triggers a reload.
                    int status = intent.getIntExtra("STATUS", -1);
                    if (commandName == null)
                        return;
                    switch (commandName) {
                        case "SYNC_DATA_NO_TIMEOUT":
                        case "UPLOAD_DATA":
                            if (status == ServiceExpodatApi.STATUS_FINISH) {
                                loadData();
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * The worker thread calls SyncDataProcessor.getUserProfile to fetch this cart's user profile
     * into the local CodeUserProfileProvider. It then posts loadData to the main thread, because
     * the fragment may only be touched there. If an exception occurs, it is printed and no reload
     * is posted.
     */
    private void loadCart() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Looks up the DatabaseManager on the worker thread using the guid from the
                // UserProfile singleton.
                DatabaseManager mDatabaseManager = DatabaseManager.getInstance(MeetExtActivity.this,
                        UserProfile.getInstance().getUserGuid());
                try {
                    BackendCommunicator mBackendCommunicator = CommunicatorFactory.createBackendCommunicator();
                    mBackendCommunicator.initialize(MeetExtActivity.this);
                    SyncDataProcessor.getUserProfile(new CodeUserProfileProvider(mDatabaseManager.getDb(),
                                    AuxManager.getInstance(MeetExtActivity.this).getDesiredLanguage()),
                            mBackendCommunicator, mManagerMeet.getCartGuid(), mManagerMeet.getExpositionId(), false);
                    // A Handler on the main looper moves the reload back onto the UI thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadData() {
        if (mCurrentFragment != null) {
            mCurrentFragment.loadData();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Loads the meet, its exposition and the code user profile for its cart. If the meet or the
     * exposition is missing, it calls onBackPressed and returns before the toolbar and QR button
     * are set up.
     */
    public void setTitles() {
        ManagerMeetProvider mManagerMeetProvider = new ManagerMeetProvider(mDatabaseManager.getDb());
        mManagerMeet = mManagerMeetProvider.selectByInternalId(mInternalMeetId);
        if (this.mManagerMeet == null) {
            onBackPressed();
            return;
        }
        ExpositionProvider mExpositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());
        mExposition = mExpositionProvider.select(this.mManagerMeet.getExpositionId());
        if (mExposition == null) {
            onBackPressed();
            return;
        }
        String title;
        String subtitle;
        CodeUserProfileProvider mCodeUserProfileProvider = new CodeUserProfileProvider(mDatabaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());
        // The exposition id is narrowed to int through Long.intValue, which keeps only the low 32
        // bits. For example, 4294967297L becomes 1.
        mCodeUserProfile = mCodeUserProfileProvider.select(mManagerMeet.getCartGuid(), Long.valueOf(mManagerMeet.getExpositionId()).intValue());

        subtitle = "";

        if (mCodeUserProfile != null) {
            // A missing profile and a profile with an empty full name both fall back to a
            // placeholder string. The visitor-mode flag picks which placeholder is used.
            if ((mCodeUserProfile.getFullName() == null) || (mCodeUserProfile.getFullName().isEmpty())) {
                if (isVisitorMode)
                    title = getResources().getString(R.string.no_user_data_for_visitor);
                else
                    title = getResources().getString(R.string.no_user_data);
                subtitle = "";
            } else {
                title = mCodeUserProfile.getFullName();
            }
            if ((mCodeUserProfile.getPost() != null) && (!mCodeUserProfile.getPost().isEmpty())) {
                subtitle = mCodeUserProfile.getPost();
            }
            // Company is checked after post, so it wins when both are set. For example, post P
            // with company C gives subtitle C.
            if ((mCodeUserProfile.getCompany() != null) && (!mCodeUserProfile.getCompany().isEmpty())) {
                subtitle = mCodeUserProfile.getCompany();
            }
        } else {
            if (isVisitorMode)
                title = getResources().getString(R.string.no_user_data_for_visitor);
            else
                title = getResources().getString(R.string.no_user_data);
            subtitle = "";
        }


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow. onOptionsItemSelected handles its android.R.id.home click by
            // calling finish.
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (!TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(subtitle))
                    title = title + " - " + subtitle;
            }
            actionBar.setTitle(getResources().getString(R.string.contact_title));
        }

        mReadQRFloatingActionButton = findViewById(R.id.fabImageButton);
        // The exposition decides whether the QR button is disabled. That state is read again
        // below, after the bottom navigation has been set up.
        mReadQRFloatingActionButton.setDisabled(mExposition);
        MainActivity.setupBottomNavigationItems(mReadQRFloatingActionButton, mExposition, mDatabaseManager,
                this, mBottomNavigationView, this, this, MainMenuItemType.CONTACTS);
        // A disabled button is made INVISIBLE rather than GONE, so it still takes up its space in
        // the layout.
        mReadQRFloatingActionButton.setVisibility(mReadQRFloatingActionButton.isDisabled() ? View.INVISIBLE : View.VISIBLE);
        // Tapping the QR button returns create_new_meet=true with RESULT_OK to the caller and
        // closes this screen.
        mReadQRFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("create_new_meet", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        setFadeOutAnimation(this);
    }

    public static void setFadeOutAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * Creates the fragment from the intent extras on first use. Otherwise it reloads the existing
     * fragment before reattaching it.
     */
    private void replaceFragment() {
        if (mCurrentFragment == null) {
            mCurrentFragment = MeetExtFragment.newInstance(getIntent().getExtras());
        } else {
            mCurrentFragment.loadData();
        }
        replaceFragment(getSupportFragmentManager(), mFragmentContainerFrameLayout, mCurrentFragment, false);
    }

    /**
     * Convenience overload that never animates.
     */
    public static void replaceFragment(@NonNull FragmentManager fragmentManager, @NonNull FrameLayout
            mainLayout, Fragment fragment, boolean addToBackStack) {
        replaceFragment(fragmentManager, mainLayout, fragment, false, addToBackStack);
    }

    /**
     * Uses the fragment's class name as its tag. If the fragment manager already holds this exact
     * instance under that tag, nothing is replaced and the back stack is popped to the entry with
     * that name. Otherwise the container's contents are replaced, optionally with a fade and a
     * back-stack entry.
     */
    public static void replaceFragment(@NonNull FragmentManager fragmentManager, @NonNull FrameLayout
            mainLayout, Fragment fragment, boolean useAnimation, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Compares by identity, so a different instance of the same class still triggers a
        // replacement.
        if (fragmentManager.findFragmentByTag(fragment.getClass().getName()) != fragment) {
            if (useAnimation) {
                transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
            }
            if (addToBackStack) {
                transaction.addToBackStack(fragment.getClass().getName());
            }
            // commitAllowingStateLoss avoids an exception if the commit happens after the state
            // was saved, but the change may then be lost on restore.
            transaction.replace(mainLayout.getId(), fragment, fragment.getClass().getName());
            // Commit the transaction
            transaction.commitAllowingStateLoss();
        } else {
            fragmentManager.popBackStack(fragment.getClass().getName(), 0);
        }
    }

    /**
     * True while the expanded constraint layout is applied. closeFab, openFab and toggleFab change
     * it, and each then calls reactFab to match the layout.
     */
    private boolean extended = false;

    /**
     * Each text label forwards its click to its button through callOnClick, so every action has a
     * single handler. Most actions collapse the menu once they are triggered.
     */
    private void setupFAB() {
        mMainFloatingActionButton = findViewById(R.id.mainFloatingActionButton);
        mParentConstraintLayout = findViewById(R.id.parentConstraintLayout);
        mAttachFloatingActionButton = findViewById(R.id.attachFloatingActionButton);
        mChangeStatusFloatingActionButton = findViewById(R.id.changeStatusFloatingActionButton);
        mTakeAPhotoFloatingActionButton = findViewById(R.id.takeAPhotoFloatingActionButton);
        mTakeASurveyFloatingActionButton = findViewById(R.id.takeASurveyFloatingActionButton);
        mAddParticipantFloatingActionButton = findViewById(R.id.addParticipantFloatingActionButton);
        TextView addParticipantTextView = findViewById(R.id.addPariticipantLabelTextView);
        TextView takeASurveyTextView = findViewById(R.id.surveyLabelTextView);
        TextView takeAPhotoLabelTextView = findViewById(R.id.photoLabelTextView);
        TextView changeStatusLabelTextView = findViewById(R.id.statusLabelTextView);
        TextView attachLabelTextTextView = findViewById(R.id.attachLabelTextView);
        TextView extendLabelTextTextView = findViewById(R.id.commentLabelTextView);

        attachLabelTextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAttachFloatingActionButton.callOnClick();
            }
        });

        mAttachFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentFragment != null) {
                    mCurrentFragment.showSelectFileButton();
                }
                closeFab();
            }
        });

        changeStatusLabelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChangeStatusFloatingActionButton.callOnClick();
            }
        });

        mChangeStatusFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentFragment != null) {
                    mCurrentFragment.showChangeStatusDialog();
                }
                closeFab();
            }
        });

        takeAPhotoLabelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTakeAPhotoFloatingActionButton.callOnClick();
            }
        });

        mTakeAPhotoFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When MeetsActivity.checkPermissions returns false, no photo is taken and the
                // menu stays expanded.
                if (MeetsActivity.checkPermissions(MeetExtActivity.this)) {
                    takePhoto();
                    closeFab();
                }
            }
        });


        takeASurveyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTakeASurveyFloatingActionButton.callOnClick();
            }
        });

        mTakeASurveyFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeASurvey();
                closeFab();
            }
        });

        addParticipantTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddParticipantFloatingActionButton.callOnClick();
            }
        });

        mAddParticipantFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddParticipantDialog();
                closeFab();
            }
        });

        extendLabelTextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainFloatingActionButton.callOnClick();
            }
        });

        // The main button starts hidden.
        mMainFloatingActionButton.hide();

        mMainFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the menu is expanded, a tap opens the add-message dialog and then
                // collapses the menu. While collapsed, a tap only expands it.
                if (extended) {
                    if (mCurrentFragment != null) {
                        mCurrentFragment.showAddMessageDialog();
                    }
                }
                toggleFab();
            }
        });
    }

    /**
     * Passes the intent extras on to the survey list dialog.
     */
    public void takeASurvey() {
        SurveyListDialogFragment surveyListDialogFragment =
                SurveyListDialogFragment.newInstance(this.getIntent().getExtras(), null);
        surveyListDialogFragment.show(getSupportFragmentManager(), "surveyListDialogFragment");
    }

    private void showAddParticipantDialog() {
        AddParticipantDialog addParticipantDialog =
                AddParticipantDialog.newInstance(this, Long.valueOf(mManagerMeet.getExpositionId()).intValue());
        addParticipantDialog.show(getSupportFragmentManager(), "add_participant_dialog");
    }


    /**
     * Does nothing if the menu is already collapsed, so actions can call it unconditionally.
     */
    public void closeFab() {
        if (extended) {
            extended = false;
            reactFab();
        }
    }

    public void openFab() {
        if (!extended) {
            extended = true;
            reactFab();
        }
    }

    /**
     * Copies the constraints from either the expanded or the normal layout resource. The delayed
     * transition must begin before applyTo, so the move to the new positions animates over 150 ms.
     * The main button's icon changes to match the state.
     */
    private void reactFab() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this, extended ? R.layout.activity_meet_ext_expanded : R.layout.activity_meet_ext);

        TransitionManager.beginDelayedTransition(mParentConstraintLayout, new AutoTransition().addListener(new TransitionListenerAdapter() {
        }).setDuration(150));

        if (extended) {
            mMainFloatingActionButton.setImageResource(R.drawable.ic_android_messages_white_48dp);
        } else {
            mMainFloatingActionButton.setImageResource(R.drawable.ic_plus_white_48dp);
        }
        constraintSet.applyTo(mParentConstraintLayout);
    }

    private void toggleFab() {
        extended = !extended;
        reactFab();
    }

    /**
     * Home finishes the activity with the fade. Every other item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver registered in onResume, and dismisses the cart dialog so it
        // does not outlive the pause.
        unregisterReceiver(mServiceBroadcastReceiver);
        dismissCartDetailsDialog();
    }

    private void dismissCartDetailsDialog() {
        if (mCartDetailsDialog != null) {
            try {
                // Dismissing after the state has been saved can throw. The exception is printed
                // instead.
                mCartDetailsDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    CartDetailsDialog mCartDetailsDialog;

    /**
     * Works on a copy of the intent extras, so the intent itself is left unchanged. When the cart
     * is not loaded, the load-cart key is removed. Visitor mode is overwritten with the value
     * onCreate parsed.
     */
    private void showCartDetailsDialog(boolean loadCart) {
        dismissCartDetailsDialog();
        Bundle arguments = new Bundle(this.getIntent().getExtras());
        if (!loadCart)
            arguments.remove(LOAD_CART_BUNDLE_KEY);
        arguments.putBoolean(VISITOR_MODE_BUNDLE_KEY, isVisitorMode);
        mCartDetailsDialog = CartDetailsDialog.newInstance(arguments);
        mCartDetailsDialog.show(getSupportFragmentManager(), "cart_details_dialog");
    }

    /**
     * Absolute path of the pending capture file. takePhoto sets it, and a TAKE_PHOTO result
     * consumes it.
     */
    String mCurrentPhotoPath;

    /**
     * Starts a capture only if some activity can handle ACTION_IMAGE_CAPTURE. The path is recorded
     * before launch because the camera writes into the EXTRA_OUTPUT file and onActivityResult
     * reads it from there. On Android N and later a FileProvider content URI is used, because
     * passing file URIs to other apps throws there.
     */
    public void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = MeetsActivity.createImageFile(this);
                mCurrentPhotoPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ExpodatHelper.logError("LOG_TAG", "Error creating image file", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(this, "com.evtania.expo.provider", photoFile);
                } else {
                    photoURI = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST_CODE);
            }
        }
    }


    /**
     * Plain pair of a numeric id and a title, with public mutable fields.
     */
    public static class Status {
        public String title;
        public int id;

        public Status(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
