/*
 * Shows one company's page within an exposition, built from the local database using the company
 * and exposition ids passed in the launching Intent. onCreate loads the company, exposition and
 * exhibitor and finishes at once if the company or exposition is missing. Otherwise loadData fills
 * the header, links, description and contacts, then builds the persons list, gallery, rubricator
 * chips and vacancies. Toggling a company or vacancy favourite writes the database first and then
 * starts ServiceExpodatApi with an UPLOAD_DATA command. Showing the map and the floating button
 * end the screen with a result Intent for the caller, and demo mode blocks favourites, meetings,
 * matchmaking and vacancy actions with an alert.
 */
package com.evtania.expo;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.evtania.expo.fragments.CompanyPersonsAdapter;
import com.evtania.expo.fragments.ExpoProgramItemAdapter;
import com.evtania.expo.fragments.ExpoProgramItemViewHolder;
import com.evtania.expo.fragments.SpeakerDetailsFragment;
import com.evtania.expo.menu.MainMenuItemType;
import com.evtania.expo.providers.CodeUserProfile;
import com.evtania.expo.providers.CompGalleryProvider;
import com.evtania.expo.providers.Company;
import com.evtania.expo.providers.CompanyPerson;
import com.evtania.expo.providers.CompanyProvider;
import com.evtania.expo.providers.Directory;
import com.evtania.expo.providers.DirectoryProvider;
import com.evtania.expo.providers.Exhibitor;
import com.evtania.expo.providers.ExhibitorProvider;
import com.evtania.expo.providers.ExpoProgramItem;
import com.evtania.expo.providers.ExpoProgramItemProvider;
import com.evtania.expo.providers.ExpositionProvider;
import com.evtania.expo.providers.FavComp;
import com.evtania.expo.providers.FavCompProvider;
import com.evtania.expo.providers.FavProgr;
import com.evtania.expo.providers.FavProgramProvider;
import com.evtania.expo.providers.Gallery;
import com.evtania.expo.providers.RubricatorProvider;
import com.evtania.expo.service.ServiceExpodatApi;
import com.evtania.expo.ui.GradientImageButton;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

public class CompanyDetailsActivity extends BottomNavBarActivity {

    private static final String LOG_TAG =  "CompanyDetailsDialog";
    /**
     * Extra keys are read from the launching Intent in onCreate; the company id and position keys
     * are reused when the result Intent is built after a favourite toggle.
     */
    public static final String COMPANY_ID_JSON_KEY = "company_id";
    public static final String EXPOSITION_ID_JSON_KEY = "exposition_id";
    /**
     * Set only on the result Intent, carrying the company's favourite state after the latest
     * toggle.
     */
    public static final String IS_FAVORITE_STATE = "is_favorite";
    public static final String SPACE_NUMBER_BUNDLE_KEY = "space_number";
    public static final String COMPANY_POSITION_JSON_KEY = "company_position";
    public static final String HIDE_BOTTOM_BAR = "hide_bottom_bar";
    /**
     * Passed to setResult each time the favourite checkbox changes the stored state, in place of
     * RESULT_OK.
     */
    public static final int COMPANY_CHANGED_RESULT_CODE = 901;

