package com.evtania.expo;

import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.evtania.expo.menu.MainMenuItemType;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.utils.DatabaseManager;

/**
 * A screen of one exposition with the exposition's bottom bar. A tap on another section of the
 * bar opens MainActivity at that section (the item's intent).
 */
public class BottomNavBarActivity extends LocalizedActivity
        implements NavigationBarView.OnItemSelectedListener, NavigationBarView.OnItemReselectedListener {

    protected Exposition mExposition;
    private MainMenuItemType mCurrentItemType;

    /**
     * Keeps the exposition in mExposition and fills the bar from its interface settings, with
     * the current section checked. The section's index is that of the current item type.
     */
    public void setupBottomNavBar(Exposition exposition, DatabaseManager databaseManager,
                                  BottomNavigationView bottomNavigationView, View fab,
                                  Integer selectedIndex, MainMenuItemType current) {
        mExposition = exposition;
        mCurrentItemType = current;
        MainActivity.setupBottomNavigationItems(fab, exposition, databaseManager, this,
                bottomNavigationView, this, this, current);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (MainMenuItemType.values()[item.getItemId()] != mCurrentItemType) {
            startActivity(item.getIntent());
        }
        return false;
    }

    /**
     * The bar checks its first item when the current section has none, so a tap on the checked
     * item is handled like any other.
     */
    @Override
    public void onNavigationItemReselected(@NonNull MenuItem item) {
        onNavigationItemSelected(item);
    }
}
