/*
 * Shows the user's expositions in a list split by a tab layout into available ones (tab 0) and
 * past ones, filtered live by the action-bar search text. The rows come from ExpositionProvider
 * queries on the DatabaseManager's database. loadData builds the ExpositionsRecycleViewAdapter on
 * its first call and refreshes it afterwards, and it also sets the empty view and whether the tabs
 * show. Reloads run in ServiceExpodatApi, started with intents that carry a COMMAND_NAME. Progress
 * comes back as broadcasts while the activity is resumed, or is read from shared preferences on
 * resume and on each search change, and setEmptyStubIfNecessary uses it to swap between a progress
 * stub and the list.
 */
package com.evtania.expo;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.evtania.expo.contracts.AppContract;
import com.evtania.expo.dialogs.AddExpoMeetDialog;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.providers.ExpositionProvider;
import com.evtania.expo.service.ServiceExpodatApi;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.util.ArrayList;

public class ExpositionsActivity extends LocalizedActivity {

    /**
     * Bundle key used to save the current query in onSaveInstanceState and read it back in
     * onCreate.
     */
    public static final String SEARCH_TEXT_KEY = "search_text";
    private static final String LOG_TAG = "ExpositionsActivity";

    private SearchView mSearchView;
    MenuItem mSearchItem;
    MenuItem mSupportMenuItem;
    MenuItem mExitMenuItem;
    private View mEmptyView;
    private TextView mEmptyTextView;
    private RecyclerView mExpositionsRecyclerView;
    private ExpositionsRecycleViewAdapter mExpositionsRecycleViewAdapter;
    private DatabaseManager mDatabaseManager;
    /**
     * Last text typed into the search view, or null until the first change or a restore. Its
     * emptiness picks the message shown when no rows match.
     */
    private String mSearchText;
    private ProgressBar mProgressBar;
    private TabLayout mExpositionsTabLayout;
    private BroadcastReceiver mServiceBroadcastReceiver;
    private Button mReloadButton;
    /**
     * Id of the exposition last tapped in the list, or 0 if none has been tapped. It is read when
     * a REFRESH_NEXT_EXPOSITIONS_ONLY command finishes, to check access to that exposition.
     */
    private long mLastClickedExpositionId;
    /**
     * Promocode dialog currently on screen. It is kept so that a new dialog, or onDestroy, can
     * dismiss it first.
     */
    private AlertDialog mAlertDialog;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Customized titles
        if (AppContract.isExpoForum()) {
            setTitle(getResources().getString(R.string.famtrip_activity_expositions_title));
        } else {
            setTitle(getResources().getString(R.string.activity_expositions_title));
        }
        
        // The layout must be set before the findViewById calls below, otherwise they return null.
        setContentView(R.layout.activity_expositions);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // try to retrieve saved search data
        if (savedInstanceState != null) {
            // The restored text is only stored in the field; setEmptyStubIfNecessary uses it to
            // choose between the empty-search and no-expositions messages.
            mSearchText = savedInstanceState.getString(SEARCH_TEXT_KEY, null);
        }
        
