/*
 * Drives the password-reset, registration, help and login screens under Robolectric and checks
 * their effects in the JSON data of the BackendStub that StandIn.start() returns before each test.
 * Clicks start work that finishes off the test thread, so each check polls with StandIn.await
 * until the stub's USERS or FAQ data, or the view tree, shows the result. The user helper finds a
 * record in USERS by login, and texts gathers the text shown in the FAQ container so that a
 * backend question can be searched for.
 */
package com.evtania.expo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtania.expo.HelpActivity;
import com.evtania.expo.R;
import com.evtania.expo.StandIn;
import com.evtania.expo.login.LoginActivity;
import com.evtania.expo.login.PasswordResetActivity;
import com.evtania.expo.login.RegistrationActivity;
import com.evtania.expo.utils.AuxManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backendstub.BackendStub;

/** Forgot password, registration, help and the interface language, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The stub whose getData() holds the USERS and FAQ arrays; setUp replaces it before every
     * test, so no test sees another's changes.
     */
    private BackendStub mStub;

    @Before
    public void setUp() throws Exception {
        mStub = StandIn.start();
    }

    @Test
    public void passwordResetAndRegistrationReachTheBackend() throws Exception {
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.emailEditText)).setText(StandIn.IVAN);
        reset.findViewById(R.id.submitButton).performClick();
        // The reset request completes asynchronously, so poll until IVAN's record carries a
        // reset_requested key; the null check comes first so has is never called on a missing
        // record.
        StandIn.await(() -> user(StandIn.IVAN) != null && user(StandIn.IVAN).has("reset_requested"));

        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        registration.findViewById(R.id.submitButton).performClick();
        // Submitting the empty form only shows a dialog; the fields are filled after that and
        // submitted again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) registration.findViewById(R.id.emailEditText)).setText("new.user@expo.example");
        ((EditText) registration.findViewById(R.id.lastNameEditText)).setText("Orlov");
        ((EditText) registration.findViewById(R.id.firstNameEditText)).setText("Oleg");
        registration.findViewById(R.id.submitButton).performClick();
        StandIn.await(() -> user("new.user@expo.example") != null);
        // A login that was never registered has no USERS entry, so user returns null for it.
        assertEquals(null, user("nobody@expo.example"));
    }

    @Test
    public void helpShowsTheBackendQuestions() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        LinearLayout faq = help.findViewById(R.id.faqContainer);
        // FAQ rows are added only after the backend answers, so wait for the first child before
        // reading any text.
        StandIn.await(() -> faq.getChildCount() > 0);
        // The expected text is the English title of the first FAQ entry in the stub data.
        String question = mStub.getData().getAsJsonArray("FAQ").get(0).getAsJsonObject().get("title_en").getAsString();
        assertTrue(texts(faq).contains(question));
    }

    @Test
    public void languageSpinnerBringsTheScreensBackInThatLanguage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner spinner = login.findViewById(R.id.languageSpinner);
        // Index of Russian in the supported-locale list, which the test then uses as the spinner
        // position.
        int ru = AuxManager.getInstance(login).getSupportedLocales().indexOf(new java.util.Locale("ru"));
        spinner.setSelection(ru);
        // Calling the listener directly, with the index as both position and id, applies the
        // choice without relying on the spinner to dispatch it.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, ru, ru);
        // Runs whatever the selection posted to the main looper before the stored language is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals("ru", AuxManager.getInstance(login).getDesiredLanguage().toLowerCase());
        // A newly built LoginActivity must come up with ru as its first configured locale, showing
        // that the choice outlasts the screen it was made on.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("ru", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /**
     * Linear scan of USERS comparing login exactly; returns the first match, or null when nothing
     * matches or the array is empty.
     */
    private JsonObject user(String login) {
        for (JsonElement e : mStub.getData().getAsJsonArray("USERS")) {
            if (login.equals(e.getAsJsonObject().get("login").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Joins, one per line, the text of TextViews that are direct children or grandchildren of the
     * container; deeper views are not visited. A contains check on the result then finds a
     * question wherever it sits in that range.
     */
    private static String texts(LinearLayout container) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            android.view.View child = container.getChildAt(i);
            if (child instanceof TextView) {
                all.append(((TextView) child).getText()).append('\n');
            } else if (child instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) child;
                for (int j = 0; j < group.getChildCount(); j++) {
                    if (group.getChildAt(j) instanceof TextView) {
                        all.append(((TextView) group.getChildAt(j)).getText()).append('\n');
                    }
                }
            }
        }
        return all.toString();
    }
}
