package com.evtania.expo.meetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.MainActivity;
import com.evtania.expo.MeetExtActivity;
import com.evtania.expo.MeetsActivity;
import com.evtania.expo.R;
import com.evtania.expo.StandIn;
import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;
import com.evtania.expo.menu.MainMenuItemType;
import com.evtania.expo.service.ServiceExpodatApi;
import com.evtania.expo.service.SyncDataProcessor;
import com.evtania.expo.userProfile.UserProfileManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backendstub.BackendStub;

/**
 * Issue 10: Ivan, the manager of Stroymash (501) at Stroyexpo (1002), and his meetings with Anna
 * (1701, two messages) and the demo visitor (1702), against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

    private Context mContext;
    private BackendStub mStub;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mStub = StandIn.start();
        StandIn.signIn(StandIn.IVAN, StandIn.IVAN_PASSWORD, StandIn.IVAN_GUID);
        // The sign-in also fetches the user's profile, with his id.
        BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
        communicator.initialize(mContext);
        communicator.getUserProfile(StandIn.IVAN);
        new UserProfileManager(mContext).save();
        new SyncDataProcessor().processCommand(mContext, new Intent().putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.SYNC_DATA));
    }

    @Test
    public void theContactsListTheMeetingsAndATapOpensOneWithItsCardAndFeed() {
        MeetsActivity meets = meets();
        RecyclerView list = meets.findViewById(R.id.meetsRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Visitor Demo", text(row(list, 0), R.id.visitorName));
        assertEquals("MedLine", text(row(list, 1), R.id.visitorCompany));

        row(list, 1).performClick();
        MeetExtActivity meet = open(meets);
        RecyclerView feed = meet.findViewById(R.id.meetExtRecyclerView);
        assertEquals("Anna Olegovna Smirnova", text(row(feed, 0), R.id.visitorNameTextView));
        assertEquals("Discussed delivery terms", text(row(feed, 1), R.id.email_text_view));
        assertEquals("Send the price list", text(row(feed, 2), R.id.email_text_view));
    }

    @Test
    public void aBadgeCodeMakesAMeetingThatOpensWithThePersonsCard() throws Exception {
        MeetsActivity meets = meets();
        meets.findViewById(R.id.fabImageButton).performClick();
        enter(ShadowDialog.getLatestDialog(), "2100200001024");

        StandIn.await(() -> shadowOf(meets).peekNextStartedActivity() != null);
        assertEquals(3, mStub.getData().getAsJsonArray("MANAGER_MEETS").size());
        assertEquals("2100200001024-1002", row("MANAGER_MEETS", "id", 1703).get("cart_guid").getAsString());
        MeetExtActivity meet = open(meets);
        RecyclerView feed = meet.findViewById(R.id.meetExtRecyclerView);
        StandIn.await(() -> text(row(feed, 0), R.id.visitorNameTextView).contains("Smirnova"));
        assertEquals("MedLine", text(row(feed, 0), R.id.companyTextView));
        assertTrue(meet.getSupportFragmentManager().findFragmentByTag("cart_details_dialog") != null);
    }

    @Test
    public void anUnknownBadgeCodeShowsTheStandInsRefusal() throws Exception {
        MeetsActivity meets = meets();
        meets.findViewById(R.id.fabImageButton).performClick();
        enter(ShadowDialog.getLatestDialog(), "9999");

        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No visitor with code 9999-1002", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(meets).getNextStartedActivity());
        assertEquals(2, mStub.getData().getAsJsonArray("MANAGER_MEETS").size());
    }

    @Test
    public void aMessageAPhotoAStatusAndAParticipantJoinTheMeetingAndReachTheStandIn() throws Exception {
        MeetExtActivity meet = anna();
        RecyclerView feed = meet.findViewById(R.id.meetExtRecyclerView);
        meet.findViewById(R.id.mainFloatingActionButton).performClick();
        enter(ShadowDialog.getLatestDialog(), "Call back on Monday");
        assertEquals("Call back on Monday", text(row(feed, 3), R.id.email_text_view));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        menu(meet, R.id.takeAPhotoFloatingActionButton);
        Intent capture = shadowOf(meet).getNextStartedActivityForResult().intent;
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                photo.getLastPathSegment()))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(meet).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        idle();
        assertEquals(1, feed.getAdapter().getItemViewType(4));

        menu(meet, R.id.changeStatusFloatingActionButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        menu(meet, R.id.addParticipantFloatingActionButton);
        Dialog participant = ShadowDialog.getLatestDialog();
        ((EditText) participant.findViewById(R.id.lastNameEditText)).setText("Orlov");
        ((EditText) participant.findViewById(R.id.companyEditText)).setText("MedLine");
        ((AlertDialog) participant).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Participant: Orlov, MedLine", text(row(feed, 5), R.id.email_text_view));

        RecyclerView.Adapter<?> beforeUpload = feed.getAdapter();
        service(ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA);
        assertNotSame(beforeUpload, feed.getAdapter());
        assertEquals(1701, row("MEET_EXT", "msg", "Call back on Monday").get("meet_id").getAsInt());
        assertTrue(row("MEET_EXT", "type", 2).get("filepath").getAsString().startsWith("/files/meet_1701_"));
        assertEquals("2", row("MANAGER_MEETS", "id", 1701).get("status").getAsString());
        assertEquals(1, row("MEET_EXT", "msg", "Status: Negotiation").get("type").getAsInt());
        assertEquals("MedLine", row("CARTS", "lastname", "Orlov").get("company").getAsString());

        // The next sync brings the items back from the server: the photo is still the feed's only
        // photo, and the status change is a message.
        service(ServiceExpodatApi.SYNC_DATA_NO_TIMEOUT);
        List<String> texts = new ArrayList<>();
        int photos = 0;
        for (int i = 1; i < feed.getAdapter().getItemCount(); i++) {
            texts.add(text(row(feed, i), R.id.email_text_view));
            photos += feed.getAdapter().getItemViewType(i) == 1 ? 1 : 0;
        }
        assertEquals(6, texts.size());
        assertEquals(1, photos);
        assertTrue(texts.contains("Status: Negotiation"));
    }

    @Test
    public void aSurveyNeedsItsRequiredAnswerAndItsAnswersReachTheStandIn() throws Exception {
        MeetExtActivity meet = anna();
        menu(meet, R.id.takeASurveyFloatingActionButton);
        View survey = ((DialogFragment) meet.getSupportFragmentManager().findFragmentByTag("surveyListDialogFragment")).getView();
        ListView surveys = survey.findViewById(R.id.surveysListView);
        StandIn.await(() -> surveys.getAdapter() != null);
        surveys.performItemClick(null, 0, 0);
        StandIn.await(() -> survey.findViewById(R.id.saveSurveyButton).getVisibility() == View.VISIBLE);
        List<View> answers = new ArrayList<>();
        find(survey.findViewById(R.id.questionsLinearLayout), answers);
        assertEquals("MedLine", ((EditText) answers.get(1)).getText().toString());

        survey.findViewById(R.id.saveSurveyButton).performClick();
        assertEquals(mContext.getString(R.string.survey_required_missing), ShadowToast.getTextOfLatestToast());
        ((RadioButton) ((ViewGroup) answers.get(0)).getChildAt(2)).setChecked(true);
        survey.findViewById(R.id.saveSurveyButton).performClick();
        idle();

        service(ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA);
        assertEquals("High", row("SURVEY_ANSWERS", "question_id", "2101").get("values").getAsString());
        assertEquals("MedLine", row("SURVEY_ANSWERS", "question_id", "2102").get("values").getAsString());
        assertEquals("2100200001024-1002", row("SURVEY_ANSWERS", "question_id", "2102").get("cartkey").getAsString());
        assertEquals(2, mStub.getData().getAsJsonArray("SURVEY_ANSWERS").size());
    }

    /** The main screen's CONTACTS item. */
    private MeetsActivity meets() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(mContext, MainActivity.class).putExtra(MainActivity.EXPOSITION_ID, 1002L)).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(MainMenuItemType.CONTACTS.ordinal());
        MeetsActivity meets = Robolectric.buildActivity(MeetsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return meets;
    }

    private MeetExtActivity anna() {
        MeetsActivity meets = meets();
        row(meets.findViewById(R.id.meetsRecyclerView), 1).performClick();
        return open(meets);
    }

    private static MeetExtActivity open(MeetsActivity meets) {
        Intent intent = shadowOf(meets).getNextStartedActivityForResult().intent;
        MeetExtActivity meet = Robolectric.buildActivity(MeetExtActivity.class, intent).setup().get();
        idle();
        return meet;
    }

    /** Taps one of the meeting's action buttons, opening the action menu first when it is closed. */
    private static void menu(MeetExtActivity meet, int buttonId) {
        if (meet.findViewById(buttonId).getVisibility() != View.VISIBLE) {
            meet.findViewById(R.id.mainFloatingActionButton).performClick();
        }
        meet.findViewById(buttonId).performClick();
        idle();
    }

    /** Types the text into the dialog's field and confirms it. */
    private static void enter(Dialog dialog, String text) {
        List<View> fields = new ArrayList<>();
        find(dialog.getWindow().getDecorView(), fields);
        ((EditText) fields.get(0)).setText(text);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The edit texts, radio groups and check box groups under the view, in order. */
    private static void find(View view, List<View> found) {
        if (view instanceof EditText || view instanceof android.widget.RadioGroup) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Runs the command in the app's service, as the screens start it, and waits for its end. */
    private void service(String command) throws Exception {
        List<Integer> statuses = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra(ServiceExpodatApi.PARAM_STATUS, 0));
            }
        };
        mContext.registerReceiver(receiver, new IntentFilter(ServiceExpodatApi.BROADCAST_ACTION), Context.RECEIVER_NOT_EXPORTED);
        Intent intent = new Intent(mContext, ServiceExpodatApi.class).putExtra(ServiceExpodatApi.COMMAND_NAME, command);
        Robolectric.buildService(ServiceExpodatApi.class, intent).create().startCommand(0, 1);
        StandIn.await(() -> statuses.contains(ServiceExpodatApi.STATUS_FINISH));
        mContext.unregisterReceiver(receiver);
        assertEquals(Arrays.asList(100, 200), statuses);
    }

    /** The stand-in's first row of the table with that value. */
    private JsonObject row(String table, String field, Object value) {
        for (JsonElement e : mStub.getData().getAsJsonArray(table)) {
            JsonObject object = e.getAsJsonObject();
            if (object.get(field).getAsString().equals(String.valueOf(value))) {
                return object;
            }
        }
        throw new AssertionError("no " + table + " row with " + field + " " + value);
    }


    private static View row(RecyclerView list, int position) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
