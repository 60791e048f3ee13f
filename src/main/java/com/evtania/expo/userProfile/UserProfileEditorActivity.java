/*
 * Edits the user profile held in mUserProfile. On start, a background task asks the backend for
 * the profile by e-mail and uploads any avatar file still pending. It then saves the profile
 * locally and fills the form, whose directory spinners keep position 0 for a "not selected" entry.
 * A new avatar from the camera or the gallery is written to a local file, recorded as the pending
 * avatar path, shown at once and uploaded on a single worker thread; a successful upload replaces
 * the pending path with the server file. Submitting copies the form into mUserProfile, saves it
 * locally, sends it to the backend and reports the outcome in a dialog. In Evtania and VipTex
 * modes the form is shown read-only.
 */
package com.evtania.expo.userProfile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.evtania.expo.LocalizedActivity;
import com.evtania.expo.MainActivity;
import com.evtania.expo.MeetExtActivity;
import com.evtania.expo.R;
import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;
import com.evtania.expo.communicator.RawAddMeetExt;
import com.evtania.expo.contracts.AppContract;
import com.evtania.expo.providers.Directory;
import com.evtania.expo.providers.DirectoryProvider;
import com.evtania.expo.ui.ChangeAvatarImageButton;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;
import com.evtania.expo.utils.ExpodatHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * mUserProfile, mUserProfileManager and mDesiredLanguage are used here but not declared in this
 * class, so they come from LocalizedActivity or one of its ancestors.
 */
public class UserProfileEditorActivity extends LocalizedActivity {

    /**
     * The two request codes let onActivityResult tell a camera result from a gallery result. Both
     * rely on mCurrentPhotoPath having been set just before the launch.
     */
    private final static int TAKE_PHOTO_REQUEST_CODE = 2048;
    private final static int SELECT_PHOTO_REQUEST_CODE = 2049;
    /**
     * This extra is read only when the IS_MANAGER extra is also present; otherwise the exposition
     * id stays -1.
     */
    public final static String EXPOSITION_ID = "expo_id";
    private final static int SELECT_PICTURE = 409;

    private EditText mCompany;
    private EditText mPost;
    private EditText mPhone;
    private EditText mEmail;
    private EditText mMobilePhone;
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mSecondName;
    private EditText mWhatsAppEditText;
    private EditText mTelegramEditText;
    private EditText mCityEditText;
    private EditText mAboutMyselfEditText;
    private EditText mAboutCompanyEditText;
    private EditText mWebsite;

    private Switch mWhatsAppSwitch;
    private Switch mTelegramSwitch;
    private Switch mEmailSwitch;
    private Switch mPhoneSwitch;
    private Switch mMobileSwitch;

    private ChangeAvatarImageButton mChangeAvatarButton;
    private TextView mLoginTextView;
    private ImageView mAvatarImageView;

    private Spinner mSpinnerCountries;
    private Spinner mSpinnerGenders;
    private Spinner mSpinnerRegions;
    private Spinner mSpinnerStaffCounts;
    private Spinner mSpinnerInfluences;

    private TextView mLabelCountries;
    private TextView mLabelGenders;
    private TextView mLabelRegions;
    private TextView mLabelStaffCounts;
    private TextView mLabelInfluences;

    private View mSubmit;
    private ProgressBar mProgressBar;

    private ArrayList<Directory> mDirectoryCountries;
    private ArrayList<Directory> mDirectoryGender;
    private ArrayList<Directory> mDirectoryRegion;
    private ArrayList<Directory> mDirectoryStaffCount;
    private ArrayList<Directory> mDirectoryInfluence;

    private AlertDialog mAlertDialog;
    /* null - not passed, true - manager */
    private Boolean mIsManager = null;
    /**
     * A single thread, so avatar uploads submitted after each pick run one at a time, in order.
     * onDestroy shuts it down.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Absolute path of the file created just before the camera or gallery is launched. It is saved
     * and restored across recreation and set back to null once a result has been handled.
     */
    String mCurrentPhotoPath = null;
    /**
     * Set by showMessage and read by the message dialog's positive button to decide whether the
     * activity closes.
     */
    private boolean mAutoExit;

