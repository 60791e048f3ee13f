/*
 * Hosts MatchMakingListFragment for one exposition, narrowed by the visitor id, staff id and staff
 * name from the intent. onCreate checks the exposition id and its database row, and sets up bottom
 * navigation with the MENU item highlighted and the floating button. It then places the fragment
 * and fades the container in. The interface methods return profile or exposition values, null or
 * nothing.
 */
package com.evtania.expo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.evtania.expo.fragments.ExpositionFragment;
import com.evtania.expo.fragments.MatchMakingListFragment;
import com.evtania.expo.menu.InterfaceSettings;
import com.evtania.expo.menu.MainMenuItemType;
import com.evtania.expo.providers.Directory;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.providers.ExpositionProvider;
import com.evtania.expo.providers.MobAppImage;
import com.evtania.expo.utils.DatabaseManager;

import java.util.ArrayList;

public class MatchMakingActivity extends BottomNavBarActivity implements ExpositionFragment.MainFragmentInterface {
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";

    private FrameLayout mFragmentContainerFrameLayout;
    private Long mExpositionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_matchmaking_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // A tap on the toolbar acts as Back.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);

        getSupportActionBar();
        long visitorId;
        long staffId;
        String staffName = null;
        Intent intent = this.getIntent();

        if (intent != null) {
            // Extras are read under literal keys, so the exposition id must be sent as
            // "expositionId", not under EXPOSITION_ID_BUNDLE_KEY. Absent longs read as -1.
            mExpositionId = intent.getLongExtra("expositionId", -1);
            visitorId = intent.getLongExtra("visitorId", -1);
            staffId = intent.getLongExtra("staffId", -1);
            staffName = intent.getStringExtra("staffName");
        } else {
            // Both branches assign visitorId and staffId, so -1 reaches the fragment whenever an
            // id is missing.
            visitorId = -1;
            staffId = -1;
        }
        // A negative exposition id, or one with no database row, finishes the activity before the
        // layout is filled.
        if (mExpositionId < 0) {
            finish();
            return;
        }
        DatabaseManager databaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        ExpositionProvider expositionProvider = new ExpositionProvider(databaseManager.getDb(), mDesiredLanguage);
        Exposition exposition = expositionProvider.select(mExpositionId);
        if (exposition == null) {
            finish();
            return;
        }
        // The MENU entry's bottom index is passed as the selection, together with the floating
        // button view.
        setupBottomNavBar(exposition,
                databaseManager,
                findViewById(R.id.bottomNavigationView),
                findViewById(R.id.floatingActionButton),
                exposition.getInterfaceSettings(this).getBottomItemIndex(MainMenuItemType.MENU),MainMenuItemType.MENU);

        mFragmentContainerFrameLayout = findViewById(R.id.fragmentContainerFrameLayout);

        // Missing ids arrive as -1 and a missing staff name as null.
        MatchMakingListFragment matchMakingListFragment = MatchMakingListFragment.newInstance(mExpositionId, visitorId, staffId, staffName,false);

        MeetExtActivity.replaceFragment(getSupportFragmentManager(), mFragmentContainerFrameLayout, matchMakingListFragment, false);
        // Animates the container to full opacity over 300 ms. The animation starts on its own
        // without an explicit start call.
        mFragmentContainerFrameLayout.animate().alpha(1.0f).setDuration(300);


    }

    // Обработка нажатия кнопки «домой» в панели действий
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button finishes the activity, but true is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    public String getUserGUID() {
        // Without a profile the activity finishes and returns a placeholder: an empty string here
        // and in getCurrentUsername, and -1 from getCurrentUserId.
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
    public String getCurrentUsername() {
        if (mUserProfile == null) {
            finish();
            return "";
        }
        return mUserProfile.getFullName();
    }

    @Override
    public InterfaceSettings getInterfaceSettings() {
        // Reads the inherited mExposition, not the local exposition loaded in onCreate.
        return mExposition.getInterfaceSettings(this);
    }

    @Override
    public boolean isDemoMode() {
        return mUserProfile.isDemoMode(mExposition);
    }

    @Override
    public ArrayList<Directory> getVisitorCategories() {
        // There are no visitor categories or search text here, so callers get null, and the
        // setters and callbacks below do nothing.
        return null;
    }

    @Override
    public String getVisitorSearchString() {
        return null;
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
    public void setVisitorSearchString(String visitorSearchString) {

    }

    @Override
    public void setSyncOnResume(boolean value) {

    }

    @Override
    public void selectBottomMenuItem(MainMenuItemType mainMenuItemType) {

    }

    @Override
    public void showMapFragment(boolean isVisitorOrExhibitor, long communicationItemId) {

    }
}
