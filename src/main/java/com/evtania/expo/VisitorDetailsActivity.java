/*
 * Shows one visitor's details. onCreate reads a user id from the intent, looks up the matching
 * Visitor in the current user's database, and titles the toolbar with the visitor's full name. It
 * then places VisitorDetailsFragment for that visitor. The toolbar body, its navigation icon and
 * the home menu item all close the screen, and the overridden finish adds a fade-out animation to
 * every exit. The MainFragmentInterface methods return fixed values or do nothing, apart from the
 * GUID and user-id getters, which read the inherited profile.
 */
package com.evtania.expo;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.evtania.expo.fragments.ExpositionFragment;
import com.evtania.expo.fragments.VisitorDetailsFragment;
import com.evtania.expo.menu.InterfaceSettings;
import com.evtania.expo.menu.MainMenuItemType;
import com.evtania.expo.providers.Directory;
import com.evtania.expo.providers.MobAppImage;
import com.evtania.expo.providers.Visitor;
import com.evtania.expo.providers.VisitorProvider;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.util.ArrayList;

public class VisitorDetailsActivity extends LocalizedActivity implements ExpositionFragment.MainFragmentInterface {

    private static final String LOG_TAG = VisitorDetailsActivity.class.getSimpleName();

    /**
     * Used as the intent extra key for the visitor's user id; a missing extra gives -1.
     */
    public static final String USER_ID_JSON_KEY = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Tapping the toolbar body goes back, while the navigation icon, shown as Up below,
        // finishes directly.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisitorDetailsActivity.this.onBackPressed();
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

        // Lets AppCompat inflate vector drawables from resources on platform versions without
        // native vector support.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        long userId = -1;
        if (getIntent() != null) {
            userId = getIntent().getLongExtra(USER_ID_JSON_KEY, -1);
        }

        DatabaseManager databaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        // The lookup is by user id, but the fragment receives visitor.getId(), the visitor
        // record's own id.
        final Visitor visitor = new VisitorProvider(databaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage()).selectByUserId(userId);
        // With no matching visitor onCreate stops here, so the activity stays open with no title
        // and no fragment.
        if (visitor == null) {
            return;
        }

        // Any exception while setting the titles or placing the fragment is printed and swallowed,
        // which can leave the screen partly built.
        try {
            getSupportActionBar().setTitle(visitor.getFullName());
            toolbar.setTitle(visitor.getFullName());

            // Fragment
            FrameLayout fragmentFrameLayout = (FrameLayout) findViewById(R.id.fragmentContainerFrameLayout);
            MeetExtActivity.replaceFragment(getSupportFragmentManager(), fragmentFrameLayout, VisitorDetailsFragment.newInstance(visitor.getId()), false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates menu_back into the action bar; selections are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so that every close path, including the profile checks below,
        // gets the fade-out.
        MeetExtActivity.setFadeOutAnimation(this);
    }

    @Override
    public String getUserGUID() {
        // A missing profile finishes the screen and returns "" or -1 rather than null.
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

    /**
     * The rest of the interface is stubbed: no username, settings, demo mode, categories, search,
     * images or map on this screen.
     */
    @Override
    public String getCurrentUsername() {
        return null;
    }

    @Override
    public InterfaceSettings getInterfaceSettings() {
        return null;
    }

    @Override
    public boolean isDemoMode() {
        return false;
    }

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