    /**
     * Both dialogs are built once in onCreate and reused; onDestroy dismisses them.
     */
    private MaterialDialog mMessageDialog;
    private MaterialDialog mProgressDialog;

    public final static String IS_MANAGER = "is_manager";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile_editor);
        // Restores the target photo path, so a camera or gallery result that reaches a recreated
        // instance can still find its file.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }

        Toolbar mToolbar = findViewById(R.id.toolbar);
        // A tap anywhere on the toolbar acts like the back button.
        mToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProfileEditorActivity.this.onBackPressed();
            }
        });

        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Extracting parameters
        long expositionId = -1;
        // When the IS_MANAGER extra is absent, mIsManager stays null and expositionId stays -1.
        if (intent != null && intent.hasExtra(IS_MANAGER)) {
            mIsManager = intent.getBooleanExtra(IS_MANAGER, false);
            expositionId = intent.getLongExtra(EXPOSITION_ID, -1);
        }

        setToolbarBackground(expositionId, mToolbar);
        mWhatsAppEditText = findViewById(R.id.editWhatsapp);
        mTelegramEditText = findViewById(R.id.editTelegram);
        mAvatarImageView = findViewById(R.id.avatarImageView);
        mChangeAvatarButton = findViewById(R.id.changeAvatarButton);
        Button mLogoutButton = findViewById(R.id.logoutButton);

        // Logout asks for confirmation first; only the positive button calls logout.
        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileEditorActivity.this);
                builder.setTitle(R.string.drawer_item_exit);
                builder.setMessage(R.string.logout_message);
                builder.setNegativeButton(R.string.no, null);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout(UserProfileEditorActivity.this);
                    }
                });
                builder.show();
            }
        });

        mChangeAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses any chooser still on screen, so that mAlertDialog refers to only one
                // dialog at a time.
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileEditorActivity.this);
                builder.setItems(new String[] {getResources().getString(R.string.fab_take_photo_camera),
                        getResources().getString(R.string.fab_take_photo_gallery)}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Item order matches the string array: index 0 opens the camera and index
                        // 1 opens the gallery.
                        switch (which) {
                            case 0:
                                takePhoto();
                                break;
                            case 1:
                                selectPhoto();
                                break;
                        }
                    }
                });
                builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // mAlertDialog already holds this dialog by the time the button is
                        // pressed, because builder.show() has returned and been assigned.
                        mAlertDialog.dismiss();
                    }
                });
                mAlertDialog = builder.show();
            }
        });

        mWhatsAppSwitch = findViewById(R.id.whatsappSwitch);
        mTelegramSwitch = findViewById(R.id.telegramSwitch);
        mEmailSwitch = findViewById(R.id.emailSwitch);
        mPhoneSwitch = findViewById(R.id.phoneSwitch);
        mMobileSwitch = findViewById(R.id.mobileSwitch);

        mLoginTextView = findViewById(R.id.loginEditText);
        mCityEditText = findViewById(R.id.editCity);
        mFirstName = findViewById(R.id.editFirstName);
        mSecondName = findViewById(R.id.editSecondName);
        mLastName = findViewById(R.id.editLastName);
        mEmail = findViewById(R.id.editEmail);
        mMobilePhone = findViewById(R.id.editMobilePhone);

        mProgressBar = findViewById(R.id.progressBar);

        mCompany = findViewById(R.id.editCompany);
        mWebsite = findViewById(R.id.editWebsite);
        mPost = findViewById(R.id.editPost);
        mPhone = findViewById(R.id.editPhone);

        mLabelCountries = findViewById(R.id.labelCountries);
        mLabelGenders = findViewById(R.id.labelGenders);
        mLabelRegions = findViewById(R.id.labelRegions);
        mLabelStaffCounts = findViewById(R.id.labelStaffCounts);
        mLabelInfluences = findViewById(R.id.labelInfluences);

        mSpinnerCountries = findViewById(R.id.spinnerCountries);
        mSpinnerGenders = findViewById(R.id.spinnerGenders);
        mSpinnerRegions = findViewById(R.id.spinnerRegions);
        mSpinnerStaffCounts = findViewById(R.id.spinnerStaffCounts);
        mSpinnerInfluences = findViewById(R.id.spinnerInfluences);

        mAboutMyselfEditText = findViewById(R.id.aboutMyselfEditText);
        mAboutCompanyEditText = findViewById(R.id.aboutCompanyEditText);


        mSubmit = findViewById(R.id.view_submit);

        // The e-mail is the key getUserProfile uses and a required field in onSubmit. It is shown
        // but not editable, and updateProfile does not copy it back.
        mEmail.setEnabled(false);
        actionBar.setTitle(R.string.title_activity_user_profile_editor);

        // The positive button closes the activity only when the last showMessage call passed exit
        // as true.
        mMessageDialog = new MaterialDialog.Builder(this).title(R.string.edit_user_error_title)
                .positiveText(R.string.agree)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (mAutoExit)
                            finish();
                    }
                }).build();
        // Non-cancelable, indeterminate progress, so the user cannot leave the saving dialog
        // before SaveUserProfileTask reports back.
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.singin_process_message))
                .progress(true, 0).cancelable(false).build();

        loadFromServer();
    }

    /**
     * The inline progress bar stays visible until the post-execute step. That step runs even if
     * the backend call throws, because SyncProfileTask catches the exception, so the form is
     * always filled from the locally saved profile. A pending avatar upload found here runs
     * synchronously on the task's background thread.
     */
    private void loadFromServer() {
        mProgressBar.setVisibility(View.VISIBLE);

        new SyncProfileTask(this, new Runnable() {
            @Override
            public void run() {
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                communicator.initialize(UserProfileEditorActivity.this);
                communicator.getUserProfile(mUserProfile.getEmail());
                // A non-empty pending avatar path means an earlier upload did not succeed, since
                // uploadAvatar clears the path only on an OK answer.
                if (!TextUtils.isEmpty(mUserProfile.getNewAvatarPath())) {
                    uploadAvatar();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                UserProfileManager manager = new UserProfileManager(UserProfileEditorActivity.this);
                manager.save();
                mProgressBar.setVisibility(View.GONE);
                loadData();
            }
        }).execute();
    }

    /**
     * The camera or gallery may outlive this instance, so the target file's path is kept for the
     * instance that gets the result.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    /**
     * Shows a new avatar through loadData, while the form keeps what the user typed and has not
     * saved yet: fillFields alone would set every field back to the stored profile.
     */
    private void loadDataKeepingForm() {
        SparseArray<Parcelable> form = new SparseArray<>();
        // saveHierarchyState records the state of each view that has an id: typed text, switch
        // states and spinner selections. Views without an id are not recorded.
        findViewById(android.R.id.content).saveHierarchyState(form);
        loadData();
        // Restoring after loadData puts the user's unsaved edits back over the values fillFields
        // just wrote, while the avatar image stays as loaded.
        findViewById(android.R.id.content).restoreHierarchyState(form);
    }

    private void loadData() {
        try {
            // Spinners must be filled first, because fillFields maps stored ids to positions in
            // the directory lists that initSpinners loads.
            initSpinners();
            fillFields();

            // в режимах Evtania и VipTex профиль только для просмотра
            if (AppContract.isEvtaniaMode() || AppContract.isVipTex()) {

                // Submit and the avatar button are hidden, and every input in the array below is
                // also disabled, so nothing in the form can be changed.
                mSubmit.setVisibility(View.GONE);
                mChangeAvatarButton.setVisibility(View.GONE);

                View[] controls = {
                        mSubmit,
                        mFirstName,
                        mSecondName,
                        mLastName,

                        mEmail,
                        mMobilePhone,
                        mCompany,
                        mWebsite,
                        mPost,
                        mWhatsAppEditText,
                        mTelegramEditText,
                        mPhone,

                        mLoginTextView,
                        mCityEditText,

                        mAboutMyselfEditText,
                        mAboutCompanyEditText,

                        mSpinnerCountries,
                        mSpinnerGenders,
                        mSpinnerRegions,
                        mSpinnerStaffCounts,
                        mSpinnerInfluences,

                        mWhatsAppSwitch,
                        mTelegramSwitch,
                        mEmailSwitch,
                        mPhoneSwitch,
                        mMobileSwitch
                };

                for (View v : controls) {
                    v.setEnabled(false);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks permissions, creates an empty target file and remembers its path, then opens the
     * gallery picker. onActivityResult later re-encodes the picked image into that file. If the
     * picker is missing or the file cannot be created, nothing is launched.
     */
    private void selectPhoto() {
        if (!MainActivity.checkPermissions(this)) {
            return;
        }

        Intent photoChooserIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (photoChooserIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = MainActivity.createImageFile(this);
                mCurrentPhotoPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                ExpodatHelper.logError("LOG_TAG", "Error creating image file", ex);
            }

            if (photoFile != null) {
                Uri photoUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(this, "com.evtania.expo.provider",
                        photoFile) : Uri.fromFile(photoFile);
                startActivityForResult(photoChooserIntent, SELECT_PHOTO_REQUEST_CODE);
            }
        }
    }

    /**
     * The camera writes the full-size image into the prepared file named by EXTRA_OUTPUT, so the
     * result intent does not need to carry image data.
     */
    private void takePhoto() {
        if (!MainActivity.checkPermissions(this)) {
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = MainActivity.createImageFile(this);
                mCurrentPhotoPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                ExpodatHelper.logError("LOG_TAG", "Error creating image file", ex);
            }

            if (photoFile != null) {
                Uri photoUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(this, "com.evtania.expo.provider",
                        photoFile) : Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST_CODE);
            }
        }
    }

    /**
     * The order matters. The pending path is saved before the upload starts, so if the upload
     * fails, the next loadFromServer finds the path and uploads it again.
     */
    private void processCapturedImage(String photoPath) {

        // Compresses the captured file at its path before it is recorded, so the upload sends the
        // compressed image.
        MainActivity.compressFile4KPix(photoPath);

        mUserProfile.setNewAvatarPath(photoPath);
        mUserProfileManager.save();

        // loadDataKeepingForm shows the local file at once, because fillFields prefers
        // getNewAvatarPath over the server avatar.
        loadDataKeepingForm();

        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                uploadAvatar();
            }
        });

    }


    private void showAvatarDialog() {
        AlertDialog.Builder avatarDialogBuilder = new AlertDialog.Builder(this);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.registration_refresh_failure);

        dialogBuilder.setNegativeButton(R.string.cancel, null);

        dialogBuilder.setPositiveButton(R.string.avatar_select_from_gallery, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialogBuilder.setPositiveButton(R.string.avatar_take_a_photo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        mAlertDialog = dialogBuilder.show();
    }

    /**
     * Runs off the main thread, on the executor or the sync task. An answer whose RES is "OK" in
     * any letter case stores the server file name as the avatar and clears the pending path. Any
     * other answer, or an exception, leaves the pending path unchanged.
     */
    private void uploadAvatar() {
        try {
            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(this);
            RawAddMeetExt answer = communicator.updUserAvatar(mUserProfile.getNewAvatarPath(), "");
            if (answer.RES.equalsIgnoreCase("OK")) {
                mUserProfile.setAvatar(answer.file);
                mUserProfile.setNewAvatarPath("");
                mUserProfileManager.save();
                // loadDataKeepingForm touches views, so it is posted to the main looper instead of
                // being called from the worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadDataKeepingForm();
                    }
                });
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Each of the five categories is loaded the same way: find the category row by name, load its
     * entries, and build titles with the "not selected" entry first. As a result, directory index
     * i appears at spinner position i + 1. The category's own localized title becomes the
     * spinner's label.
     */
    private void initSpinners() {

        DatabaseManager dbm = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        DirectoryProvider dp = new DirectoryProvider(dbm.getDb(), mDesiredLanguage);
        AuxManager am = AuxManager.getInstance(this);

        // Chooses which title column to read for the current language; the same column name is
        // passed to every selectAllFromCategory call below.
        String titleTvField = am.getLocalizedString("title", "title_en", "title_lang3");
        ArrayAdapter<String> adapter;

        // Placeholder for position 0. getIdByPosition turns this position into id 0, and
        // getPositionById returns it for any id not found.
        String notSelected = "< " + getString(R.string.not_selected) + " >";
        String cname;

        cname = "country";
        Directory countryCat = dp.selectCategory(cname);
        mDirectoryCountries = dp.selectAllFromCategory(countryCat.getId(), titleTvField);
        ArrayList<String> countryItems = new ArrayList<String>();
        countryItems.add(notSelected);
        for (int i = 0; i < mDirectoryCountries.size(); i++) {
            countryItems.add(mDirectoryCountries.get(i).getTitleLocalized(am));
        }

        cname = "gender";
        Directory genderCat = dp.selectCategory(cname);
        mDirectoryGender = dp.selectAllFromCategory(genderCat.getId(), titleTvField);
        ArrayList<String> genderItems = new ArrayList<String>();
        genderItems.add(notSelected);
        for (int i = 0; i < mDirectoryGender.size(); i++) {
            genderItems.add(mDirectoryGender.get(i).getTitleLocalized(am));
        }

        cname = "region";
        Directory regionCat = dp.selectCategory(cname);
        mDirectoryRegion = dp.selectAllFromCategory(regionCat.getId(), titleTvField);
        ArrayList<String> regionItems = new ArrayList<String>();
        regionItems.add(notSelected);
        for (int i = 0; i < mDirectoryRegion.size(); i++) {
            regionItems.add(mDirectoryRegion.get(i).getTitleLocalized(am));
        }

        cname = "staffcount";
        Directory staffCountCat = dp.selectCategory(cname);
        mDirectoryStaffCount = dp.selectAllFromCategory(staffCountCat.getId(), titleTvField);
        ArrayList<String> staffCountItems = new ArrayList<String>();
        staffCountItems.add(notSelected);
        for (int i = 0; i < mDirectoryStaffCount.size(); i++) {
            staffCountItems.add(mDirectoryStaffCount.get(i).getTitleLocalized(am));
        }

        cname = "influence";
        Directory influenceCat = dp.selectCategory(cname);
        mDirectoryInfluence = dp.selectAllFromCategory(influenceCat.getId(), titleTvField);
        ArrayList<String> influenceItems = new ArrayList<String>();
        influenceItems.add(notSelected);
        for (int i = 0; i < mDirectoryInfluence.size(); i++) {
            influenceItems.add(mDirectoryInfluence.get(i).getTitleLocalized(am));
        }


        // Страна
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countryItems);
        mSpinnerCountries.setAdapter(adapter);
        // The drop-down layout is set after setAdapter on the same adapter object, so it still
        // takes effect when the list opens.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelCountries.setText(countryCat.getTitleLocalized(am));

        // пол
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genderItems);
        mSpinnerGenders.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelGenders.setText(genderCat.getTitleLocalized(am));

        // регион
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, regionItems);
        mSpinnerRegions.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelRegions.setText(regionCat.getTitleLocalized(am));

        // Размер компании
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, staffCountItems);
        mSpinnerStaffCounts.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelStaffCounts.setText(staffCountCat.getTitleLocalized(am));

        // vlast
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, influenceItems);
        mSpinnerInfluences.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelInfluences.setText(influenceCat.getTitleLocalized(am));
    }

    /**
     * Writes every field from mUserProfile, overwriting whatever is in the form. Callers that must
     * keep unsaved edits go through loadDataKeepingForm.
     */
    private void fillFields() {
        if ((mIsManager != null) && mIsManager) {
            mLoginTextView.setText(String.format(
                    Locale.US, "%s (%s)", mUserProfile.getLogin(), getResources().getString(R.string.visitor_status_manager)));
        } else {
            mLoginTextView.setText(mUserProfile.getLogin());
        }
        TextView titleTv = (TextView) findViewById(R.id.titleTextView);
        titleTv.setText(mUserProfile.getFullName());
        mFirstName.setText(mUserProfile.getFirstName());
        mSecondName.setText(mUserProfile.getSecondName());
        mLastName.setText(mUserProfile.getLastName());
        mEmail.setText(mUserProfile.getEmail());
        mMobilePhone.setText(mUserProfile.getMobilePhone());
        mCompany.setText(mUserProfile.getCompany());
        mWebsite.setText(mUserProfile.getWebsite());
        mPost.setText(mUserProfile.getPost());
        mPhone.setText(mUserProfile.getPhone());
        mCityEditText.setText(mUserProfile.getCity());
        mAboutMyselfEditText.setText(mUserProfile.getAboutMyself());
        mAboutCompanyEditText.setText(mUserProfile.getAboutCompany());
        // An empty WhatsApp or Telegram field falls back to the mobile number. A later submit then
        // saves that number as the WhatsApp or Telegram contact.
        if (!TextUtils.isEmpty(mUserProfile.getWhatsapp())) {
            mWhatsAppEditText.setText(mUserProfile.getWhatsapp());
        } else {
            mWhatsAppEditText.setText(mUserProfile.getMobilePhone());
        }

        if (!TextUtils.isEmpty(mUserProfile.getTelegram())) {
            mTelegramEditText.setText(mUserProfile.getTelegram());
        } else {
            mTelegramEditText.setText(mUserProfile.getMobilePhone());
        }

        // viewContacts is the comma-joined list that updateProfile builds. Each switch is on when
        // its keyword appears anywhere in the lower-cased text; for example, "whatsapp,email"
        // turns on only the WhatsApp and e-mail switches.
        String viewContacts = mUserProfile.getViewContacts();
        if (TextUtils.isEmpty(viewContacts)) {
            mWhatsAppSwitch.setChecked(false);
            mTelegramSwitch.setChecked(false);
            mEmailSwitch.setChecked(false);
            mPhoneSwitch.setChecked(false);
            mMobileSwitch.setChecked(false);
        } else {
            mWhatsAppSwitch.setChecked(viewContacts.toLowerCase().contains("whatsapp"));
            mTelegramSwitch.setChecked(viewContacts.toLowerCase().contains("telegram"));
            mEmailSwitch.setChecked(viewContacts.toLowerCase().contains("email"));
            mPhoneSwitch.setChecked(viewContacts.toLowerCase().contains("phone"));
            mMobileSwitch.setChecked(viewContacts.toLowerCase().contains("mobile"));
        }

        // An id with no matching entry selects position 0, the "not selected" placeholder.
        mSpinnerCountries.setSelection(getPositionById(mDirectoryCountries, mUserProfile.getCountryId()));
        mSpinnerGenders.setSelection(getPositionById(mDirectoryGender, mUserProfile.getGenderId()));
        mSpinnerRegions.setSelection(getPositionById(mDirectoryRegion, mUserProfile.getRegionId()));
        mSpinnerStaffCounts.setSelection(getPositionById(mDirectoryStaffCount, mUserProfile.getStaffCountId()));
        mSpinnerInfluences.setSelection(getPositionById(mDirectoryInfluence, mUserProfile.getInfluenceId()));

        // аватар

        AuxManager am = AuxManager.getInstance(this);
        String server = am.getApiHost();
        String avatar = mUserProfile.getAvatar();
        String avatarFile = mUserProfile.getNewAvatarPath();

        // No image is loaded while getAvatar() is null. A pending local file takes priority. An
        // avatar starting with "/" is treated as relative and prefixed with the API host, so
        // "/a.jpg" loads from host + "/a.jpg"; any other value is loaded as given. Disk caching is
        // off for every case.
        if (avatar != null) {
            if (!TextUtils.isEmpty(avatarFile)) {
                Glide.with(this).load(avatarFile).placeholder(R.drawable.no_image_24_circle).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new MultiTransformation<Bitmap>(new CircleCrop()))
                        .into(mAvatarImageView);
            } else if (avatar.startsWith("/")) {
                Glide.with(this).load(server + avatar).placeholder(R.drawable.no_image_24_circle).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new MultiTransformation<Bitmap>(new CircleCrop()))
                        .into(mAvatarImageView);
            } else {
                Glide.with(this).load(avatar).placeholder(R.drawable.no_image_24_circle).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new MultiTransformation<Bitmap>(new CircleCrop()))
                        .into(mAvatarImageView);
            }
        }
    }


    /**
     * Copies the form back into mUserProfile. Login and e-mail are not copied. Spinner positions
     * become directory ids through getIdByPosition.
     */
    private void updateProfile() {
        mUserProfile.setFirstName(mFirstName.getText().toString());
        mUserProfile.setSecondName(mSecondName.getText().toString());
        mUserProfile.setLastName(mLastName.getText().toString());
        mUserProfile.setMobilePhone(mMobilePhone.getText().toString());
        mUserProfile.setCompany(mCompany.getText().toString());
        mUserProfile.setWebsite(mWebsite.getText().toString());
        mUserProfile.setPost(mPost.getText().toString());
        mUserProfile.setPhone(mPhone.getText().toString());
        mUserProfile.setCity(mCityEditText.getText().toString());
        mUserProfile.setWhatsapp(mWhatsAppEditText.getText().toString());
        mUserProfile.setTelegram(mTelegramEditText.getText().toString());
        mUserProfile.setAboutMyself(mAboutMyselfEditText.getText().toString());
        mUserProfile.setAboutCompany(mAboutCompanyEditText.getText().toString());

        ArrayList<String> viewContacts = new ArrayList<>();
        if (mWhatsAppSwitch.isChecked())
            viewContacts.add("whatsapp");
        if (mTelegramSwitch.isChecked())
            viewContacts.add("telegram");
        if (mEmailSwitch.isChecked())
            viewContacts.add("email");
        if (mPhoneSwitch.isChecked())
            viewContacts.add("phone");
        if (mMobileSwitch.isChecked())
            viewContacts.add("mobile");
        // For example, only WhatsApp and phone switched on gives "whatsapp,phone"; with nothing
        // switched on, an empty string is stored.
        mUserProfile.setViewContacts(TextUtils.join(",", viewContacts));

        mUserProfile.setCountryId(getIdByPosition(mDirectoryCountries, mSpinnerCountries.getSelectedItemPosition()));
        mUserProfile.setGenderId(getIdByPosition(mDirectoryGender, mSpinnerGenders.getSelectedItemPosition()));
        mUserProfile.setRegionId(getIdByPosition(mDirectoryRegion, mSpinnerRegions.getSelectedItemPosition()));
        mUserProfile.setStaffCountId(getIdByPosition(mDirectoryStaffCount, mSpinnerStaffCounts.getSelectedItemPosition()));
        mUserProfile.setInfluenceId(getIdByPosition(mDirectoryInfluence, mSpinnerInfluences.getSelectedItemPosition()));
    }

    /**
     * Returns the spinner position of the entry with this id, which is the list index plus one
     * because of the placeholder. For example, a match at index 2 gives position 3, and no match
     * gives 0.
     */
    private int getPositionById(ArrayList<Directory> directories, long id) {
        for (int i = 0; i < directories.size(); i++) {
            if (directories.get(i).getId() == id)
                return i + 1;
        }
        return 0;
    }

    /**
     * Inverse of getPositionById. Position 3 returns the id at index 2, while position 0 or any
     * position beyond the list returns 0.
     */
    private long getIdByPosition(ArrayList<Directory> directories, int position) {
        if (position <= 0 || position > directories.size()) {
            return 0;
        } else {
            return directories.get(position - 1).getId();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing the reused dialogs keeps them from outliving the activity's window. shutdown
        // lets a queued upload finish but accepts no new work.
        mMessageDialog.dismiss();
        mProgressDialog.dismiss();
        mExecutorService.shutdown();
    }

    private void showMessage(String title, String message, boolean exit) {

        mAutoExit = exit;
        // An empty title keeps whatever title the dialog showed last.
        if (!title.isEmpty())
            mMessageDialog.setTitle(title);

        mMessageDialog.setContent(message);
        mMessageDialog.show();

    }

    private void showProgress(boolean show) {
        if (show)
            mProgressDialog.show();
        else
            mProgressDialog.cancel();
    }


    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // The home arrow finishes the activity; every menu item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void finish() {
        // Plays the fade-out transition that MeetExtActivity defines after the activity finishes.
        super.finish();
        MeetExtActivity.setFadeOutAnimation(this);
    }


    public void onSubmit(View view) {

        // Trimmed e-mail, first name and last name must be non-empty; otherwise a warning is shown
        // and nothing is saved.
        if (mEmail.getText().toString().trim().isEmpty()
                || mFirstName.getText().toString().trim().isEmpty()
                || mLastName.getText().toString().trim().isEmpty()) {

            showMessage(getString(R.string.attention), getString(R.string.error_reqfields), false);
            return;
        }

        SaveUserProfileTask task = new SaveUserProfileTask(this, mUserProfile);
        task.execute();
        // The progress dialog is shown after execute; this is still in time because onPostExecute,
        // which hides it, runs later on this same main thread.
        showProgress(true);
    }

    void openImageChooser() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Opens a system chooser for any image through ACTION_GET_CONTENT, tagged with
        // SELECT_PICTURE.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results, such as a cancelled camera or picker, are ignored here, and
        // mCurrentPhotoPath keeps its value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_REQUEST_CODE:
                    // The camera has already written into the file at mCurrentPhotoPath, so only
                    // the path is handed on.
                    processCapturedImage(mCurrentPhotoPath);
                    mCurrentPhotoPath = null;
                    break;
                case SELECT_PHOTO_REQUEST_CODE:
                    if (resultCode == RESULT_OK) {
                        try {
                            final Uri photoUri = data.getData();
                            // The picked image is decoded and re-encoded as JPEG at quality 75
                            // into the file prepared in selectPhoto. The upload therefore always
                            // sends a file this app owns, not the gallery's URI.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);

                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);

                            File file = new File(mCurrentPhotoPath);
                            try {
                                file.createNewFile();
                                FileOutputStream fos = new FileOutputStream(file);
                                fos.write(bos.toByteArray());
                                fos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // The same order as in processCapturedImage: record the pending path,
                            // save, show it locally, then upload on the executor.
                            mUserProfile.setNewAvatarPath(mCurrentPhotoPath);
                            mUserProfileManager.save();

                            loadDataKeepingForm();

                            mExecutorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    uploadAvatar();
                                }
                            });

                            mCurrentPhotoPath = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Reads the DATA column of the first row for the given content URI and returns it, or null
     * when the query returns no rows.
     */
    public String getPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if(cursor.moveToFirst()){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();

        return res;
    }

    /**
     * doInBackground copies the form into the profile, saves it locally and sends it to the
     * backend. An empty mErrorMessage afterwards means success, and onPostExecute reports the
     * result on the main thread.
     */
    private class SaveUserProfileTask extends AsyncTask<Void, Void, Void> {
        private Context mContext;
        private String mErrorMessage;
        /**
         * Holds the same object that onSubmit passes in, the activity's own mUserProfile, which
         * updateProfile has just filled.
         */
        private UserProfile mUserProfile;


        public SaveUserProfileTask(Context context, UserProfile userProfile) {
            mContext = context;
            mUserProfile = userProfile;
            mErrorMessage = "";
        }

        @Override
        protected Void doInBackground(Void... voids) {

            updateProfile();
            UserProfileManager manager = new UserProfileManager(mContext);
            manager.save();

            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(mContext);
            try {
                communicator.updateUserProfile(mUserProfile);
                mErrorMessage = "";
            } catch (Exception e) {
                e.printStackTrace();
                // On failure, the communicator's last error text becomes the message that
                // onPostExecute shows under the error title.
                mErrorMessage = communicator.getLastErrorMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            showProgress(false);

            String title;
            String message;

            if (mErrorMessage.isEmpty()) {
                message = getString(R.string.edit_user_ok);
                title = getString(R.string.edit_user_ok_title);
            } else {
                message = mErrorMessage;
                title = getString(R.string.edit_user_error_title);
            }
            showMessage(title, message, false);
        }
    }

    /**
     * Runs one runnable on a background thread and another on the main thread afterwards. Each is
     * wrapped in its own catch, so a failure in the first still lets the second run.
     */
    private class SyncProfileTask extends AsyncTask<Void, Void, Void> {
        private Context mContext;

        private Runnable backgroundRunnable;
        private Runnable onPostExecuteRunnable;

        public SyncProfileTask(Context context, Runnable backgroundRunnable, Runnable onPostExecuteRunnable) {
            mContext = context;
            this.backgroundRunnable = backgroundRunnable;
            this.onPostExecuteRunnable = onPostExecuteRunnable;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                backgroundRunnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
               // Runs on the main thread, so the runnable passed here may touch views.
               onPostExecuteRunnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