    private TextView mCompanyNameTextView;
    private TextView mCompanyDescriptionTextView;
    private ImageView mLogoImageView;
    private Button mMoreButton;
    private TextView mWebsiteTextView;
    private TextView mEmailTextView;
    private TextView mContactsTextView;
    private TextView mPresTextView;
    private TextView mVideoTextView;
    private Button mShowOnMapButton;
    private TextView mShowOnMapTextView;
    private Button mMatchmakingButton;
    private RecyclerView mCompGalleryRecyclerView;
    private RecyclerView mPersonsRecyclerView;
    private TextView mVacancyListTextView;
    private RecyclerView mVacanciesRecyclerView;
    private View mWebsiteContainer;
    private View mEmailContainer;
    private View mPresContainer;
    private View mVideoContainer;
    private View mShowOnMapContainer;
    private LinearLayout mRubricatorsLinearLayout;
    private CheckBox mFavoriteCheckBox;
    private TextView mSpaceNumberTextView;
    private CodeUserProfile mCodeUserProfile;
    private Company mCompany;
    private Exhibitor mExhibitor;
    /**
     * Rebuilt on every setupVacancies call; the item listeners read this field at event time, so
     * they always use the adapter that is currently set.
     */
    private ExpoProgramItemAdapter mExpoProgramItemAdapter;
    private CompanyProvider mCompanyProvider;
    /**
     * Stays -1 when the launching Intent lacks the extra, and is then used as is for the provider
     * lookups.
     */
    private long mExpositionId = -1;
    private long mCompanyId = -1;
    /**
     * Null when not passed; it is shown in the space number view and appended to the show-on-map
     * label.
     */
    private String mSpaceNumber;
    /**
     * Not used for display; it is only echoed back to the caller in the result Intent, and is -1
     * when absent.
     */
    private int mCompanyPosition;
    private DatabaseManager mDatabaseManager;
    private ProgressBar mProgressBar;
    /**
     * Kept so that onRequestPermissionsResult can finish adding this person to the contacts once
     * WRITE_CONTACTS is granted.
     */
    private CompanyPerson mLastClickedCompanyPerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_details);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // A tap on the toolbar body goes back, while the navigation icon set below calls finish
        // directly.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Missing extras leave the ids and the position at -1 and the space number at null.
        mCompanyId = 0;
        if (getIntent() != null) {
            mCompanyId = getIntent().getLongExtra(COMPANY_ID_JSON_KEY, -1);
            mCompanyPosition = getIntent().getIntExtra(COMPANY_POSITION_JSON_KEY, -1);
            mExpositionId = getIntent().getLongExtra(EXPOSITION_ID_JSON_KEY, -1);
            mSpaceNumber = getIntent().getStringExtra(SPACE_NUMBER_BUNDLE_KEY);
        }

        // All providers below share this manager's database, which is obtained for the current
        // user's GUID.
        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        mMatchmakingButton = findViewById(R.id.matchmakingButton);
        mMatchmakingButton.setVisibility(View.GONE);

        String lang = AuxManager.getInstance(this).getDesiredLanguage();
        mCompanyProvider = new CompanyProvider(mDatabaseManager.getDb(), lang);
        mCompany = mCompanyProvider.select(mCompanyId);
        mExposition = new ExpositionProvider(mDatabaseManager.getDb(), lang).select(mExpositionId);

        // Everything after this point dereferences both objects, so the screen closes before any
        // view is looked up.
        if (mCompany == null || mExposition == null) {
            finish();
            return;
        }

        ExhibitorProvider exhibitorProvider =
                new ExhibitorProvider(mDatabaseManager.getDb(),
                AuxManager.getInstance(this).getDesiredLanguage());
        mExhibitor = exhibitorProvider.select(mExpositionId, mCompanyId);

        mWebsiteContainer = findViewById(R.id.websiteContainer);
        mEmailContainer = findViewById(R.id.emailContainer);
        mShowOnMapContainer = findViewById(R.id.showOnMapContainer);
        mPresContainer = findViewById(R.id.presContainer);
        mVideoContainer = findViewById(R.id.videoContainer);
        mPresTextView = findViewById(R.id.presTextView);
        mVideoTextView = findViewById(R.id.videoTextView);
        mSpaceNumberTextView = findViewById(R.id.spaceNumberTextView);
        mCompanyNameTextView = findViewById(R.id.companyNameTextView);
        mCompanyDescriptionTextView = findViewById(R.id.companyDescriptionTextView);
        mLogoImageView = findViewById(R.id.logoImageView);
        mMoreButton = findViewById(R.id.moreButton);
        mShowOnMapTextView = findViewById(R.id.showOnMapTextView);
        mWebsiteTextView = findViewById(R.id.websiteTextView);
        mEmailTextView = findViewById(R.id.emailTextView);
        mContactsTextView = findViewById(R.id.contactsTextView);
        mProgressBar = findViewById(R.id.progressBar);
        mPersonsRecyclerView = findViewById(R.id.personsRecyclerView);
        mShowOnMapButton = findViewById(R.id.showOnMapButton);
        mRubricatorsLinearLayout = findViewById(R.id.rubricatorsLinearLayout);
        mCompGalleryRecyclerView = findViewById(R.id.compGalleryRecyclerView);
        mVacancyListTextView = findViewById(R.id.vacancyListTextView);
        mVacanciesRecyclerView = findViewById(R.id.vacanciesRecyclerView);

        // The second call sets the title on the same toolbar again, this time with the HTML in the
        // name rendered, and so replaces the plain text.
        getSupportActionBar().setTitle(mCompany.getNameLocalized(mAuxManager));
        toolbar.setTitle(Html.fromHtml(mCompany.getNameLocalized(mAuxManager)));

        // Must follow the findViewById calls above, because loadData writes into those fields.
        loadData();

        mFavoriteCheckBox = findViewById(R.id.checkBox);
        // The initial state is set before the listener is attached, so opening the screen never
        // counts as a toggle.
        mFavoriteCheckBox.setChecked(mCompany.isFavorite(mExpositionId));
        mFavoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The user may not add a favourite while isDemoMode holds; setChecked(false)
                // re-runs this listener with isChecked false, which the first check ends.
                if (isChecked == mCompany.isFavorite(mExpositionId)) {
                    return;
                }
                if (isChecked && mUserProfile.isDemoMode(mExposition)) {
                    showNotAuthorizedAlert();
                    mFavoriteCheckBox.setChecked(false);
                    return;
                }

                // Flips the in-memory state first; the result Intent below reads it back. Example:
                // an unchecked box ticked gives isChecked true and isFavorite false, so after the
                // toggle isFavorite is true and a FavComp row is written.
                mCompany.toggleFavorite(mExpositionId);
                FavCompProvider favCompProvider =
                        new FavCompProvider(mDatabaseManager.getDb(),
                                AuxManager.getInstance(CompanyDetailsActivity.this).getDesiredLanguage());

                if (isChecked) {
                    favCompProvider.replace(
                            new FavComp(mExpositionId, mCompany.getId()));
                } else {
                    favCompProvider.deleteByCompanyId(mExpositionId, mCompany.getId());
                }

                // The upload runs after the database write, and a failure to start the service is
                // only printed, so the local change stays in place.
                try {
                    startService(new Intent(CompanyDetailsActivity.this, ServiceExpodatApi.class)
                            .putExtra("COMMAND_NAME", "UPLOAD_DATA"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each toggle replaces the previous result, so toggling on and then off returns
                // the last state (false) with the same id and position.
                Intent resultIntent = new Intent();
                resultIntent.putExtra(COMPANY_ID_JSON_KEY, mCompany.getId());
                resultIntent.putExtra(IS_FAVORITE_STATE, mCompany.isFavorite(mExpositionId));
                resultIntent.putExtra(COMPANY_POSITION_JSON_KEY, mCompanyPosition);
                setResult(COMPANY_CHANGED_RESULT_CODE, resultIntent);

            }
        });
        // Shows the bottom bar with the exhibitors item selected, at the index given by the
        // exposition's interface settings.
        setupBottomNavBar(mExposition,
                mDatabaseManager,
                findViewById(R.id.bottomNavigationView),
                null,
                mExposition.getInterfaceSettings(this).getBottomItemIndex(MainMenuItemType.EXHIBITORS),
                MainMenuItemType.EXHIBITORS);


        GradientImageButton fabImageButton = findViewById(R.id.fabImageButton);
        // The exposition decides whether the button is disabled; INVISIBLE hides it while keeping
        // its space in the layout.
        fabImageButton.setDisabled(mExposition);
        fabImageButton.setVisibility(fabImageButton.isDisabled() ? View.INVISIBLE : View.VISIBLE);

        fabImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUserProfile.isDemoMode(mExposition)) {
                    showNotAuthorizedAlert();
                    return;
                }
                // Asks the caller to start a new meeting, then closes this screen.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("create_new_meet", true);
                setResult(RESULT_OK, resultIntent);
                CompanyDetailsActivity.this.finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked; this class only issues requests with code 0, for
        // WRITE_CONTACTS.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // An empty grantResults array, as when the request is cancelled, throws here, and the
            // catch only prints it. The permission is checked again before the deferred contact is
            // written.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mLastClickedCompanyPerson != null && checkAddrBookPermissions(this)) {
                    addCompanyPersonToAddrBook(mLastClickedCompanyPerson);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when WRITE_CONTACTS is already granted or the SDK is below 23. Otherwise it
     * requests the permission with code 0 and returns false, and the contact is added later from
     * onRequestPermissionsResult. The activity argument is used only for the self-check; the
     * request always goes through this activity.
     */
    public boolean checkAddrBookPermissions(Activity activity){
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_CONTACTS)) {
                    ActivityCompat.requestPermissions( this,
                            new String[]{Manifest.permission.WRITE_CONTACTS},
                            0 );
                } else {
                    ActivityCompat.requestPermissions( this,
                            new String[]{Manifest.permission.WRITE_CONTACTS},
                            0 );
                }
                return false;
            }
        }

        return true;
    }

    /**
     * The whole body runs inside one try, so an exception at any step skips every later step,
     * including the four setup calls at the end.
     */
    private void loadData() {

        try {

            String apiHost = AuxManager.getInstance(this).getApiHost();
            String imagePath = mCompany.getImage();
            String logoPath = mCompany.getLogo();
            String linkVideo = mCompany.getLinkVideo();
            String linkPres = mCompany.getLinkPres();

            if (!TextUtils.isEmpty(linkPres)) {
                if (!linkPres.toLowerCase().startsWith("http://")
                        && !linkPres.toLowerCase().startsWith("https://")) {
                    linkPres = apiHost + linkPres;
                }
            }
            if (!TextUtils.isEmpty(linkVideo)) {
                if (!linkVideo.toLowerCase().startsWith("http://")
                        && !linkVideo.toLowerCase().startsWith("https://")) {
                    linkVideo = apiHost + linkVideo;
                }
            }
            if (imagePath != null) {
                if (!imagePath.toLowerCase().startsWith("http://")
                        && !imagePath.toLowerCase().startsWith("https://")) {

                }
            }
            if (logoPath != null) {
                if (!logoPath.toLowerCase().startsWith("http://")
                        && !logoPath.toLowerCase().startsWith("https://")) {

                }
            }

            // An absolute logo URL is loaded as it is and a relative one is joined to the API
            // host. An empty or null logo loads the no_image drawable, and the view is made
            // visible in every case.
            logoPath = mCompany.getLogo();
            if (!TextUtils.isEmpty(logoPath)) {
                if (logoPath.toLowerCase().startsWith("http://") ||
                        logoPath.toLowerCase().startsWith("https://")) {
                    Glide.with(this)
                            .load(logoPath)
                            .fitCenter()
                            .into(mLogoImageView);
                } else {
                    Glide.with(this)
                            .load(apiHost + logoPath)
                            .fitCenter()
                            .into(mLogoImageView);
                }
                mLogoImageView.setVisibility(View.VISIBLE);
            } else {
                Glide.with(this)
                        .load(R.drawable.no_image)
                        .fitCenter()
                        .into(mLogoImageView);
                mLogoImageView.setVisibility(View.VISIBLE);
            }
            String descriptionText = mCompany.getDescriptionLocalized(mAuxManager);
            if (!TextUtils.isEmpty(descriptionText)) {
                // Html.fromHtml treats plain newlines as whitespace, so they are turned into <br/>
                // first to keep the line breaks.
                descriptionText = descriptionText.replace("\n", "<br/>");
                mCompanyDescriptionTextView.setText(Html.fromHtml(descriptionText));

                mCompanyDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                mCompanyDescriptionTextView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mCompany.getNameLocalized(mAuxManager))) {
                String companyName = mCompany.getNameLocalized(mAuxManager);
                mCompanyNameTextView.setText(Html.fromHtml(companyName));

                mCompanyNameTextView.setVisibility(View.VISIBLE);
            } else {
                mCompanyNameTextView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mSpaceNumber)) {
                mSpaceNumberTextView.setText(mSpaceNumber);
                mSpaceNumberTextView.setVisibility(View.VISIBLE);
            } else {
                mSpaceNumberTextView.setVisibility(View.GONE);
            }
            // The map button is always hidden; the show-on-map container below handles that action
            // instead.
            mShowOnMapButton.setVisibility(View.GONE);

            // An empty link hides the row. Otherwise the row shows an underlined label from
            // resources and opens the link with ACTION_VIEW. The link is copied into a final local
            // because the anonymous listener can only capture effectively final values.
            if (TextUtils.isEmpty(linkPres)) {
                mPresContainer.setVisibility(View.GONE);
            } else {
                String linkPresString = getResources().getString(R.string.link_pres);
                SpannableString content = new SpannableString(linkPresString);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                mPresTextView.setText(content);
                final String finalLinkPres = linkPres;
                mPresContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Uri uri = Uri.parse(finalLinkPres);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mPresContainer.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(linkVideo)) {
                mVideoContainer.setVisibility(View.GONE);
            } else {
                String videoLinkString = getResources().getString(R.string.link_video);
                SpannableString content = new SpannableString(videoLinkString);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                mVideoTextView.setText(content);
                final String finalLinkVideo = linkVideo;
                mVideoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Uri uri = Uri.parse(finalLinkVideo);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mVideoContainer.setVisibility(View.VISIBLE);
            }

            // The exhibitor's scheme position decides the map row. When it is present, both the
            // space number and the row call showMap. Example: with space number "B12" the label
            // becomes the exhibitor_show_on_map text followed by ", B12", underlined in full.
            if (TextUtils.isEmpty(mExhibitor.getSchemePos()) ) {
                mShowOnMapContainer.setVisibility(View.GONE);
            } else {
                mSpaceNumberTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMap();
                    }
                });
                String spaceNumberString = getResources().getString(R.string.exhibitor_show_on_map);
                if (!TextUtils.isEmpty(mSpaceNumber)) {
                    spaceNumberString += ", " + mSpaceNumber;
                }
                SpannableString content = new SpannableString(spaceNumberString);
                content.setSpan(new UnderlineSpan(), 0, spaceNumberString.length(), 0);
                mShowOnMapTextView.setText(content);
                mShowOnMapContainer.setVisibility(View.VISIBLE);
                mShowOnMapContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMap();
                    }
                });
            }

            // A description over five lines is cut to three; otherwise the More button is hidden.
            // The posted check and the layout listener below repeat the comparison against the
            // current max lines after layout, and so set the button's final visibility.
            if (mCompanyDescriptionTextView.getLineCount() > 5) {
                mCompanyDescriptionTextView.setMaxLines(3);
            } else {
                mMoreButton.setVisibility(View.GONE);
            }

            mCompanyDescriptionTextView.post(new Runnable() {
                @Override
                public void run() {
                    if (mCompanyDescriptionTextView.getLineCount() > mCompanyDescriptionTextView.getMaxLines()) {
                        mMoreButton.setVisibility(View.VISIBLE);
                    } else {
                        mMoreButton.setVisibility(View.GONE);
                    }
                }
            });

            mCompanyDescriptionTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so it runs once, after the
                    // first layout.
                    mCompanyDescriptionTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    mCompanyDescriptionTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCompanyDescriptionTextView.getLineCount() > mCompanyDescriptionTextView.getMaxLines()) {
                                mMoreButton.setVisibility(View.VISIBLE);
                            } else {
                                mMoreButton.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });

            mMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Animates maxLines from its current value up to the full line count over 300
                    // ms. The button then hides itself, so the text can only be expanded once.
                    ObjectAnimator.ofInt(mCompanyDescriptionTextView, "maxLines", mCompanyDescriptionTextView.getLineCount())
                            .setDuration(300)
                            .start();
                    v.setVisibility(View.GONE);
                }
            });

            // The website and email are shown as plain text; their containers are hidden when the
            // value is empty.
            if (!TextUtils.isEmpty(mCompany.getWebsite())) {
                mWebsiteTextView.setText(mCompany.getWebsite());
                mWebsiteContainer.setVisibility(View.VISIBLE);
            } else {
                mWebsiteContainer.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mCompany.getEmail())) {
                mEmailTextView.setText(mCompany.getEmail());
                mEmailContainer.setVisibility(View.VISIBLE);
            } else {
                mEmailContainer.setVisibility(View.GONE);
            }

            // The newlines become <br/>, fromHtml parses the markup, and toString drops the
            // styling. Example: "Tel: 1\n<b>Fax</b>" becomes "Tel: 1\nFax", which is then trimmed.
            if (!TextUtils.isEmpty(mCompany.getContactsLocalized(mAuxManager))) {
                String contacts = mCompany.getContactsLocalized(mAuxManager);
                contacts = contacts.replace("\n", "<br/>");
                contacts = Html.fromHtml(contacts).toString();
                contacts = contacts.trim();
                mContactsTextView.setText(contacts);
            } else {
                mContactsTextView.setVisibility(View.GONE);
            }

            // Each of these methods reads fields set in onCreate, so loadData must not run before
            // mCompany, mExposition and mExhibitor are loaded.
            setupRecyclerView();
            setupCompGallery();
            setupRubricators();
            setupVacancies();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRubricators() {
        // Cleared first so that a repeated call does not stack a second copy of the headers and
        // chips.
        mRubricatorsLinearLayout.removeAllViews();

        String lang = AuxManager.getInstance(this).getDesiredLanguage();

        RubricatorProvider rubricatorProvider = new RubricatorProvider(mDatabaseManager.getDb(), lang);
        // The exposition stores rubricator ids as comma-separated text. Empty pieces are skipped,
        // and the LinkedHashSet keeps the first-seen order while dropping duplicates. Example:
        // "3,,7,3" gives {3, 7}. A non-numeric piece throws, which is caught by loadData's try.
        String[] rubricatorIds = mExposition.getRubricators().split(",");
        LinkedHashSet<Long> rubricatorsList = new LinkedHashSet<>();
        for (int i = 0; i < rubricatorIds.length; i++) {
            String id = rubricatorIds[i];
            if (!TextUtils.isEmpty(id)) {
                rubricatorsList.add(Long.valueOf(id));
            }
        }

        // Each key is a rubricator id, and its set of ids is later passed as the filter to
        // selectAllFromCategory for that rubricator.
        HashMap<Long, HashSet<Long>> userRubricators =
                rubricatorProvider.selectByCompanyAndExpoId(mExhibitor.getExpositionId(), mExhibitor.getCompanyId(), rubricatorsList);

        // With no matches for this exhibitor, the section is hidden and nothing is built.
        if (userRubricators.size() == 0) {
            mRubricatorsLinearLayout.setVisibility(View.GONE);
            return;
        }
        mRubricatorsLinearLayout.setVisibility(View.VISIBLE);

        DirectoryProvider directoryProvider = new DirectoryProvider(mDatabaseManager.getDb(), lang);
        // The group ids start from this fixed value and rise by one for each group added; the chip
        // ids restart from their own base inside each group.
        int chipGroupId = 13211;

        for (Map.Entry<Long, HashSet<Long>> rubricator : userRubricators.entrySet()) {
            // пропускаем ошибочные связи
            if (rubricator.getKey() == 0) {
                continue;
            }
            Directory rubricatorItem = directoryProvider.select(rubricator.getKey());
            ArrayList<Directory> categoryChips = directoryProvider.selectAllFromCategory(rubricator.getKey(), "_id", rubricator.getValue());
            // A rubricator with no chips is skipped entirely, so a header never appears without
            // chips below it.
            if (categoryChips.size() == 0) {
                continue;
            }
            TextView textView = new TextView(this);
            textView.setText(rubricatorItem.getTitleLocalized(mAuxManager));

            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams chipGroupLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Converts 8 dp to pixels for the bottom margin, truncated toward zero; at density 2.0
            // this gives 16 px.
            chipGroupLayoutParams.bottomMargin = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    8,
                    getResources().getDisplayMetrics())).intValue();

            textView.setLayoutParams(textViewLayoutParams);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
            textView.setTextColor(Color.parseColor("#000000"));
            Typeface semiboldTypeface = ResourcesCompat.getFont(this, R.font.montserrat_semibold);
            textView.setTypeface(semiboldTypeface);
            // The header is added before its ChipGroup, so each title appears directly above its
            // chips.
            mRubricatorsLinearLayout.addView(textView);

            ChipGroup chipGroup = new ChipGroup(this);
            chipGroup.setId(chipGroupId);
            chipGroup.setLayoutParams(chipGroupLayoutParams);

            int categoryChipId = 129830;
            for (Directory categoryItem : categoryChips) {
                Chip chip = new Chip(this);
                chip.setId(categoryChipId);
                chip.setText(categoryItem.getLeveledTitle(mAuxManager));
                chip.setChipBackgroundColorResource(R.color.readQrSecondaryButtonBackgroundColor);
                chip.setCloseIconVisible(false);
                chip.setTextColor(Color.parseColor("#000000"));
                chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                chip.setChipCornerRadius(getResources().getDimension(R.dimen.defaultCornerRadius));
                chipGroup.addView(chip);
                categoryChipId += 1;
            }
            mRubricatorsLinearLayout.addView(chipGroup);

            chipGroupId += 1;
        }
    }

    /**
     * Returns the exhibitor's company id under map_exhibitor_id with RESULT_OK and closes the
     * screen; the map itself is left to the caller.
     */
    private void showMap() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("map_exhibitor_id", mExhibitor.getCompanyId());
        setResult(RESULT_OK, resultIntent);
        CompanyDetailsActivity.this.finish();
    }

    private void setupCompGallery() {

        CompGalleryProvider compGalleryProvider =
                new CompGalleryProvider(mDatabaseManager.getDb(), AuxManager.getInstance(CompanyDetailsActivity.this).getDesiredLanguage());
        ArrayList<Gallery> compGalleryItems = compGalleryProvider.selectByCompId(mCompanyId);

        // Shows the company's gallery images in a three-column grid.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mCompGalleryRecyclerView.setLayoutManager(layoutManager);
        mCompGalleryRecyclerView.setHasFixedSize(true);

        // The decoration is added only when none is present, so a repeated setup does not stack
        // the spacing.
        if (mCompGalleryRecyclerView.getItemDecorationCount() == 0) {
            mCompGalleryRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                @Override
                public void getItemOffsets(@NonNull Rect rect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    RecyclerView.Adapter adapter = parent.getAdapter();
                    if (adapter == null) {
                        return;
                    }
                    int adapterItemCount = adapter.getItemCount();

                    int spacing = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            8,
                            getResources().getDisplayMetrics())).intValue();

                    // Every item gets 8 dp on each side, so two neighbouring items end up 16 dp
                    // apart.
                    rect.left = spacing;
                    rect.right = spacing;
                    rect.top = spacing;
                    rect.bottom = spacing;

                }

            });
        }

        mCompGalleryRecyclerView.setAdapter(new GalleryViewAdapter(this,
                compGalleryItems,
                new GalleryViewAdapter.CallbackListener() {
                    @Override
                    public void onClick(int index) {
                        // Opens the full image view at the tapped index, passing the company id
                        // and the user GUID with it.
                        Intent intent = new Intent(CompanyDetailsActivity.this, ImageUrlActivity.class);
                        intent.putExtra("title", mCompany.getNameLocalized(mAuxManager));
                        intent.putExtra("index", index);
                        intent.putExtra("compId", mCompanyId);
                        intent.putExtra("userGuid", mUserProfile.getUserGuid());
                        startActivity(intent);
                    }
                }));
    }

    private void setupRecyclerView() {
        // Lists the company's persons vertically. The adapter reports two actions: adding a person
        // to the contacts and opening matchmaking.
        mPersonsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ArrayList<CompanyPerson> persons = mCompany.getCompanyPersons();
        CompanyPersonsAdapter adapter = new CompanyPersonsAdapter(this, persons, new CompanyPersonsAdapter.CompanyPersonListener() {
            @Override
            public void onCompanyPersonAddToAddrBookClicked(CompanyPerson companyPerson) {
                // The person is stored before the permission check, because a request started here
                // completes later in onRequestPermissionsResult.
                mLastClickedCompanyPerson = companyPerson;
                if (checkAddrBookPermissions(CompanyDetailsActivity.this)) {
                    addCompanyPersonToAddrBook(companyPerson);
                }
            }

            @Override
            public void onShowMatchMakingClicked(CompanyPerson companyPerson) {
                if (mUserProfile.isDemoMode(mExposition)) {
                    showNotAuthorizedAlert();
                    // Re-applies the stored favourite state to the checkbox; because the value
                    // matches, the checkbox listener returns at once.
                    mFavoriteCheckBox.setChecked(mCompany.isFavorite(mExpositionId));
                    return;
                }
                // Starts matchmaking between the current visitor and this staff member, passing
                // the exposition id and the staff member's name.
                Intent intent = new Intent(CompanyDetailsActivity.this, MatchMakingActivity.class);
                intent.putExtra("expositionId", mExposition.getId());
                intent.putExtra("visitorId", mUserProfile.getId());
                intent.putExtra("staffId", companyPerson.getUserId());
                intent.putExtra("staffName", companyPerson.getFullName());
                startActivity(intent);
            }
        });
        mPersonsRecyclerView.setAdapter(adapter);
    }

    private void setupVacancies() {
        mVacancyListTextView.setText(getResources().getString(R.string.vacancies_of_company));
        AuxManager auxManager = AuxManager.getInstance(this);
        ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider(mDatabaseManager.getDb(), auxManager.getDesiredLanguage());
        // The value 3 is passed as the size argument of selectByCompId.
        int vacanciesListSize = 3;
        ArrayList<ExpoProgramItem> expoProgramItems =
                expoProgramItemProvider.selectByCompId(auxManager, mExposition.getId(), mCompanyId, vacanciesListSize);

        // With no items, the list and its heading are both hidden; the adapter is still built and
        // attached.
        if (expoProgramItems.size() > 0) {
            mVacanciesRecyclerView.setVisibility(View.VISIBLE);
            mVacancyListTextView.setVisibility(View.VISIBLE);
        } else {
            mVacanciesRecyclerView.setVisibility(View.GONE);
            mVacancyListTextView.setVisibility(View.GONE);
        }

        mExpoProgramItemAdapter = new ExpoProgramItemAdapter(this,
                expoProgramItems,
                new ExpoProgramItemViewHolder.ExpoProgramItemListener() {
                    @Override
                    public void onReloadResult(boolean isSuccess) {

                    }

                    @Override
                    public void onClick(int position) {
                        // The item is read through the adapter's filtered list, since the position
                        // refers to that list.
                        ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                        if (mUserProfile.isDemoMode(mExposition)) {
                            showNotAuthorizedAlert();
                            return;
                        }
                        Intent intent = new Intent(CompanyDetailsActivity.this, VacancyDetailsActivity.class);
                        intent.putExtra("expo_program_item_id", expoProgramItem.getId());
                        intent.putExtra("exposition_id", mExposition.getId());
                        // The launcher reloads the list when the details screen returns RESULT_OK.
                        vacancyResultLauncher.launch(intent);
                    }

                    @Override
                    public void onCheckedChange(int position, boolean isChecked) {

                        if (mUserProfile.isDemoMode(mExposition)) {
                            showNotAuthorizedAlert();
                            // Rebinds the row so its checkbox shows the stored state again. The
                            // notify is posted because RecyclerView rejects adapter updates while
                            // it is computing a layout.
                            mVacanciesRecyclerView.post(new Runnable() {
                                public void run() {
                                    mExpoProgramItemAdapter.notifyItemChanged(position);
                                }
                            });
                            return;
                        }

                        ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                        // The in-memory flag is updated first. Then a FavProgr row is replaced
                        // when the item is checked or deleted when it is unchecked, and after that
                        // the upload service is started.
                        expoProgramItem.setFavorite(mExposition.getId(), isChecked);

                        FavProgramProvider favProgramProvider =
                                new FavProgramProvider(mDatabaseManager.getDb(),
                                        AuxManager.getInstance(CompanyDetailsActivity.this).getDesiredLanguage());

                        if (isChecked) {
                            favProgramProvider.replace(
                                    new FavProgr(mExposition.getId(), expoProgramItem.getId()));
                        } else {
                            favProgramProvider.deleteByExpoProgramId(mExposition.getId(),
                                    expoProgramItem.getId());
                        }

                        mVacanciesRecyclerView.post(new Runnable() {
                            public void run() {
                                if (mExpoProgramItemAdapter != null) {
                                    mExpoProgramItemAdapter.notifyItemChanged(position);
                                }
                            }
                        });

                        try {
                            startService(new Intent(CompanyDetailsActivity.this, ServiceExpodatApi.class)
                                    .putExtra("COMMAND_NAME", "UPLOAD_DATA"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBroadcastClicked(int position) {

                    }
                },
                true,
                false
        );

        mVacanciesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mVacanciesRecyclerView.setAdapter(mExpoProgramItemAdapter);
    }

    /**
     * Registered in a field initializer, so the registration happens during construction, before
     * the activity is started, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> vacancyResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // A RESULT_OK from the details screen rebuilds the vacancy list and its
                        // adapter from the database.
                        setupVacancies();
                    }
                }
            });


    private void addCompanyPersonToAddrBook(CompanyPerson companyPerson) {
        // These values are read before any image load, so the callbacks below use the values from
        // the moment of the click.
        String emailId = companyPerson.getEmail();
        String company = mCompany.getNameLocalized(mAuxManager);
        String jobTitle = companyPerson.getPost();
        String phone = companyPerson.getPhone();
        // The avatar path is always joined to the API host, without the scheme test used for
        // links. With an avatar, the contact is written once Glide delivers the bitmap, or with a
        // null photo if it fails. Without one, it is written at once with a null photo.
        String avatarPath = companyPerson.getAvatar();
        if (!TextUtils.isEmpty(avatarPath)) {
            // A CustomTarget built without a size asks Glide for the image at its original size.
            CustomTarget target = new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    SpeakerDetailsFragment.addToAddressBook(CompanyDetailsActivity.this,
                            companyPerson.getFullName(),
                            companyPerson.getMobilePhone(),emailId, company, jobTitle, phone, null, true, true, true);
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    SpeakerDetailsFragment.addToAddressBook(CompanyDetailsActivity.this,
                            companyPerson.getFullName(),
                            companyPerson.getMobilePhone(),emailId, company, jobTitle, phone, resource, true, true, true);
                }
            };
            String imageUrl = AuxManager.getInstance(this).getApiHost() + avatarPath;
            Glide.with(this).asBitmap().load(imageUrl).into(target);
        } else {
            SpeakerDetailsFragment.addToAddressBook(this,
                    companyPerson.getFullName(),
                    companyPerson.getMobilePhone(),emailId, company, jobTitle, phone, null, true, true, true);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The back menu is inflated on the toolbar; the only item handled in onOptionsItemSelected
        // is android.R.id.home.
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        // Returns true for every item, so every selection counts as handled, even though only home
        // acts.
        return true;
    }

    @Override
    public void finish() {
        // The fade-out transition is applied after super.finish, so it runs for every finish call
        // made by this class, including showMap and the meeting button.
        super.finish();
        MeetExtActivity.setFadeOutAnimation(this);
    }

}
