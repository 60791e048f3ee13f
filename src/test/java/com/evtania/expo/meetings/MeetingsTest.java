/*
 * Robolectric tests of the meetings list (MeetsActivity) and a meeting's feed (MeetExtActivity)
 * for the manager that StandIn.startAsIvan signs in. The returned BackendStub is kept so its
 * tables can be read. meets() reaches the list through the main screen's CONTACTS bottom-bar item,
 * and open() replays the intent the list started for a result into MeetExtActivity; anna() chains
 * both on the list's second row. Tests add badge codes, messages, photos, statuses, participants
 * and survey answers through dialogs and the action menu. service() then runs the app's upload or
 * sync command so the stub's tables and the refreshed feed can be checked.
 */
package com.evtania.expo.meetings;

import static com.evtania.expo.StandIn.enter;
import static com.evtania.expo.StandIn.find;
import static com.evtania.expo.StandIn.idle;
import static com.evtania.expo.StandIn.row;
import static com.evtania.expo.StandIn.standInRow;
import static com.evtania.expo.StandIn.statuses;
import static com.evtania.expo.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.MainActivity;
import com.evtania.expo.MeetExtActivity;
import com.evtania.expo.MeetsActivity;
import com.evtania.expo.R;
import com.evtania.expo.StandIn;
import com.evtania.expo.menu.MainMenuItemType;
import com.evtania.expo.providers.ManagerMeetProvider;
import com.evtania.expo.service.ServiceExpodatApi;
import com.evtania.expo.utils.DatabaseManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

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
    /**
     * Stub whose getData() exposes its JSON tables; row counts there show whether a meeting or
     * answer was added.
     */
    private BackendStub mStub;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mStub = StandIn.startAsIvan();
        StandIn.fetchProfile();
    }

    @Test
    public void theContactsListTheMeetingsAndATapOpensOneWithItsCardAndFeed() {
        MeetsActivity meets = meets();
        RecyclerView list = meets.findViewById(R.id.meetsRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Visitor Demo", text(row(list, 0), R.id.visitorName));
        assertEquals("MedLine", text(row(list, 1), R.id.visitorCompany));

        row(list, 1).performClick();
        // In the feed, row 0 is the person's card and rows 1 and 2 are the meeting's two messages.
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
        // The badge code is typed into the dialog opened by the round button.
        enter(ShadowDialog.getLatestDialog(), "2100200001024");

        // peekNextStartedActivity leaves the intent in place, so open() can still take it
        // afterwards.
        StandIn.await(() -> shadowOf(meets).peekNextStartedActivity() != null);
        // The stub now holds a third meeting, 1703, whose cart_guid is the entered code followed
        // by "-1002", the exposition id.
        assertEquals(3, mStub.getData().getAsJsonArray("MANAGER_MEETS").size());
        assertEquals("2100200001024-1002", standInRow("MANAGER_MEETS", "id", 1703).get("cart_guid").getAsString());
        MeetExtActivity meet = open(meets);
        RecyclerView feed = meet.findViewById(R.id.meetExtRecyclerView);
        StandIn.await(() -> text(row(feed, 0), R.id.visitorNameTextView).contains("Smirnova"));
        assertEquals("MedLine", text(row(feed, 0), R.id.companyTextView));
        // A fragment under this tag shows that the new meeting opened together with the person's
        // card dialog.
        assertTrue(meet.getSupportFragmentManager().findFragmentByTag("cart_details_dialog") != null);
    }

    @Test
    public void anUnknownBadgeCodeShowsTheStandInsRefusal() throws Exception {
        MeetsActivity meets = meets();
        meets.findViewById(R.id.fabImageButton).performClick();
        enter(ShadowDialog.getLatestDialog(), "9999");

        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // On refusal, the toast carries the stub's message, no screen is started, and the stub
        // still has two meetings.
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
        // The new message lands at position 3, after the card and the two existing messages.
        assertEquals("Call back on Monday", text(row(feed, 3), R.id.email_text_view));

        // Registers an app for image capture so that the camera intent resolves.
        StandIn.answerWithApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        menu(meet, R.id.takeAPhotoFloatingActionButton);
        Intent capture = shadowOf(meet).getNextStartedActivityForResult().intent;
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the file the camera app would have written: an 8x8 JPEG in the external Pictures
        // directory, named after the last segment of the EXTRA_OUTPUT URI.
        try (FileOutputStream out = new FileOutputStream(new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                photo.getLastPathSegment()))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data is null because the screen finds the photo by the output path it chose.
        shadowOf(meet).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        idle();
        // View type 1 at position 4 is the photo row that follows the new message.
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

        // The upload replaces the feed's adapter, and assertNotSame proves the feed was rebuilt.
        RecyclerView.Adapter<?> beforeUpload = feed.getAdapter();
        service(ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA);
        assertNotSame(beforeUpload, feed.getAdapter());
        assertEquals(1701, standInRow("MEET_EXT", "msg", "Call back on Monday").get("meet_id").getAsInt());
        // The uploaded photo row has type 2 and a file path that starts with the meeting's id.
        assertTrue(standInRow("MEET_EXT", "type", 2).get("filepath").getAsString().startsWith("/files/meet_1701_"));
        assertEquals("2", standInRow("MANAGER_MEETS", "id", 1701).get("status").getAsString());
        assertEquals(1, standInRow("MEET_EXT", "msg", "Status: Negotiation").get("type").getAsInt());
        assertEquals("MedLine", standInRow("CARTS", "lastname", "Orlov").get("company").getAsString());

        // The next sync brings the items back from the server: the photo is still the feed's only
        // photo, and the status change is a message.
        service(ServiceExpodatApi.SYNC_DATA_NO_TIMEOUT);
        List<String> texts = new ArrayList<>();
        int photos = 0;
        // Starts at 1 to skip the card row; the six entries are two old messages plus the new
        // message, photo, status and participant. A photo count of 1 shows the synced photo did
        // not duplicate the local one.
        for (int i = 1; i < feed.getAdapter().getItemCount(); i++) {
            texts.add(text(row(feed, i), R.id.email_text_view));
            photos += feed.getAdapter().getItemViewType(i) == 1 ? 1 : 0;
        }
        assertEquals(6, texts.size());
        assertEquals(1, photos);
        assertTrue(texts.contains("Status: Negotiation"));
    }

    @Test
    public void aPhotoAndAFileWithoutAMessageShowTheirDates() {
        MeetsActivity meets = meets();
        row(meets.findViewById(R.id.meetsRecyclerView), 1).performClick();
        // Peeks, so the intent stays queued for open(meets); INTERNAL_MEET_ID names the local
        // meeting to extend.
        long meetId = shadowOf(meets).peekNextStartedActivityForResult().intent.getLongExtra("INTERNAL_MEET_ID", 0);
        SQLiteDatabase db = DatabaseManager.getInstance(mContext, StandIn.IVAN_GUID).getDb();
        // Adds two entries of types 1 and 2 straight to the database, one with null and one with
        // empty text. The feed then has five rows, and rows 3 and 4 must still show a date.
        MeetsActivity.addManagerMeetExt(db, mContext, new ManagerMeetProvider(db).selectByInternalId(meetId), 1, null, "");
        MeetsActivity.addManagerMeetExt(db, mContext, new ManagerMeetProvider(db).selectByInternalId(meetId), 2, null, "");

        RecyclerView feed = open(meets).findViewById(R.id.meetExtRecyclerView);
        assertEquals(5, feed.getAdapter().getItemCount());
        assertTrue(!text(row(feed, 3), R.id.meetExtDate).isEmpty());
        assertTrue(!text(row(feed, 4), R.id.meetExtDate).isEmpty());
    }

    @Test
    public void aSurveyNeedsItsRequiredAnswerAndItsAnswersReachTheStandIn() throws Exception {
        MeetExtActivity meet = anna();
        menu(meet, R.id.takeASurveyFloatingActionButton);
        // The survey dialog fragment is found by its tag, and its view holds the list, the
        // questions and the save button.
        View survey = ((DialogFragment) meet.getSupportFragmentManager().findFragmentByTag("surveyListDialogFragment")).getView();
        ListView surveys = survey.findViewById(R.id.surveysListView);
        // The first survey can be picked only after the list's adapter arrives; the save button
        // turning visible marks that its questions are built.
        StandIn.await(() -> surveys.getAdapter() != null);
        surveys.performItemClick(null, 0, 0);
        StandIn.await(() -> survey.findViewById(R.id.saveSurveyButton).getVisibility() == View.VISIBLE);
        List<View> answers = new ArrayList<>();
        // StandIn.find collects the answer views; index 0 is a group whose third child is a
        // RadioButton, and index 1 is an EditText prefilled with the company.
        find(survey.findViewById(R.id.questionsLinearLayout), answers);
        assertEquals("MedLine", ((EditText) answers.get(1)).getText().toString());

        // Saving before the required choice is made must show survey_required_missing; the radio
        // is then checked and the survey saved again.
        survey.findViewById(R.id.saveSurveyButton).performClick();
        assertEquals(mContext.getString(R.string.survey_required_missing), ShadowToast.getTextOfLatestToast());
        ((RadioButton) ((ViewGroup) answers.get(0)).getChildAt(2)).setChecked(true);
        survey.findViewById(R.id.saveSurveyButton).performClick();
        idle();

        service(ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA);
        assertEquals("High", standInRow("SURVEY_ANSWERS", "question_id", "2101").get("values").getAsString());
        assertEquals("MedLine", standInRow("SURVEY_ANSWERS", "question_id", "2102").get("values").getAsString());
        assertEquals("2100200001024-1002", standInRow("SURVEY_ANSWERS", "question_id", "2102").get("cartkey").getAsString());
        // Exactly two answers reach the stub: the radio choice for question 2101, and the company
        // with the badge-derived cartkey for question 2102.
        assertEquals(2, mStub.getData().getAsJsonArray("SURVEY_ANSWERS").size());
    }

    @Test
    public void theContactsListAndAMeetingCardShowTheWholeBarBesideTheRoundButton() {
        // On both screens, tapping "Layout" in the bar beside the round button yields an intent
        // whose MAIN_MENU_ITEM is "SCHEME".
        assertEquals("SCHEME", StandIn.tapBarItem(meets(), R.id.fabImageButton, "Layout").getStringExtra(MainActivity.MAIN_MENU_ITEM));
        assertEquals("SCHEME", StandIn.tapBarItem(anna(), R.id.fabImageButton, "Layout").getStringExtra(MainActivity.MAIN_MENU_ITEM));
    }

    /** The main screen's CONTACTS item. */
    private MeetsActivity meets() {
        MainActivity main = StandIn.mainScreen(null);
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
        // getNextStartedActivityForResult consumes the intent, so only one open() call per tap can
        // succeed.
        Intent intent = shadowOf(meets).getNextStartedActivityForResult().intent;
        MeetExtActivity meet = Robolectric.buildActivity(MeetExtActivity.class, intent).setup().get();
        idle();
        return meet;
    }

    /** Taps one of the meeting's action buttons, opening the action menu first when it is closed. */
    private static void menu(MeetExtActivity meet, int buttonId) {
        // The action buttons stay hidden until the main button opens the menu, so it is tapped
        // first only when needed.
        if (meet.findViewById(buttonId).getVisibility() != View.VISIBLE) {
            meet.findViewById(R.id.mainFloatingActionButton).performClick();
        }
        meet.findViewById(buttonId).performClick();
        idle();
    }

    /** Runs the command in the app's service, as the screens start it, and waits for its end. */
    private void service(String command) throws Exception {
        // The command passes only when the statuses that StandIn.run reports are exactly 100 and
        // then 200.
        assertEquals(Arrays.asList(100, 200), statuses(StandIn.run(command)));
    }
}
