/*
 * Robolectric tests of UserProfileEditorActivity. They cover showing the profile fetched for the
 * signed-in manager, saving edits, refused and incomplete saves, avatar uploads from the gallery
 * and the camera (including across a recreate), and logout. setUp starts StandIn and calls
 * downloadIvan so the spinners have their directories. open() waits for the progress bar to hide
 * before any field is read. Saves are judged from the dialog text that waitForMessage returns and
 * from the profile object in the USERS row StandIn holds for that login.
 */
package com.evtania.expo.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evtania.expo.MainActivity;
import com.evtania.expo.R;
import com.evtania.expo.StandIn;
import com.evtania.expo.StartActivity;
import com.evtania.expo.login.LoginActivity;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.userProfile.UserProfileEditorActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import backendstub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class UserProfileEditorActivityTest {

    private Context mContext;
    /**
     * Its port is used to fetch the uploaded avatar over HTTP and compare bytes.
     */
    private BackendStub mStub;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mStub = StandIn.start();
        // The directories of the spinners come with the download that follows the sign-in.
        StandIn.downloadIvan();
    }

    @Test
    public void theProfileFromTheMainScreenShowsTheStandInsDataAndSavesChanges() throws Exception {
        MainActivity main = StandIn.mainScreen(null);
        // The profile item of the main screen's menu starts the editor, and that intent is
        // replayed through open().
        shadowOf(main).clickMenuItem(R.id.nav_profile);
        UserProfileEditorActivity activity = open(shadowOf(main).getNextStartedActivity());
        // The login field shows the login followed by the manager status in parentheses.
        assertEquals(StandIn.IVAN + " (" + activity.getString(R.string.visitor_status_manager) + ")",
                ((TextView) activity.findViewById(R.id.loginEditText)).getText().toString());
        assertEquals("Petrov", text(activity, R.id.editLastName));
        assertEquals("Stroymash", text(activity, R.id.editCompany));
        assertEquals("Russia", ((Spinner) activity.findViewById(R.id.spinnerCountries)).getSelectedItem());
        assertEquals("Adviser", ((Spinner) activity.findViewById(R.id.spinnerInfluences)).getSelectedItem());
        Switch whatsapp = activity.findViewById(R.id.whatsappSwitch);
        assertFalse(whatsapp.isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.emailSwitch)).isChecked());

        ((EditText) activity.findViewById(R.id.editCompany)).setText("Stroymash Group");
        // Turns the whatsapp switch on; the saved view_contacts lists whatsapp ahead of the
        // contacts already enabled.
        whatsapp.performClick();
        activity.findViewById(R.id.view_submit).performClick();

        assertEquals(activity.getString(R.string.edit_user_ok), waitForMessage(activity));
        JsonObject profile = standInProfile();
        assertEquals("Stroymash Group", profile.get("company").getAsString());
        assertEquals("whatsapp,email,mobile", profile.get("view_contacts").getAsString());
        // influence_id stays 442, so the unchanged influence spinner is saved along with the
        // edits.
        assertEquals(442, profile.get("influence_id").getAsLong());
    }

    @Test
    public void withoutALastNameSavingAsksForTheRequiredFieldsAndSendsNothing() throws Exception {
        UserProfileEditorActivity activity = open();
        ((EditText) activity.findViewById(R.id.editLastName)).setText(" ");
        activity.findViewById(R.id.view_submit).performClick();

        assertEquals(activity.getString(R.string.error_reqfields), waitForMessage(activity));
        assertEquals("Petrov", standInProfile().get("lastname").getAsString());
    }

    @Test
    public void aSaveTheStandInRefusesShowsItsMessage() throws Exception {
        UserProfileEditorActivity activity = open();
        // Signs in again with a different password before saving, so the save is refused; the
        // dialog shows that message and the company stays unchanged.
        StandIn.signIn(StandIn.IVAN, "Petrov-2023", StandIn.IVAN_GUID);
        ((EditText) activity.findViewById(R.id.editCompany)).setText("Stroymash Group");
        activity.findViewById(R.id.view_submit).performClick();

        assertEquals("Not authorized: wrong login or password", waitForMessage(activity));
        assertEquals("Stroymash", standInProfile().get("company").getAsString());
    }

    @Test
    public void anAvatarFromTheGalleryGoesToTheStandIn() throws Exception {
        // Registers a gallery app so the pick intent resolves.
        StandIn.answerWithApp(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        UserProfileEditorActivity activity = open();
        ((EditText) activity.findViewById(R.id.editCompany)).setText("Stroymash Group");

        activity.findViewById(R.id.changeAvatarButton).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second chooser item leads to ACTION_PICK, as the next assertion checks.
        chooser.getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // Waits for both signs that the upload finished: the stub's avatar path is set, and the
        // profile's pending new-avatar path is empty.
        StandIn.await(() -> standInProfile().get("avatar").getAsString().startsWith("/files/avatar_101_")
                && UserProfile.getInstance().getNewAvatarPath().isEmpty());
        String avatar = standInProfile().get("avatar").getAsString();
        assertEquals(avatar, UserProfile.getInstance().getAvatar());
        // Exactly one picture is written locally, and its bytes must match what the stub serves at
        // the avatar path.
        File[] photos = mContext.getExternalFilesDir("Pictures").listFiles();
        assertEquals(1, photos.length);
        try (InputStream in = new URL("http://127.0.0.1:" + mStub.getPort() + avatar).openStream()) {
            assertArrayEquals(Files.readAllBytes(photos[0].toPath()), in.readAllBytes());
        }
        StandIn.idle();
        // The company typed before the pick survives the upload and is not overwritten by a reload
        // of the profile.
        assertEquals("Stroymash Group", text(activity, R.id.editCompany));
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedGoesToTheStandIn() throws Exception {
        StandIn.answerWithApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        ActivityController<UserProfileEditorActivity> screen = Robolectric.buildActivity(UserProfileEditorActivity.class,
                new Intent(mContext, UserProfileEditorActivity.class)).setup();
        StandIn.await(() -> screen.get().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        screen.get().findViewById(R.id.changeAvatarButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        File[] photos = mContext.getExternalFilesDir("Pictures").listFiles();
        Files.write(photos[0].toPath(), new byte[]{1, 2, 3});

        // recreate rebuilds the activity, and the result goes to the new instance with the old
        // request code, so the photo path must survive recreation for the upload to happen.
        screen.recreate();
        screen.get().onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        StandIn.await(() -> standInProfile().get("avatar").getAsString().startsWith("/files/avatar_101_"));
    }

    @Test
    public void logoutLeadsToTheSignInScreen() throws Exception {
        UserProfileEditorActivity activity = open();
        activity.findViewById(R.id.logoutButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idle();

        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("https://stroyexpo.example/visit", signIn.getStringExtra(LoginActivity.REGISTRATION_DOP_LINK));
        assertTrue(activity.isFinishing());
        // A fresh StartActivity now goes straight to sign-in, which shows the stored sign-in was
        // cleared.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the editor and waits until it shows the profile fetched from the stand-in. */
    private UserProfileEditorActivity open() throws Exception {
        return open(new Intent(mContext, UserProfileEditorActivity.class));
    }

    private UserProfileEditorActivity open(Intent intent) throws Exception {
        final UserProfileEditorActivity activity = Robolectric.buildActivity(UserProfileEditorActivity.class, intent).setup().get();
        // The progress bar hides once the profile has loaded, so fields read after this hold
        // fetched values.
        StandIn.await(() -> activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return activity;
    }

    /** The text of the message dialog once it shows (not the progress dialog). */
    private String waitForMessage(final UserProfileEditorActivity activity) throws Exception {
        // The same dialog type first shows progress, so the wait needs a showing MaterialDialog
        // whose text differs from the progress message.
        final String progress = activity.getString(R.string.singin_process_message);
        StandIn.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof MaterialDialog && dialog.isShowing()
                    && !progress.contentEquals(((MaterialDialog) dialog).getContentView().getText());
        });
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private JsonObject standInProfile() {
        // The profile is the object nested under "profile" in the USERS row whose login is that
        // user's.
        return StandIn.standInRow("USERS", "login", StandIn.IVAN).getAsJsonObject("profile");
    }
}
