/*
 * Screen where a signed-in visitor answers one exposition's questionnaire and registers for it.
 * onCreate loads the exposition named in the intent and closes the screen if none is found;
 * otherwise it builds a list whose adapter calls back into this activity. Pressing register runs
 * checkAndSendAddCart on the main thread, which checks required answers and the avatar, builds the
 * request parameters and hands uploadAnket to a single background thread. A changed avatar goes
 * from camera or gallery into the file at mCurrentPhotoPath, then through the cropper, and
 * onAvatarFileReady uploads it on the same thread. Background results reach the screen through the
 * main looper, and mAlertDialog tracks the one dialog shown at a time.
 */
package com.evtania.expo;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Spinner;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.evtania.expo.R;
import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;
import com.evtania.expo.communicator.RawAddMeetExt;
import com.evtania.expo.communicator.RawApiAnswer;
import com.evtania.expo.communicator.RawIndex2GetUserProfile;
import com.evtania.expo.contracts.AppContract;
import com.evtania.expo.dialogs.SelectSearchDialogFragment;
import com.evtania.expo.login.LoginActivity;
import com.evtania.expo.providers.Anket;
import com.evtania.expo.providers.AnketProvider;
import com.evtania.expo.providers.CodeUserProfile;
import com.evtania.expo.providers.CodeUserProfileProvider;
import com.evtania.expo.providers.DirectoryProvider;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.providers.ExpositionProvider;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;
import com.evtania.expo.utils.ExpodatHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelfRegistrationActivity extends LocalizedActivity {
    /**
     * Intent extra keys read in onCreate; a missing exposition id becomes -1.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    public static final String CARTKEY_FULL_BUNDLE_KEY = "cart_key_full";
    /**
     * These request codes tell camera results from gallery results in onActivityResult.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 2048;
    private static final int SELECT_PHOTO_REQUEST_CODE = 2049;

    /**
     * A single thread, so avatar and questionnaire uploads run one at a time in submission order
     * and never on the main thread.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Path of the temporary image file created before the camera or gallery opens. Every result
     * path writes the final JPEG here, and onAvatarFileReady clears it.
     */
    private String mCurrentPhotoPath;
    /**
     * Target file for gallery picks; takePhoto uses a local variable of the same name instead.
     */
    private File photoFile = null;

    private RecyclerView mRecyclerView;

    private Exposition mExposition;
    private DatabaseManager mDatabaseManager;
    /**
     * Cart key from the intent, used to fetch and store this visitor's code profile.
     */
    private String mCartKeyFull;

    private final int PIC_CROP = 4431;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExpodatHelper.logVerbose("SELFREG",  "onDestroy:::" + this);
        // shutdown lets queued uploads finish but refuses new ones, so nothing may be submitted
        // after this point.
        mExecutorService.shutdown();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExpodatHelper.logVerbose("SELFREG",  "onCreate:::" + this);
        setContentView(R.layout.activity_self_registration);
        if (savedInstanceState != null) {
            // Restoring the path lets a camera or gallery result that reaches a recreated instance
            // write to the same file.
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.selfRegistrationRecyclerView);
        // The database is opened per user guid, and every provider created in this class reads
        // from it.
        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());

        // Stays -1 when there is no intent or no such extra.
        long exposId = -1;
        Intent calledIntent = getIntent();
        if (calledIntent != null){
            exposId = calledIntent.getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1);
            mCartKeyFull = calledIntent.getStringExtra(CARTKEY_FULL_BUNDLE_KEY);
        }

        ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());
        mExposition = expositionProvider.select(exposId);
        // Without an exposition the list is never set up, and mSelfRegistrationAdapter stays null.
        if (mExposition == null) {
            finish();
        } else {
            setupRecyclerView();
        }
    }

    /**
     * Sets up the vertical list, its spacing and the adapter. The adapter's callbacks are the only
     * route from list clicks back into this activity.
     */
    private void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Each addItemDecoration call adds one more decoration, so without this guard a second
        // setup would add the offsets twice.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // Gets the view's adapter position, or NO_POSITION (-1) for a view being
                    // removed; a -1 falls below itemCount - 1 and gets the small gap.
                    int itemPosition = parent.getChildAdapterPosition(view);
                    if (parent.getAdapter() == null) {
                        return;
                    }
                    int itemCount = parent.getAdapter().getItemCount();

                    // Both gaps are 8dp converted to pixels and truncated, so the last item and
                    // the others get the same bottom space; at density 2.0 each is 16px.
                    float itemOffsetBig = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                    int spaceBig = Float.valueOf(itemOffsetBig).intValue();
                    float itemOffsetSmall = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                    int spaceSmall = Float.valueOf(itemOffsetSmall).intValue();

                    if (itemPosition == 0) { //верхняя плашка
                        // Only in Cemat mode does the first item get an 8dp top margin; otherwise
                        // it sits flush with the top.
                        if (AppContract.isCematMode()) {
                            float itemOffsetTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                            outRect.top = Float.valueOf(itemOffsetTop).intValue(); // задать отступ сверху
                        } else {
                            outRect.top = 0;
                        }
                    }

                    // With 5 items, positions 0 to 3 get spaceSmall and position 4 gets spaceBig.
                    if (itemPosition < itemCount - 1) { //нижняя плашка
                        outRect.bottom = spaceSmall;
                    } else {
                        outRect.bottom = spaceBig;
                    }

                    outRect.right = 0; // right 0
                    outRect.left = 0; // left 0
                }

            });
        }

        AnketProvider anketProvider = new AnketProvider(mDatabaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());
        DirectoryProvider directoryProvider = new DirectoryProvider(mDatabaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());

        mSelfRegistrationAdapter = new SelfRegistrationAdapter(this, mExposition.getId(), anketProvider, directoryProvider, new SelfRegistrationAdapter.SelfRegistrationAdapterCallbackListener() {
            @Override
            public void onClicked(int userProfilePosition) {
            }

            @Override
            public void setupLanguageSpinner(Spinner spinner) {
                LoginActivity.setupSpinner(SelfRegistrationActivity.this, spinner);
            }

            @Override
            public void onSelectSearchClicked(Anket anket) {
                // The search dialog receives this screen's intent extras and the question. When
                // the choice changes, the questions are refiltered so the list shows the new
                // answer.
                SelectSearchDialogFragment.newInstance(getIntent().getExtras(), anket, new SelectSearchDialogFragment.SelectSearchDialogListener() {
                    @Override
                    public void onChanged() {
                        mSelfRegistrationAdapter.filterAllAnketQuestions();
                    }
                }).show(getSupportFragmentManager(), "selectSearchDialogFragment");
            }

            @Override
            public void onRegisterButtonClicked(ArrayList<Anket> allAnkets) {
                checkAndSendAddCart(allAnkets);
            }

            @Override
            public UserProfile getUserProfile() {
                return mUserProfile;
            }

            @Override
            public void onChangeAvatarClicked() {
                // Any open dialog is closed first, so mAlertDialog only ever refers to the one on
                // screen.
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SelfRegistrationActivity.this);
                builder.setItems(new String[]{getResources().getString(R.string.fab_take_photo_camera), getResources().getString(R.string.fab_take_photo_gallery)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which follows the order of the items array: 0 is the camera and 1 is the
                        // gallery.
                        switch (which) {
                            case 0: {
                                takePhoto();
                                break;
                            }
                            case 1: {
                                selectPhoto();
                                break;
                            }
                        }
                    }
                });
                builder.setNeutralButton(R.string.cancel,new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        mAlertDialog.dismiss();
                    }
                });
                mAlertDialog = builder.show();
            }
        });

        mRecyclerView.setAdapter(mSelfRegistrationAdapter);
    }

    /**
     * Opens the gallery after creating the temporary file that mCurrentPhotoPath will point to.
     * The pick intent does not carry the file's URI, so onActivityResult copies the chosen image
     * into that file. Nothing happens unless MainActivity.checkPermissions returns true.
     */
    private void selectPhoto() {
        if (!MainActivity.checkPermissions(this)) {
            return;
        }
        Intent mPhotoCaptureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // A null result means no installed app handles the intent, and nothing is launched.
        if (mPhotoCaptureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                photoFile = MainActivity.createImageFile(this);
                mCurrentPhotoPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                ExpodatHelper.logError("LOG_TAG", "Error creating image file", ex);
            }
            // If file creation threw, photoFile may still be null, and then the gallery is not
            // opened.
            if (photoFile != null) {
                Uri photoUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(this, "com.evtania.expo.provider", photoFile);
                } else {
                    photoUri = Uri.fromFile(photoFile);
                }
                startActivityForResult(mPhotoCaptureIntent, SELECT_PHOTO_REQUEST_CODE);
            }
        }
    }

    /**
     * Starts the camera so that it writes the full-size picture straight into a new temporary
     * file. A local photoFile is used here, so the field keeps its gallery value. If file creation
     * fails, the camera is not started.
     */
    private void takePhoto () {
        if (!MainActivity.checkPermissions(this)) {
            return;
        }
        Intent mPhotoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        if (mPhotoCaptureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                photoFile = MainActivity.createImageFile(this);
                mCurrentPhotoPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                ExpodatHelper.logError("LOG_TAG", "Error creating image file", ex);
            }
            if (photoFile != null) {
                Uri photoUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(this, "com.evtania.expo.provider", photoFile);
                } else {
                    photoUri = Uri.fromFile(photoFile);
                }
                mPhotoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(mPhotoCaptureIntent, TAKE_PHOTO_REQUEST_CODE);
            }
        }
    }

    /**
     * Opens the cropper on the given image through the cropImage launcher. The result comes back
     * in that launcher's callback, not in onActivityResult. The camera flag turns on only one of
     * the cropper's two image sources, camera or gallery.
     */
    private void performCrop(Uri pPhotoUri, boolean pCameraMain) {
        // take care of exceptions
        try {
            CropImageOptions cropImageOptions = new CropImageOptions();
            cropImageOptions.imageSourceIncludeGallery = !pCameraMain;
            cropImageOptions.imageSourceIncludeCamera = pCameraMain;
            CropImageContractOptions options = new CropImageContractOptions(pPhotoUri, cropImageOptions);
            cropImage.launch(options);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * The camera file goes through MainActivity.compressFile4KPix before it is cropped.
     */
    private void processCapturedImage(String pathToFile) {
        MainActivity.compressFile4KPix(pathToFile);
    }

    /**
     * Runs on the executor thread because it does network work. It sends the questionnaire; on
     * success it stores the returned code profile and closes the screen, and otherwise it reports
     * the problem on the main thread.
     */
    private void uploadAnket(HashMap<String, String> params){
        try {
            // Null values become empty strings, so secondname = null is sent as "". Replacing the
            // value of an existing key is not a structural change, so it does not break the keySet
            // iteration.
            for (String key : params.keySet()) {
                String param = params.get(key);
                if (param == null) {
                    params.put(key, "");
                }
            }

            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(this);
            final RawApiAnswer resAnket = communicator.addCartSr(params);

            // The add call is accepted when RES equals "OK" in any letter case.
            if  (resAnket.RES.equalsIgnoreCase("OK")) {

                final RawIndex2GetUserProfile rawUserProfile = communicator.getCodeUserProfile(mExposition.getId(), mCartKeyFull);
                // This check is case-sensitive, so only the exact string "OK" counts here.
                if (rawUserProfile.RES.equals("OK")) {
                    CodeUserProfile codeUserProfile = new CodeUserProfile();
                    codeUserProfile.setVisitorStatusId(rawUserProfile.getVisitorStatusId());
                    codeUserProfile.setMessage(rawUserProfile.getJSONString());
                    codeUserProfile.calcValues();
                    // The exposition id is narrowed to int with Long.intValue to match the setter
                    // and the later lookup.
                    codeUserProfile.setExpositionId(Long.valueOf(mExposition.getId()).intValue());
                    codeUserProfile.setCode(mCartKeyFull);

                    CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(mDatabaseManager.getDb(), mDesiredLanguage);
                    codeUserProfileProvider.replace(codeUserProfile);
                    finish();
                } else {
                    // When the profile fetch is not OK, the screen stays open and only adapter
                    // item 0 is redrawn, posted to the main thread because the list may only be
                    // touched there.
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            mSelfRegistrationAdapter.notifyItemChanged(0);
                        }
                    });
                }
            }
            else
            {
                // Dialogs can only be created on the main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mAlertDialog != null){
                            mAlertDialog.dismiss();
                        }
                        AlertDialog.Builder builderError = new AlertDialog.Builder(SelfRegistrationActivity.this);
                        // The server's MESSAGE text is shown as it is.
                        builderError.setMessage(resAnket.MESSAGE);
                        builderError.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        mAlertDialog = builderError.show();
                    }
                });
            }
        } catch (Exception e) {
            // Any exception from the calls above, including one from reading a missing field,
            // shows its message in the tracked dialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAlertDialog != null){
                        mAlertDialog.dismiss();
                    }
                    AlertDialog.Builder builderError = new AlertDialog.Builder(SelfRegistrationActivity.this);
                    builderError.setMessage(e.getMessage());
                    builderError.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    mAlertDialog = builderError.show();
                }
            });
        }
    }

    /**
     * Runs on the executor thread and sends the path stored in the profile, not mCurrentPhotoPath.
     * On OK the avatar becomes the returned file name, the pending path is cleared and saved, and
     * header item 0 is redrawn. On any other RES nothing changes, and the pending path stays set.
     */
    private void uploadAvatar(){
        try {
            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(this);

            RawAddMeetExt rawAddMeetExt = communicator.updUserAvatar(mUserProfile.getNewAvatarPath(), "");
            if  (rawAddMeetExt.RES.equalsIgnoreCase("OK")) {
                mUserProfile.setAvatar(rawAddMeetExt.file);
                mUserProfile.setNewAvatarPath("");
                mUserProfileManager.save();

                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        mSelfRegistrationAdapter.notifyItemChanged(0);
                    }
                });
            }
        } catch (Exception e) {
            // A failed upload shows its message, as uploadAnket does.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAlertDialog != null){
                        mAlertDialog.dismiss();
                    }
                    mAlertDialog = new AlertDialog.Builder(SelfRegistrationActivity.this).setMessage(e.getMessage())
                            .setPositiveButton(R.string.yes, null).show();
                }
            });
        }
    }

    /**
     * Package-private so the dialog listeners can refilter questions; it is set only in
     * setupRecyclerView.
     */
    SelfRegistrationAdapter mSelfRegistrationAdapter;
    @Override
    protected void onPause() {
        super.onPause();
        ExpodatHelper.logVerbose("SELFREG",  "OnPause::: " + this);
        // A dialog still showing when the activity goes away leaks its window, so it is closed
        // here.
        if (mAlertDialog != null){
            mAlertDialog.dismiss();
        }
    }

    /**
     * The one dialog currently tracked. Every place that opens a dialog closes this one first, and
     * SingleChoiceListener closes it after a pick.
     */
    AlertDialog mAlertDialog;

    /**
     * Checks and sends the questionnaire. Each question's value is its selected ids joined by
     * commas, such as ids 3 and 7 giving "3,7", or its free-text answer when none is selected. The
     * value is stored under the question's name. Sending goes ahead only when every required
     * question has an answer and the profile has a real avatar.
     */
    private void checkAndSendAddCart(ArrayList<Anket> allAnkets) {
        final HashMap<String, String> params = new HashMap<>();
        int i = 0;
        boolean isAllRequiredFieldsFilled = true;
        for (Anket anket : allAnkets) {
            String value = "";
            if (anket.getTempSelectedAnswerIds().size() > 0) {
                value = TextUtils.join(",", anket.getTempSelectedAnswerIds());
            } else {
                value = anket.getTempSelectedOther();
            }
            params.put(anket.getName(), value);
            if (anket.isRequired()) {
                // A required question fails when it has neither a selected id nor free text. The
                // loop stops at the first failure, so later questions keep whatever check flag
                // they had before.
                if (anket.getTempSelectedAnswerIds().size() <= 0 && TextUtils.isEmpty(anket.getTempSelectedOther())) {
                    isAllRequiredFieldsFilled = false;
                    anket.setTempCheckFailed(true);
                    // Scrolls to one past the question's index; for example, the third question (i
                    // = 2) scrolls to position 3.
                    mRecyclerView.scrollToPosition(i + 1);
                    break;
                } else {
                    anket.setTempCheckFailed(false);
                }
            }
            i++;
        }
        // Refiltering redraws the questions so their updated check-failed flags show.
        mSelfRegistrationAdapter.filterAllAnketQuestions();

        if (!isAllRequiredFieldsFilled) {
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }
            AlertDialog.Builder builderError = new AlertDialog.Builder(SelfRegistrationActivity.this);
            builderError.setMessage(R.string.fill_in_all_required_fields);
            builderError.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            mAlertDialog = builderError.show();
        } else {
            // An empty avatar, or one whose name contains "no-avatar" in any letter case, blocks
            // sending and asks the user to add a photo.
            if (TextUtils.isEmpty(mUserProfile.getAvatar()) || mUserProfile.getAvatar().toLowerCase().contains("no-avatar")){
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                AlertDialog.Builder builderError = new AlertDialog.Builder(SelfRegistrationActivity.this);
                builderError.setMessage(R.string.viptext_add_photo);
                builderError.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                mAlertDialog = builderError.show();

            } else {
                params.put("method", "add_cart");
                params.put("email", mUserProfile.getEmail());
                params.put("lastname", mUserProfile.getLastName());
                params.put("firstname", mUserProfile.getFirstName());
                params.put("secondname", mUserProfile.getSecondName());
                String visitorCode = mExposition.getVisitorCode();
                // A 12-character visitor code gets its EAN-13 check digit from
                // MainActivity.getCrcEan13, then "-" and the exposition id. For exposition 15 this
                // gives the code, its check digit and "-15". Any other code is sent as it is.
                if (!TextUtils.isEmpty(visitorCode) && visitorCode.length() == 12) {
                    params.put("cartkey", visitorCode + MainActivity.getCrcEan13(visitorCode) + "-" + mExposition.getId());
                } else {
                    params.put("cartkey", visitorCode);
                }
                params.put("speclabel1", mUserProfile.getPassword());
                params.put("mobilephone", mUserProfile.getMobilePhone());
                params.put("expo_id", String.valueOf(mExposition.getId()));

                CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(mDatabaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());
                // When the stored code profile for this cart key and exposition already has a
                // country, the method returns without sending anything or showing a dialog.
                CodeUserProfile codeUserProfile = codeUserProfileProvider.select(mCartKeyFull, Long.valueOf(mExposition.getId()).intValue());
                if (!TextUtils.isEmpty(codeUserProfile.getCountry())) {
                    return;
                }

                params.put("company", codeUserProfile.getCompany());
                params.put("post", codeUserProfile.getPost());
                params.put("website", codeUserProfile.getWebSite());
                // These are fixed values sent with every registration.
                params.put("regtype", "9");
                params.put("visitor_status_id", "818");

                // The map is fully built before it is handed off, and this thread does not touch
                // it again.
                mExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        uploadAnket(params);
                    }
                });
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_REQUEST_CODE: {
                    processCapturedImage(mCurrentPhotoPath);
                    Uri photoUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The URI is rebuilt from mCurrentPhotoPath, which onSaveInstanceState
                        // keeps if the activity was recreated while the camera was open.
                        photoUri = FileProvider.getUriForFile(this, "com.evtania.expo.provider", new File(mCurrentPhotoPath));
                    } else {
                        photoUri = Uri.fromFile(new File(mCurrentPhotoPath));
                    }
                    performCrop(photoUri, true);
                    break;
                }
                case PIC_CROP:
                    if (result != null) {
                        Bundle extras = result.getExtras();
                        Bitmap selectedBitmap = extras.getParcelable("data");
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);

                        File myImageFile = new File(mCurrentPhotoPath);
                        FileOutputStream fos = null;
                        try {
                            // A failed write is only printed, and onAvatarFileReady still runs
                            // with the path.
                            myImageFile.createNewFile();
                            fos = new FileOutputStream(myImageFile);
                            fos.write(stream.toByteArray());
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        onAvatarFileReady();
                    }
                    break;
                case SELECT_PHOTO_REQUEST_CODE:
                    if (resultCode == RESULT_OK) {
                        try {
                            final Uri imageUri = result.getData();
                            // If decoding or any step after it throws, the error is printed and
                            // the cropper is not opened.
                            final Bitmap selectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            selectedImage.compress(Bitmap.CompressFormat.JPEG, 75, stream);

                            File myImageFile = new File(mCurrentPhotoPath);
                            FileOutputStream fos = null;
                            try {
                                myImageFile.createNewFile();
                                fos = new FileOutputStream(myImageFile);
                                fos.write(stream.toByteArray());
                                fos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Uri photoUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                photoUri = FileProvider.getUriForFile(this, "com.evtania.expo.provider", new File(mCurrentPhotoPath));
                            } else {
                                photoUri = Uri.fromFile(new File(mCurrentPhotoPath));
                            }
                            performCrop(photoUri, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The launcher is registered as a field, so registration happens while the activity is being
     * built, before it starts. The cropped image is decoded, written over mCurrentPhotoPath as a
     * quality-75 JPEG, and handed to onAvatarFileReady. If decoding fails, the avatar is left
     * unchanged. If only the file write fails, the error is printed and onAvatarFileReady still
     * runs.
     */
    ActivityResultLauncher<CropImageContractOptions> cropImage = registerForActivityResult(
            new CropImageContract(),
            result -> {
                    Uri photoUri = result.getUriContent();
                    try {
                        final Bitmap selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);

                        File myImageFile = new File(mCurrentPhotoPath);
                        FileOutputStream fos = null;
                        try {
                            myImageFile.createNewFile();

                            fos = new FileOutputStream(myImageFile);
                            fos.write(stream.toByteArray());
                            fos.close();

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        onAvatarFileReady();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
        }
        );



    /**
     * Records the file as the profile's pending avatar and saves it before the upload is queued,
     * so uploadAvatar reads the path from the profile. That is why clearing mCurrentPhotoPath
     * right after submitting does not affect the upload.
     */
    private void onAvatarFileReady() {
        mUserProfile.setNewAvatarPath(mCurrentPhotoPath);
        mUserProfileManager.save();

        // Загрузка аватара на сервер
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Выполнение загрузки аватара
                uploadAvatar();
            }
        });

        mCurrentPhotoPath = null;
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
