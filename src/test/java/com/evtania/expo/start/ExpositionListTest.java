/*
 * Exercises the exposition list screen under Robolectric: it starts empty, fills from a reload,
 * filters by search, keeps its rows when the backend cannot be reached, takes promo codes from the
 * toolbar menu and reacts to a refresh broadcast. A tap on reload only queues a service Intent;
 * runStartedService takes that Intent, checks it is a RELOAD_DATA command and runs
 * ServiceExpodatApi with it, so every reload here needs that call before results can appear.
 * Results are polled with StandIn.await because the service's work finishes off the test thread.
 */
package com.evtania.expo.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.ExpositionsActivity;
import com.evtania.expo.R;
import com.evtania.expo.StandIn;
import com.evtania.expo.service.ServiceExpodatApi;
import com.evtania.expo.utils.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The exposition list: empty state, reload through the sync service, search, and the error state. */
@RunWith(RobolectricTestRunner.class)
public class ExpositionListTest {

    @Test
    public void reloadFillsTheListAndSearchAndErrorsShowTheirStates() throws Exception {
        StandIn.start();
        StandIn.signIn(StandIn.IVAN, StandIn.IVAN_PASSWORD, StandIn.IVAN_GUID);
        ExpositionsActivity list = Robolectric.buildActivity(ExpositionsActivity.class).setup().get();
        RecyclerView cards = list.findViewById(R.id.expositionsRecyclerView);
        TextView empty = list.findViewById(R.id.emptyText);
        // Before any sync the adapter is empty and the empty text shows the no-expositions string.
        assertEquals(0, cards.getAdapter().getItemCount());
        assertEquals(list.getString(R.string.text_empty_expositions), empty.getText().toString());

        list.findViewById(R.id.reloadButton).performClick();
        runStartedService(list);
        // The backend data for this user gives two cards, which is also the unfiltered count
        // expected after search is cleared.
        StandIn.await(() -> cards.getAdapter().getItemCount() == 2);

        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // A query that matches nothing empties the adapter and switches the empty text to the
        // search string; an empty query brings both rows back.
        search.setQuery("no such fair", false);
        assertEquals(0, cards.getAdapter().getItemCount());
        assertEquals(list.getString(R.string.text_empty_search), empty.getText().toString());
        search.setQuery("", false);
        assertEquals(2, cards.getAdapter().getItemCount());

        // No backend answers there.
        PreferenceManager.getDefaultSharedPreferences(list).edit().putString("api_host", "http://127.0.0.1:9").commit();
        list.findViewById(R.id.reloadButton).performClick();
        runStartedService(list);
        // A failed sync shows up as a toast; afterwards the reload button stays visible and the
        // two rows loaded earlier remain.
        StandIn.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.reloadButton).getVisibility());
        assertEquals(2, cards.getAdapter().getItemCount());
    }

    @Test
    public void aPromoCodeFromTheMenuIsRefusedOrOpensItsExposition() throws Exception {
        StandIn.start();
        StandIn.signIn("anna.smirnova@expo.example", "Smirnova-2024", "7d0c5a4e-2b1f-4c3a-9e8d-102000000102");
        ExpositionsActivity list = Robolectric.buildActivity(ExpositionsActivity.class).setup().get();
        Menu menu = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();

        // Opens the promo-code prompt, which StandIn.enter fills and confirms.
        menu.performIdentifierAction(R.id.nav_promocode, 0);
        Dialog prompt = ShadowDialog.getLatestDialog();
        StandIn.enter(prompt, "NO-SUCH-CODE");
        // The refusal arrives as a new dialog, so wait until the latest dialog is no longer the
        // prompt before reading its message.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != prompt);
        assertEquals("Unknown promo code NO-SUCH-CODE",
                StandIn.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        menu.performIdentifierAction(R.id.nav_promocode, 0);
        StandIn.enter(ShadowDialog.getLatestDialog(), "MEDTECH-FREE");
        // An accepted code queues a sync service rather than opening a screen, so wait for that
        // Intent, run it, and expect two expositions afterwards.
        StandIn.await(() -> shadowOf(list).peekNextStartedService() != null);
        runStartedService(list);
        RecyclerView cards = list.findViewById(R.id.expositionsRecyclerView);
        StandIn.await(() -> cards.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aRefreshAfterATapOffersSupportWhenThatExpositionIsNoLongerOpen() throws Exception {
        StandIn.startAsIvan();
        ExpositionsActivity list = Robolectric.buildActivity(ExpositionsActivity.class).setup().get();
        RecyclerView cards = list.findViewById(R.id.expositionsRecyclerView);
        StandIn.row(cards, 0).performClick();
        // -1 is returned only when the started Intent has no exposition_id extra.
        long tapped = shadowOf(list).getNextStartedActivity().getLongExtra("exposition_id", -1);

        // Setting both is_visitor and manager_comp_id to 0 for the tapped exposition in the local
        // database leaves the user with no role in it.
        ContentValues noAccess = new ContentValues();
        noAccess.put("is_visitor", 0);
        noAccess.put("manager_comp_id", 0);
        DatabaseManager.getInstance(list, StandIn.IVAN_GUID).getDb().update("Expositions", noAccess, "_id = ?", new String[]{String.valueOf(tapped)});
        // Reports a finished refresh of upcoming expositions with status 200; the activity should
        // then find the tapped exposition closed and show the registration refresh failure dialog.
        ServiceExpodatApi.sendStatusBroadcast(list, ServiceExpodatApi.REFRESH_NEXT_EXPOSITIONS_ONLY, 200);
        StandIn.idle();
        assertEquals(list.getString(R.string.registration_refresh_failure),
                StandIn.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    /**
     * Takes the next queued service Intent, which removes it from the queue, and asserts its
     * command name, throwing a NullPointerException if none was queued; it then creates the
     * service and runs one start with flags 0 and start id 1.
     */
    private static void runStartedService(ExpositionsActivity list) {
        Intent command = shadowOf(list).getNextStartedService();
        assertEquals("RELOAD_DATA", command.getStringExtra("COMMAND_NAME"));
        Robolectric.buildService(ServiceExpodatApi.class, command).create().startCommand(0, 1);
    }
}
