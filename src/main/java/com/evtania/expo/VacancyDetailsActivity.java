/*
 * Shows one expo program item of an exposition inside VacancyDetailsFragment, under a bottom
 * navigation bar. onCreate reads the exposition and program item ids from the intent and loads
 * both records from the user's database. It finishes the activity if the exposition id is negative
 * or either record is missing. The fragment gets an anonymous ExpoTourDialogInterface: its
 * setFavorite writes favourite rows through the providers, and its updateRecyclerView sets
 * RESULT_OK for the caller. The activity also answers ExpositionFragment.MainFragmentInterface,
 * reading user data from the inherited profile and leaving the search, map and image callbacks
 * empty.
 */
package com.evtania.expo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.evtania.expo.dialogs.ExpoTourDialog;
import com.evtania.expo.fragments.ExpositionFragment;
import com.evtania.expo.fragments.VacancyDetailsFragment;
import com.evtania.expo.menu.InterfaceSettings;
import com.evtania.expo.menu.MainMenuItemType;
import com.evtania.expo.providers.Company;
import com.evtania.expo.providers.Directory;
import com.evtania.expo.providers.ExpoProgramItem;
import com.evtania.expo.providers.ExpoProgramItemProvider;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.providers.ExpositionProvider;
import com.evtania.expo.providers.FavComp;
import com.evtania.expo.providers.FavCompProvider;
import com.evtania.expo.providers.FavProgr;
import com.evtania.expo.providers.FavProgramProvider;
import com.evtania.expo.providers.MobAppImage;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.util.ArrayList;

public class VacancyDetailsActivity extends BottomNavBarActivity implements ExpositionFragment.MainFragmentInterface {

    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";

    /**
     * Both ids come from intent extras and fall back to -1 when absent. Only mExpositionId is
     * range-checked; the program id goes straight to the item lookup.
     */
    private Long mExpositionId = null;
    private Long mExpoProgramId;
    private FrameLayout mFragmentContainerFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchmaking_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Tapping anywhere on the toolbar acts like the back key.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VacancyDetailsActivity.this.onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar();

        Intent intent = getIntent();
        if (intent != null) {
            mExpositionId = intent.getLongExtra("exposition_id", -1);
            mExpoProgramId = intent.getLongExtra("expo_program_item_id", -1);
        }
        // A missing exposition extra yields -1, so an intent carrying only expo_program_item_id=5
        // ends the activity here, before any database access.
        if (mExpositionId < 0) {
            finish();
            return;
        }

        // The database is per user, picked by the inherited profile's GUID; the exposition and
        // program item are then read in mDesiredLanguage.
        final DatabaseManager databaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());

        ExpositionProvider expositionProvider = new ExpositionProvider(databaseManager.getDb(), mDesiredLanguage);
        final Exposition exposition = expositionProvider.select(mExpositionId);
        if (exposition == null) {
            finish();
            return;
        }

        final ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider(databaseManager.getDb(), mDesiredLanguage);
        // The lookup takes both the item id and the exposition id, and a null result closes the
        // screen just like a missing exposition.
        final ExpoProgramItem expoProgramItem = expoProgramItemProvider.selectById(mExpoProgramId, mExpositionId);
        if (expoProgramItem == null) {
            finish();
            return;
        }

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavigationView);
        // Builds the bottom bar for this exposition with MENU as the selected type, its position
        // taken from the exposition's interface settings.
        setupBottomNavBar(
                exposition,
                databaseManager,
                bottomNavigationView,
                null,
                exposition.getInterfaceSettings(this).getBottomItemIndex(MainMenuItemType.MENU),
                MainMenuItemType.MENU
        );

        mFragmentContainerFrameLayout = (FrameLayout) findViewById(R.id.fragmentContainerFrameLayout);
        VacancyDetailsFragment f = VacancyDetailsFragment.newInstance(new ExpoTourDialog.ExpoTourDialogInterface() {
            @Override
            public void setFavorite(boolean favorite) {
                // The in-memory item is updated first, then the rows. Marking a favourite writes a
                // row for the item and, when it has a company, one for that company too. Unmarking
                // deletes only the item row, so a company favourite stays. These rows use the
                // inherited mExposition's id, not mExpositionId.
                FavProgramProvider favProgramProvider = new FavProgramProvider(databaseManager.getDb(), AuxManager.getInstance(VacancyDetailsActivity.this).getDesiredLanguage());
                expoProgramItem.setFavorite(mExposition.getId(), favorite);
                if (favorite) {
                    Company company = expoProgramItem.getCompany();
                    if (company != null) {
                        FavCompProvider favCompProvider = new FavCompProvider(databaseManager.getDb(), AuxManager.getInstance(VacancyDetailsActivity.this).getDesiredLanguage());
                        FavComp favComp = new FavComp(mExposition.getId(), company.getId());
                        favCompProvider.replace(favComp);
                    }
                    FavProgr favProgr = new FavProgr(mExposition.getId(), expoProgramItem.getId());
                    favProgramProvider.replace(favProgr);
                } else {
                    favProgramProvider.deleteByExpoProgramId(mExposition.getId(), expoProgramItem.getId());
                }
            }

            @Override
            public long getCurrentUserId() {
                return VacancyDetailsActivity.this.getCurrentUserId();
            }

            @Override
            public ExpoProgramItem getExpoProgramItem() {
                return expoProgramItem;
            }

            @Override
            public void updateRecyclerView() {
                // A refresh request from the fragment is passed on only as RESULT_OK on this
                // activity's result.
                setResult(RESULT_OK);
            }
        });
        MeetExtActivity.replaceFragment(getSupportFragmentManager(), mFragmentContainerFrameLayout, f, false);

        // Fades the fragment container to full opacity over 300 ms.
        mFragmentContainerFrameLayout.animate().alpha(1.0f).setDuration(300);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity. True is returned for every item, so no selection is passed
        // on to other handlers.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public String getUserGUID() {
        // Without a profile the activity finishes and returns an empty GUID instead of null.
        // getCurrentUserId and getCurrentUsername follow the same pattern with -1 and "".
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
        // Settings and demo mode both come from the inherited mExposition, the same object
        // setFavorite takes its id from.
        return mExposition.getInterfaceSettings(this);
    }

    @Override
    public boolean isDemoMode() {
        return mUserProfile.isDemoMode(mExposition);
    }

    /**
     * The remaining callbacks are empty or return null: this screen keeps no sync flag, visitor
     * filter, search bar or map.
     */
    @Override
    public void setSyncOnResume(boolean value) {

    }

    @Override
    public ArrayList<Directory> getVisitorCategories() {
        return null;
    }

    @Override
    public String getVisitorSearchString() {
        return null;
    }

    @Override
    public void setVisitorSearchString(String search) {

    }

    @Override
    public void onMobAppImageClicked(MobAppImage mobAppImage) {

    }

    @Override
    public void setSearchVisibility(boolean visible) {

    }

    @Override
    public void showMapFragment(boolean visible, long viewPointId) {

    }

    @Override
    public void selectBottomMenuItem(MainMenuItemType item) {

    }
}
