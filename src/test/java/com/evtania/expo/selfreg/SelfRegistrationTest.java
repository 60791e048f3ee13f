/*
 * Drives SelfRegistrationActivity through its RecyclerView form against the backend stub, checking
 * what a registration sends and when it is refused. Rows sit at fixed positions: 0 is the avatar
 * row, 1 to 3 the purpose, interest and staffcount questions, and 4 the register button. The row
 * helper scrolls a position into view and lays the list out so its view holder exists. Choices are
 * made in AlertDialogs read through ShadowDialog. setAvatar, answerRequired and message factor out
 * the avatar upload, the required answers and reading a dialog's text. setUp clears the stored
 * user profile before signing in, so each test starts from an empty profile.
 */
package com.evtania.expo.selfreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.evtania.expo.MainActivity;
import com.evtania.expo.R;
import com.evtania.expo.SelfRegistrationActivity;
import com.evtania.expo.StandIn;
import com.evtania.expo.providers.CodeUserProfile;
import com.evtania.expo.providers.CodeUserProfileProvider;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.userProfile.UserProfileManager;
import com.evtania.expo.utils.DatabaseManager;
import com.google.gson.JsonArray;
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

import backendstub.BackendStub;

/**
 * Issue 12: self-registration for an exposition, against the stand-in. Ivan's visitor code at
 * Stroyexpo (1002) is 210020000101, check digit 7. Its questions: purpose (text, required),
 * interest (multiple choice, directory 301) and staffcount (single choice, directory 430, required).
 */
@RunWith(RobolectricTestRunner.class)
public class SelfRegistrationTest {

    /**
     * The visitor code with its check digit appended, then a dash and the exposition id 1002.
     */
    private static final String CART_KEY = "2100200001017-1002";

