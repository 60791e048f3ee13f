/*
 * Shows a map fragment for one exposition, opened either on the layout scheme or on driving
 * directions. The toolbar title and bottom navigation are taken from the exposition's interface
 * settings. onCreate reads the intent extras, init checks the exposition and builds the toolbar
 * and navigation, and onResume places the fragment, which is created once and reused.
 * showMapFragment reruns init and swaps in a new fragment for another item. Most
 * MainFragmentInterface methods return profile values, null or nothing.
 */
package com.evtania.expo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.evtania.expo.fragments.ExpositionFragment;
import com.evtania.expo.fragments.ExpositionMapFragment;
import com.evtania.expo.menu.InterfaceLanguage;
import com.evtania.expo.menu.InterfaceSettings;
import com.evtania.expo.menu.MainMenuItemType;
import com.evtania.expo.providers.Directory;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.providers.ExpositionProvider;
import com.evtania.expo.providers.MobAppImage;
import com.evtania.expo.utils.DatabaseManager;

import java.util.ArrayList;

public class MapActivity extends BottomNavBarActivity implements ExpositionFragment.MainFragmentInterface {
    /**
     * These are the intent extra keys; a missing long extra reads as -1.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    public static final String SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY = "showLayoutFirst";
    public static final String EXHIBITOR_ID_BUNDLE_KEY = "exhibitorId";
    public static final String MOB_APP_IMAGE_ID_BUNDLE_KEY = "mobAppImageId";

    private FrameLayout mFragmentContainerFrameLayout;
    private Long mExpositionId;
    private boolean mShowLayoutMapFirst;
    private Long mExhibitorId;
    private Long mMobAppImageId;

    ExpositionMapFragment mExpositionMapFragment;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Tapping anywhere on the toolbar behaves like Back.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        Intent intent = this.getIntent();

        if (intent != null) {
            mExpositionId = intent.getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1);
            mShowLayoutMapFirst = intent.getBooleanExtra(SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY, false);
            mExhibitorId = intent.getLongExtra(EXHIBITOR_ID_BUNDLE_KEY, -1);
            mMobAppImageId = intent.getLongExtra(MOB_APP_IMAGE_ID_BUNDLE_KEY, -1);
        }
        mFragmentContainerFrameLayout = findViewById(R.id.fragmentContainerFrameLayout);


        init();

    }

    private void init() {
        // A missing exposition id (-1), or an id not found in the database, finishes the activity
        // before any UI is set up.
        if (mExpositionId < 0) {
            finish();
            return;
        }

        ActionBar actionBar = getSupportActionBar();
        // Uses the mUserProfile and mDesiredLanguage set up by LocalizedActivity.onCreate.
        DatabaseManager databaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        ExpositionProvider expositionProvider = new ExpositionProvider(databaseManager.getDb(), mDesiredLanguage);
        Exposition exposition = expositionProvider.select(mExpositionId);
        if (exposition == null) {
            finish();
            return;
        }
        InterfaceSettings settings = exposition.getInterfaceSettings(this);
        InterfaceLanguage interfaceLanguage = InterfaceLanguage.initFromContext(this);
        if (actionBar != null) {

            // Scheme mode titles the bar with the SCHEME interface string and directions mode with
            // DIRECTIONS, both in the current interface language. With no settings a string
            // resource is used instead; for example, mShowLayoutMapFirst true gives
            // main_menu_item_layout.
            actionBar.setTitle(mShowLayoutMapFirst ? (settings != null ? settings.getInterfaceStrings().get(MainMenuItemType.SCHEME).get(interfaceLanguage, this) : getResources().getString(R.string.main_menu_item_layout)) : (settings != null ? settings.getInterfaceStrings().get(MainMenuItemType.DIRECTIONS).get(interfaceLanguage, this) : getResources().getString(R.string.main_menu_item_driving_directions)));
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        Integer selectedBottomItemIndex = null;
        MainMenuItemType mainMenuItemType = null;
        // The highlighted bottom item follows the mode: SCHEME or DIRECTIONS.
        if(mShowLayoutMapFirst){
            selectedBottomItemIndex = exposition.getInterfaceSettings(this).getBottomItemIndex(MainMenuItemType.SCHEME);
            mainMenuItemType = MainMenuItemType.SCHEME;
        } else {
            selectedBottomItemIndex = exposition.getInterfaceSettings(this).getBottomItemIndex(MainMenuItemType.DIRECTIONS);
            mainMenuItemType = MainMenuItemType.DIRECTIONS;
        }
        // When the mode's item has no bottom slot its index is null, so the MENU item and its
        // index are highlighted instead.
        if (selectedBottomItemIndex==null){
            selectedBottomItemIndex  = exposition.getInterfaceSettings(this).getBottomItemIndex(MainMenuItemType.MENU);
            mainMenuItemType = MainMenuItemType.MENU;
        }

        // No floating button is passed for this screen.
        setupBottomNavBar(exposition,
                databaseManager,
                findViewById(R.id.bottomNavigationView),
                null,
                selectedBottomItemIndex,mainMenuItemType);
    }

    private void showFragment() {
        // Created only when missing, so each onResume shows the same fragment instance until
        // showMapFragment replaces it.
        if (mExpositionMapFragment == null) {
            mExpositionMapFragment = ExpositionMapFragment.newInstance(mExpositionId, mShowLayoutMapFirst,mExhibitorId,mMobAppImageId);
        }
        MeetExtActivity.replaceFragment(getSupportFragmentManager(), mFragmentContainerFrameLayout, mExpositionMapFragment, false);
    }

    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish so every exit path gets the fade-out, including init's early
        // finishes and the home button.
        MeetExtActivity.setFadeOutAnimation(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showFragment();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Returns true for every item, so no menu item is passed on as unhandled.
        return true;
    }

    @Override
    public String getUserGUID() {
        // Without a profile the activity finishes and returns an empty placeholder.
        // getCurrentUserId returns -1 and getCurrentUsername an empty string in the same way.
        if (mUserProfile == null) {
            finish();
            return "";
        }
        return mUserProfile.getUserGuid();
    }

    @Override
    public long getCurrentUserId() {
        if (mUserProfile == null) {
            finish();
            return -1;
        }
        return mUserProfile.getId();
    }

    @Override
    public InterfaceSettings getInterfaceSettings() {
        return mExposition.getInterfaceSettings(this);
    }

    @Override
    public String getCurrentUsername() {
        if (mUserProfile == null) {
            finish();
            return "";
        }
        return mUserProfile.getFullName();
    }

    @Override
    public ArrayList<Directory> getVisitorCategories() {
        // This screen has no visitor categories or search text, so callers get null.
        return null;
    }

    @Override
    public String getVisitorSearchString() {
        return null;
    }

    @Override
    public boolean isDemoMode() {
        return mUserProfile.isDemoMode(mExposition);
    }

    @Override
    public void setSearchVisibility(boolean value) {
        return;
    }

    @Override
    public void onMobAppImageClicked(MobAppImage mobAppImage) {
        return;
    }

    @Override
    public void showMapFragment(boolean isVisitorOrExhibitor, long communicationItemId) {
        // The item id is stored as the exhibitor id whatever isVisitorOrExhibitor says. init
        // rebuilds the title and navigation, then a new fragment replaces the cached one so the
        // new id reaches the map.
        mExhibitorId = communicationItemId;
        init();
        mExpositionMapFragment = ExpositionMapFragment.newInstance(mExpositionId, mShowLayoutMapFirst,mExhibitorId,mMobAppImageId);
        showFragment();


    }

    @Override
    public void selectBottomMenuItem(MainMenuItemType mainMenuItemType) {

    }

    @Override
    public void setVisitorSearchString(String visitorSearchString) {

    }

    @Override
    public void setSyncOnResume(boolean value) {

    }


}
