/*
 * Runs the sign-in flow as a user would under Robolectric: the empty-field and rejected-password
 * messages, a sign-in that leads to the exposition list and then to an exposition's main screen,
 * the direct jump for a user with one exposition, demo sign-in and a logout ordered by the server.
 * type fills both fields and submits, awaitNextStarted polls for the next started activity Intent
 * while discarding sync service Intents, and shownMessage reads the content of the latest
 * MaterialDialog. Each test starts from a fresh StandIn.start() in setUp.
 */
package com.evtania.expo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evtania.expo.ExpositionsActivity;
import com.evtania.expo.MainActivity;
import com.evtania.expo.R;
import com.evtania.expo.StandIn;
import com.evtania.expo.login.LoginActivity;
import com.evtania.expo.service.ServiceExpodatApi;
import com.evtania.expo.userProfile.UserProfile;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in, the exposition list and the main screen, run as a user would against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void emptyFieldAndWrongPasswordShowTheirMessages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.view_submit).performClick();
        // With both fields empty the all-fields error appears at once, with no network round trip.
        assertEquals(login.getString(R.string.error_allfields), shownMessage());

        type(login, StandIn.IVAN, "wrong");
        // The rejection arrives asynchronously and replaces the earlier message, so wait for the
        // dialog text to change before asserting it.
        StandIn.await(() -> !login.getString(R.string.error_allfields).equals(shownMessage()));
        assertEquals("Wrong login or password", shownMessage());
    }

    @Test
    public void goodSignInDownloadsAndOpensTheListThenAnExposition() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, StandIn.IVAN, StandIn.IVAN_PASSWORD);
        // Sign-in downloads data before navigating; the first non-service Intent started must be
        // the exposition list.
        Intent next = awaitNextStarted(login);
        assertEquals(ExpositionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StandIn.IVAN_GUID, UserProfile.getInstance().getUserGuid());
        // The profile must now hold IVAN's guid and the id 101 that came with the sign-in.
        assertEquals(101L, UserProfile.getInstance().getId());

        ExpositionsActivity list = Robolectric.buildActivity(ExpositionsActivity.class, next).setup().get();
        androidx.recyclerview.widget.RecyclerView cards = list.findViewById(R.id.expositionsRecyclerView);
        StandIn.await(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2);
        // RecyclerView has no child views until it is measured and laid out, so a fixed 1000 by
        // 3000 layout is forced before the first card is clicked.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 3000);
        cards.getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // Tapping a card may start other activities first; drain the queue until the MainActivity
        // Intent appears, ending with null if it never does.
        while (open != null && !MainActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(list).getNextStartedActivity();
        }
        assertNotNull(open);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        BottomNavigationView bar = main.findViewById(R.id.bottomNavigationView);
        // The main screen counts as open when its bottom navigation has at least one item.
        assertTrue(bar.getMenu().size() > 0);
    }

    @Test
    public void userWithOneExpositionGoesStraightToIt() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "anna.smirnova@expo.example", "Smirnova-2024");
        Intent next = awaitNextStarted(login);
        // With a single exposition the list is skipped and MainActivity opens with that
        // exposition's id, 1002.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1002L, next.getLongExtra("exposition_id", -1));
    }

    @Test
    public void demoSignIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.demoModeButton).performClick();
        awaitNextStarted(login);
        // The demo button signs in with no typed credentials, as the demo login.
        assertEquals("demo@expo.example", UserProfile.getInstance().getLogin());
    }

    @Test
    public void serverLogoutReturnsToSignInWithTheReason() throws Exception {
        StandIn.signIn(StandIn.IVAN, StandIn.IVAN_PASSWORD, StandIn.IVAN_GUID);
        ActivityController<ExpositionsActivity> list = Robolectric.buildActivity(ExpositionsActivity.class).setup();
        // A SYNC_DATA status of -77 with a reason text makes the list end the session and finish.
        ServiceExpodatApi.sendStatusBroadcast(list.get(), "SYNC_DATA", -77, "Session closed");
        StandIn.await(() -> list.get().isFinishing());
        Intent signIn = null;
        // Drains the started activities and keeps only the last, which must be the sign-in screen.
        for (Intent i = shadowOf(list.get()).getNextStartedActivity(); i != null; i = shadowOf(list.get()).getNextStartedActivity()) {
            signIn = i;
        }
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        // After logout the stored login is either null or empty; both are turned into an empty
        // string for the comparison.
        assertEquals("", UserProfile.getInstance().getLogin() == null ? "" : UserProfile.getInstance().getLogin());

        // Building LoginActivity from that Intent must show the reason text that came with the
        // broadcast.
        Robolectric.buildActivity(LoginActivity.class, signIn).setup();
        assertEquals("Session closed", shownMessage());
    }

    private static void type(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.view_username)).setText(user);
        ((EditText) login.findViewById(R.id.view_password)).setText(password);
        login.findViewById(R.id.view_submit).performClick();
    }

    /**
     * The one-element array lets the lambda keep the polled Intent for return; each poll takes an
     * Intent off the queue, so sync service Intents are dropped and polling goes on.
     */
    private static Intent awaitNextStarted(LoginActivity login) throws InterruptedException {
        Intent[] next = new Intent[1];
        StandIn.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                && !next[0].getComponent().getClassName().endsWith("ServiceExpodatApi"));
        return next[0];
    }

    private static String shownMessage() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Null when no dialog exists or the latest one is dismissed, otherwise its content text;
        // the cast assumes the latest dialog is a MaterialDialog.
        return dialog == null || !dialog.isShowing() ? null : dialog.getContentView().getText().toString();
    }
}