    private Context mContext;
    private BackendStub mStub;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        new UserProfileManager(mContext).clear();
        mStub = StandIn.startAsIvan();
    }

    @Test
    public void theAnswersAndTheAvatarRegisterTheVisitorAndStoreHisCard() throws Exception {
        // Opening the self-registration entry on the main screen must start the form with the full
        // cart key.
        MainActivity main = StandIn.mainScreen("Self-registration");
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(CART_KEY, start.getStringExtra(SelfRegistrationActivity.CARTKEY_FULL_BUNDLE_KEY));
        SelfRegistrationActivity activity = Robolectric.buildActivity(SelfRegistrationActivity.class, start).setup().get();

        ((EditText) row(activity, 1).findViewById(R.id.selfRegOtherEditText)).setText("Buying machinery");
        // Interest is multiple choice: the item click only ticks an entry, and the positive button
        // confirms the selection.
        row(activity, 2).findViewById(R.id.selfRegAnswerTextView).performClick();
        AlertDialog interests = (AlertDialog) ShadowDialog.getLatestDialog();
        interests.getListView().performItemClick(null, 0, 0);
        interests.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Staffcount is single choice, so an item click in its dialog sets the answer without any
        // confirm button.
        row(activity, 3).findViewById(R.id.selfRegAnswerTextView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("51-250", ((TextView) row(activity, 3).findViewById(R.id.selfRegAnswerTextView)).getText().toString());
        assertEquals("Machinery", ((TextView) row(activity, 2).findViewById(R.id.selfRegAnswerTextView)).getText().toString());

        // The avatar must be uploaded before registering, or the register button asks for a photo
        // instead.
        setAvatar(activity);
        row(activity, 4).findViewById(R.id.selfRegRegisterButton).performClick();
        // Registration finishes asynchronously; the activity closes only after the backend accepts
        // it, so the test waits for that.
        StandIn.await(activity::isFinishing);

        JsonArray carts = mStub.getData().getAsJsonArray("CARTS");
        // Exactly one cart row exists, so the registration was sent once.
        assertEquals(1, carts.size());
        JsonObject cart = carts.get(0).getAsJsonObject();
        assertEquals(CART_KEY, cart.get("cartkey").getAsString());
        assertEquals("Buying machinery", cart.get("purpose").getAsString());
        // The multiple-choice answer goes out as one directory id: 302 for the first interest
        // item, and 432 for the second staffcount item below.
        assertEquals("302", cart.get("interest").getAsString());
        assertEquals("432", cart.get("staffcount").getAsString());
        assertEquals("1002", cart.get("expo_id").getAsString());
        // The card is read from the user's own database by cart key and exposition id, so
        // registering must have stored it there.
        CodeUserProfile card = new CodeUserProfileProvider(
                DatabaseManager.getInstance(mContext, StandIn.IVAN_GUID).getDb(), "en").select(CART_KEY, 1002);
        assertEquals("Ivan Sergeevich Petrov", card.getFullName());
        assertEquals(321, card.getVisitorStatusId());
    }

    @Test
    public void anUnansweredRequiredQuestionIsMarkedAndNothingIsSent() throws Exception {
        SelfRegistrationActivity activity = open();
        // Only staffcount is answered; purpose, also required, stays empty.
        row(activity, 3).findViewById(R.id.selfRegAnswerTextView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        row(activity, 4).findViewById(R.id.selfRegRegisterButton).performClick();

        assertEquals(activity.getString(R.string.fill_in_all_required_fields), message());
        // The unanswered question's title turns red.
        assertEquals(Color.RED, ((TextView) row(activity, 1).findViewById(R.id.selfRegQuestionTitleTextView)).getCurrentTextColor());
        // The short pause gives any background send time to reach the stub before CARTS is
        // checked.
        Thread.sleep(200);
        // CARTS may not exist at all, so has() guards the array read.
        assertFalse(mStub.getData().has("CARTS") && mStub.getData().getAsJsonArray("CARTS").size() > 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutAnAvatarRegisteringAsksForAPhoto() throws Exception {
        SelfRegistrationActivity activity = open();
        // All required questions are answered, so the missing avatar is the only check left to
        // fail.
        answerRequired(activity);
        row(activity, 4).findViewById(R.id.selfRegRegisterButton).performClick();
        assertEquals(activity.getString(R.string.viptext_add_photo), message());
    }

    @Test
    public void aRegistrationTheStandInRefusesShowsItsMessage() throws Exception {
        SelfRegistrationActivity activity = open();
        answerRequired(activity);
        setAvatar(activity);
        // Signing in again with another password makes the backend refuse the registration with
        // its not-authorized text.
        StandIn.signIn(StandIn.IVAN, "Petrov-2023", StandIn.IVAN_GUID);
        row(activity, 4).findViewById(R.id.selfRegRegisterButton).performClick();

        // The refusal arrives asynchronously, so the dialog text is polled; the screen must stay
        // open afterwards.
        StandIn.await(() -> "Not authorized: wrong login or password".equals(message()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedGoesToTheCropper() throws Exception {
        StandIn.answerWithApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        ActivityController<SelfRegistrationActivity> screen = controller();
        // Choice 0 of the avatar dialog is the camera; setAvatar uses choice 1, the gallery.
        row(screen.get(), 0).findViewById(R.id.selfRegChangeAvatarButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();

        // The camera result lands on the recreated instance, which must still recognise the
        // request code and hand the photo to the cropper.
        screen.recreate();
        screen.get().onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
    }

    private SelfRegistrationActivity open() {
        return controller().get();
    }

    private ActivityController<SelfRegistrationActivity> controller() {
        // The form is opened directly with exposition 1002 and the full cart key, skipping the
        // main screen.
        return Robolectric.buildActivity(SelfRegistrationActivity.class, new Intent(mContext, SelfRegistrationActivity.class)
                .putExtra(SelfRegistrationActivity.EXPOSITION_ID_BUNDLE_KEY, 1002L)
                .putExtra(SelfRegistrationActivity.CARTKEY_FULL_BUNDLE_KEY, CART_KEY)).setup();
    }

    private void answerRequired(SelfRegistrationActivity activity) {
        ((EditText) row(activity, 1).findViewById(R.id.selfRegOtherEditText)).setText("Buying machinery");
        row(activity, 3).findViewById(R.id.selfRegAnswerTextView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    /** Gallery, then the cropper's result, then the upload to the stand-in. */
    private void setAvatar(SelfRegistrationActivity activity) throws Exception {
        StandIn.answerWithApp(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));

        row(activity, 0).findViewById(R.id.selfRegChangeAvatarButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picked image is only a content URI; the activity passes it on to the cropper rather
        // than uploading it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        Uri cropped = Uri.parse("content://com.evtania.expo.cropper.fileprovider/cropped.jpg");
        // The crop result carries the cropped URI; its other fields are empty or zero.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(cropped, cropped, null, new float[0], new Rect(), 0, new Rect(), 1)));

        // The upload completes asynchronously; it is done once the profile avatar holds a server
        // path for user 101.
        StandIn.await(() -> UserProfile.getInstance().getAvatar() != null
                && UserProfile.getInstance().getAvatar().startsWith("/files/avatar_101_"));
        // After the upload, the pending local avatar path is emptied.
        assertTrue(UserProfile.getInstance().getNewAvatarPath().isEmpty());
    }

    /** The row at the position, scrolled into view. */
    private static View row(SelfRegistrationActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.selfRegistrationRecyclerView);
        // The list scrolls first and is then measured and laid out at a fixed size, because
        // RecyclerView creates a view holder only for a position it has laid out.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Returns null for a position still off screen, which fails the caller with
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String message() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A missing or dismissed latest dialog gives null, so a dialog that has already closed is
        // never read.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