        // prepare dependencies
        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());

        // check the intent to see from where we are initialized from. In case it's initialized from
        // starting activity, we must show ad at startup
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra counts as false, so the ad is shown only when the launching intent
            // sets init_from_start to true.
            if (intent.getBooleanExtra("init_from_start", false)) {
                MainActivity.showAd(getApplicationContext(), mDatabaseManager, getSupportFragmentManager(), null);
            }
        }
        @SuppressLint("StaticFieldLeak") ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(),
                AuxManager.getInstance(this).getDesiredLanguage());
        
        // VIEWS
        mExpositionsRecyclerView = findViewById(R.id.expositionsRecyclerView);
        mEmptyView = findViewById(R.id.empty);
        mEmptyTextView = findViewById(R.id.emptyText);
        mProgressBar = findViewById(R.id.progressBar);
        mExpositionsTabLayout = findViewById(R.id.expositionsTabLayout);

        mExpositionsTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Switching tabs swaps the adapter's full list, and the adapter then reapplies the
            // current search query. A new provider is built on each switch, so it reads the
            // desired language at that moment.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                @SuppressLint("StaticFieldLeak") ExpositionProvider expositionProvider =
                        new ExpositionProvider(mDatabaseManager.getDb(),
                        AuxManager.getInstance(ExpositionsActivity.this).getDesiredLanguage());
                // Position 0 is the available list; any other position loads past expositions.
                if (tab.getPosition() == 0) {
                    mExpositionsRecycleViewAdapter.reloadExpositions(expositionProvider.selectAvailableExpositions());
                } else {
                    mExpositionsRecycleViewAdapter.reloadExpositions(expositionProvider.selectPastExpositions());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Nothing
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Nothing
            }
        });
        // BUTTONS
        mReloadButton = findViewById(R.id.reloadButton);
        mReloadButton.setOnClickListener(new View.OnClickListener() {
            // Asks the service for a full reload. An exception from startService is only printed,
            // so nothing visible happens on failure.
            @Override
            public void onClick(View v) {
                try {
                    startService(new Intent(ExpositionsActivity.this, ServiceExpodatApi.class)
                            .putExtra("COMMAND_NAME", "RELOAD_DATA"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // setupRecyclerView creates the adapter through loadData. It must run before the tab is
        // selected, because the tab listener calls reloadExpositions on that adapter.
        setupRecyclerView();
        mExpositionsTabLayout.getTabAt(0).select();
        // EVENT RECEIVERS
        mServiceBroadcastReceiver = new BroadcastReceiver() {
            // Registered only between onResume and onPause. For every broadcast that carries a
            // command it first updates the progress stub, then handles the statuses of the four
            // list commands. Any exception inside is printed and dropped, so a bad broadcast never
            // takes down the activity.
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    @SuppressLint("InlinedApi") String commandName = intent.getStringExtra("COMMAND_NAME");
                    int status = intent.getIntExtra("STATUS", -1);
                    String errorText = intent.getStringExtra("ERROR_TEXT");
                    // A broadcast without a command is ignored before any view changes.
                    if (commandName == null) {
                        return;
                    }
                    // Only STATUS_START and STATUS_RELOAD count as in progress. Any other value,
                    // including -1, restores the list view.
                    setEmptyStubIfNecessary(commandName, status == ServiceExpodatApi.STATUS_START || status == ServiceExpodatApi.STATUS_RELOAD);
                    // Only these four commands get status handling. For any other command, the
                    // stub update above is the only effect.
                    switch (commandName) {
                        case "RELOAD_DATA":
                        case "SYNC_DATA":
                        case "GET_NEXT_EXPOSITIONS":
                        case "REFRESH_NEXT_EXPOSITIONS_ONLY":
                            switch (status) {
                                // STATUS_ERROR shows the service's error text, but only when it is
                                // non-empty.
                                case ServiceExpodatApi.STATUS_ERROR:
                                    if (!TextUtils.isEmpty(errorText)) {
                                        Toast.makeText(ExpositionsActivity.this, errorText, Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                case ServiceExpodatApi.STATUS_FINISH:
                                    // Refreshes the list of the currently selected tab from the
                                    // database, then checks access when the command was
                                    // REFRESH_NEXT_EXPOSITIONS_ONLY.
                                    loadData(true);
                                    if (commandName.equalsIgnoreCase("REFRESH_NEXT_EXPOSITIONS_ONLY")) {
                                        // need to check if user indeed has access, otherwise show the
                                        // alert dialog
                                        try {
                                            @SuppressLint("StaticFieldLeak") ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(),
                                                    AuxManager.getInstance(ExpositionsActivity.this).getDesiredLanguage());
                                            // Looks up the last tapped exposition. An exception
                                            // during the lookup or the check below is printed and
                                            // skipped, so no dialog appears in that case.
                                            Exposition exposition = expositionProvider.select(mLastClickedExpositionId);
                                            // The dialog appears only when the exposition is
                                            // available neither for manager nor for user. Its
                                            // positive button opens SupportActivity, and its
                                            // negative button just closes it.
                                            if (!exposition.isAvailableAsForManager() && !exposition.isAvailableAsForUser()) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(ExpositionsActivity.this);
                                                builder.setMessage(R.string.registration_refresh_failure);
                                                builder.setNegativeButton(R.string.cancel, null);
                                                builder.setPositiveButton(R.string.main_menu_item_support, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent goToSupportActivityIntent = new Intent(ExpositionsActivity.this, SupportActivity.class);
                                                        startActivity(goToSupportActivityIntent);
                                                    }
                                                });
                                                builder.show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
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
     * Dismisses any earlier promocode dialog first, so at most one tracked dialog is open. Of the
     * three callbacks, only the second does anything: it refreshes the list from the database and
     * then asks the service for a full reload.
     */
    private void showActivationDialog() {
        // removing current alert dialog in case it exists
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = AddExpoMeetDialog.showPromocodeDialog(ExpositionsActivity.this, new Runnable() {
            @Override
            public void run() {
                // Nothing
            }
        }, new Runnable() {
            @Override
            public void run() {
                loadData(true);
                reloadData();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Nothing
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A re-delivered intent only refreshes the list. It is not passed to setIntent, so
        // getIntent still returns the first intent.
        loadData(true);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null query is not saved, so a restore leaves mSearchText null.
        if (mSearchText != null) {
            outState.putString(SEARCH_TEXT_KEY, mSearchText);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends the same command as the reload button, here from the promocode dialog's second
     * callback. Unlike the button handler, it does not catch exceptions from startService.
     */
    private void reloadData() {
        // start intent service for full data reload
        startService(new Intent(this, ServiceExpodatApi.class).putExtra("COMMAND_NAME", "RELOAD_DATA"));
    }

    /**
     * mSearchItem, mSearchView and the menu item fields are set only here, so they stay null until
     * the menu is created. Returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_expositions, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) mSearchItem.getActionView();
        // Binds the search view to this activity's searchable configuration from the
        // SearchManager.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setSubmitButtonEnabled(false);
        // Filtering happens on every text change. Submit returns false, which leaves the search
        // view's default submit handling in place.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                mSearchText = s;
                // The adapter filters its current full list. The stub then re-reads the service
                // state from preferences so the empty text can switch to the no-search-results
                // message.
                mExpositionsRecycleViewAdapter.setSearchString(mSearchText);
                setEmptyStubIfNecessary();
                return false;
            }
        });

        menu.findItem(R.id.nav_promocode).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showActivationDialog();
                return true;
            }
        });

        mSupportMenuItem = menu.findItem(R.id.nav_support);

        mExitMenuItem = menu.findItem(R.id.nav_exit);

        mSupportMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent goToSupportActivity = new Intent(ExpositionsActivity.this, SupportActivity.class);
                if (AppContract.isRnMot()) {
                    // When AppContract.isRnMot() is true, the support screen gets a fixed
                    // exposition id of 95; otherwise no id extra is sent.
                    goToSupportActivity.putExtra("expositionId", 95L);
                }
                startActivity(goToSupportActivity);
                return false;
            }
        });

        mExitMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Logout runs only after the user confirms with yes; no just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(ExpositionsActivity.this);
                builder.setTitle(R.string.drawer_item_exit);
                builder.setMessage(R.string.logout_message);
                builder.setNegativeButton(R.string.no, null);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LocalizedActivity.logout(ExpositionsActivity.this);
                    }
                });
                builder.show();
                return false;
            }
        });

        return true;
    }

    /**
     * Sets a vertical list and, once per view, a spacing decoration, then loads data. That load
     * creates the adapter on the first call.
     */
    private void setupRecyclerView() {
        // recycler view setup
        mExpositionsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The count check keeps a second call from adding another decoration to the same view.
        if (mExpositionsRecyclerView.getItemDecorationCount() == 0) {
            mExpositionsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Offsets are pixels converted from dp using the current display metrics: 4 dp
                    // below each item except the last and 8 dp below the last. The first item gets
                    // an 8 dp top gap when AppContract.isCematMode() is true, and none otherwise.
                    // At density 2.0, for example, that is 8 px between rows and 16 px after the
                    // last one.
                    int position = parent.getChildAdapterPosition(view);
                    RecyclerView.Adapter adapter = parent.getAdapter();
                    if (adapter == null) {
                        return;
                    }
                    int itemCount = adapter.getItemCount();
                    int pixelFourDp = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics())).intValue();
                    int pixelEightDp = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
                    if (position == 0) {
                        if (AppContract.isCematMode()) {
                            outRect.top = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
                        } else {
                            outRect.top = 0;
                        }
                    }
                    if (position < itemCount - 1) {
                        outRect.bottom = pixelFourDp;
                    } else {
                        outRect.bottom = pixelEightDp;
                    }
                    outRect.right = 0;
                    outRect.left = 0;
                }
            });
        }
        loadData(true);
    }

    /**
     * Queries the selected tab's list, then either builds the adapter on the first call or, when
     * switchAdapter is true, swaps its data; with false, an existing adapter keeps its old data.
     * It returns before touching any view when the database is missing or closed.
     */
    private void loadData(boolean switchAdapter) {
        if (mDatabaseManager == null
                || mDatabaseManager.getDb() == null
                || !mDatabaseManager.getDb().isOpen()) {
            return;
        }

        String desiredLanguage = AuxManager.getInstance(this).getDesiredLanguage();
        @SuppressLint("StaticFieldLeak") ExpositionProvider localExpoProvider = new ExpositionProvider(mDatabaseManager.getDb(),
                desiredLanguage);
        ArrayList<Exposition> expositions;
        // The tab state is read directly rather than passed in, so every caller gets the list the
        // user is currently viewing.
        if (mExpositionsTabLayout.getTabAt(0).isSelected()) {
            expositions = localExpoProvider.selectAvailableExpositions();
        } else {
            expositions = localExpoProvider.selectPastExpositions();
        }

        if ((mExpositionsRecycleViewAdapter == null)) {
            // if adapter is null
            mExpositionsRecycleViewAdapter = new ExpositionsRecycleViewAdapter(ExpositionsActivity.this, expositions, new ExpositionsRecycleViewAdapter.CallbackListener() {
                @Override
                public void onClick(Exposition exposition) {
                    // Stored for the access check in the broadcast receiver when
                    // REFRESH_NEXT_EXPOSITIONS_ONLY finishes.
                    mLastClickedExpositionId = exposition.getId();
                    Intent goToMainActivityIntent = new Intent(ExpositionsActivity.this, MainActivity.class);
                    goToMainActivityIntent.putExtra("exposition_id", exposition.getId());
                    startActivity(goToMainActivityIntent);
                }
            });
            mExpositionsRecyclerView.setAdapter(mExpositionsRecycleViewAdapter);
        } else if (switchAdapter) {
            // adapter exists, refresh data
            mExpositionsRecycleViewAdapter.reloadExpositions(expositions);
        }

        // The stub call sets the progress bar, list visibility and empty text from the saved
        // service state. The empty view's visibility is then set again from the adapter's filtered
        // count alone, overriding the stub's choice for that view.
        setEmptyStubIfNecessary();
        if (mExpositionsRecycleViewAdapter.getItemCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }

        // Tabs are shown only with at least one past exposition. A count of 0 hides them.
        boolean isTabVisible = localExpoProvider.selectPastExpositionsCount() > 0;
        mExpositionsTabLayout.setVisibility(isTabVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the persisted service state from default shared preferences: the in-progress flag
     * (false when absent) and the last COMMAND_NAME. This covers moments when no broadcast is at
     * hand, such as resume or a search change.
     */
    private void setEmptyStubIfNecessary() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean result = sharedPreferences.getBoolean("ServiceExpodatApi.inProgress", false);
        setEmptyStubIfNecessary(sharedPreferences.getString("COMMAND_NAME", null), result);
    }

    /**
     * While in progress, only the three list-loading commands swap the list for a progress stub
     * and hide search; other commands, such as SYNC_DATA, only hide the reload button. When not in
     * progress, the list and search come back. With zero filtered rows, the empty text then tells
     * a search with no matches apart from having no expositions at all.
     */
    private void setEmptyStubIfNecessary(String commandName, boolean isInProgress) {
        mReloadButton.setVisibility(isInProgress ? View.GONE : View.VISIBLE);
        if (isInProgress) {
            //hide
            switch (commandName) {
                case "RELOAD_DATA":
                case "REFRESH_NEXT_EXPOSITIONS_ONLY":
                case "GET_NEXT_EXPOSITIONS":
                    mProgressBar.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.VISIBLE);
                    mEmptyTextView.setText(R.string.text_empty_ip_progress);
                    mExpositionsRecyclerView.setVisibility(View.GONE);
                    // The search item is null until onCreateOptionsMenu has run, which can happen
                    // after the first stub update.
                    if (mSearchItem != null) {
                        mSearchItem.setVisible(false);
                    }
                    break;
                default:
                    break;
            }
        } else {
            //show
            mProgressBar.setVisibility(View.GONE);
            mExpositionsRecyclerView.setVisibility(View.VISIBLE);
            if (mSearchItem != null) {
                mSearchItem.setVisible(true);
            }
            if (mExpositionsRecycleViewAdapter.getItemCount() == 0) {
                if (!TextUtils.isEmpty(mSearchText)) {
                    mEmptyTextView.setText(R.string.text_empty_search);
                } else {
                    mEmptyTextView.setText(R.string.text_empty_expositions);
                }
                mEmptyView.setVisibility(View.VISIBLE);

            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }

    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and unregistered in onPause, so broadcasts arrive only while
        // the activity is in the foreground, and RECEIVER_NOT_EXPORTED keeps other apps from
        // sending them. The stub update right after catches up on state changes missed while
        // paused.
        ContextCompat.registerReceiver(this, mServiceBroadcastReceiver, new IntentFilter("com.evtania.expo.service.service-expodatapi-backbroadcast"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        setEmptyStubIfNecessary();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removing current alert dialog in case it exists
        if (mAlertDialog != null) {
            // Dismissing the tracked promocode dialog keeps it from outliving the activity's
            // window.
            mAlertDialog.dismiss();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Matches the registration in onResume; every pause must follow a resume, or the receiver
        // would not be registered here.
        unregisterReceiver(mServiceBroadcastReceiver);

        try {
            // An open search is collapsed and emptied on pause, so the activity resumes with no
            // query showing. Any exception from this is only printed.
            if (mSearchView != null && mSearchView.isShown()) {
                mSearchItem.collapseActionView();
                mSearchView.setQuery("", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
