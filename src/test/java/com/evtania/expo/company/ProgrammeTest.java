/*
 * Robolectric tests for the programme of exposition 1002 as Ivan sees it: the list with its
 * favourite boxes, the details screen, and start-time reminders. Marking an item uploads a
 * FAV_PROGR row and schedules an alarm at the item's start. A boot broadcast to
 * WakeUpAlarmReceiver schedules the existing favourite's alarm, and DailyReceiver turns an alarm
 * intent into a notification. Tapping that notification opens the main screen, which starts the
 * item's details. start() reads expected times from ExpoProgramItemProvider on the same database,
 * so no time is hard-coded.
 */
package com.evtania.expo.company;

import static com.evtania.expo.StandIn.idle;
import static com.evtania.expo.StandIn.mainScreen;
import static com.evtania.expo.StandIn.row;
import static com.evtania.expo.StandIn.standInRow;
import static com.evtania.expo.StandIn.text;
import static com.evtania.expo.StandIn.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.MainActivity;
import com.evtania.expo.R;
import com.evtania.expo.StandIn;
import com.evtania.expo.StreamingActivity;
import com.evtania.expo.VacancyDetailsActivity;
import com.evtania.expo.broadcastReceivers.DailyReceiver;
import com.evtania.expo.broadcastReceivers.WakeUpAlarmReceiver;
import com.evtania.expo.providers.ExpoProgramItemProvider;
import com.evtania.expo.utils.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Issue 6: the programme of Stroyexpo (1002) for Ivan, whose favourite is "New machines" (7003);
 * "Opening" (7002) is over, "Round table" (7005) is to come.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Every test begins from Ivan's data. Row 0 is "Opening" (7002, already over), row 1 is
        // "New machines" (7003, a favourite), and row 2 is "Round table" (7005, still to come).
        StandIn.startAsIvan();
    }

    @Test
    public void aFavouriteMarkedInTheProgrammeIsUploadedAndRemindedAtItsStart() throws Exception {
        MainActivity main = mainScreen("Programme");
        RecyclerView list = main.findViewById(R.id.programRecyclerView);
        assertEquals("Opening", name(list, 0));
        assertEquals("New machines", name(list, 1));
        assertTrue(box(list, 1).isChecked());

        // Ticking "Round table" does two things checked below: after upload() its FAV_PROGR row
        // has trash 0, and an alarm is scheduled.
        box(list, 2).performClick();
        upload();
        assertEquals(0, standInRow("FAV_PROGR", "user_id", 101, "program_id", 7005).get("trash").getAsInt());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).peekNextScheduledAlarm();
        // The alarm fires exactly at the item's start as stored in the database, and its saved
        // intent names item 7005 under "expoProgramId".
        assertEquals(start(7005), alarm.triggerAtTime);
        assertEquals(7005, shadowOf(alarm.operation).getSavedIntent().getLongExtra("expoProgramId", -1));
    }

    @Test
    public void theDetailsShowTheItemAndUnmarkingThereIsUploadedAndRefreshesTheList() throws Exception {
        MainActivity main = mainScreen("Programme");
        RecyclerView list = main.findViewById(R.id.programRecyclerView);
        row(list, 1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        VacancyDetailsActivity details = Robolectric.buildActivity(VacancyDetailsActivity.class, request.intent).setup().get();
        idle();

        assertEquals("New machines", text(details, R.id.vacancyNameTextView));
        assertEquals("Stroymash", text(details, R.id.vacancyCompanyTextView));
        assertEquals("Hall 3", text(details, R.id.vacancyPlaceTextView));
        assertEquals("Talk by Stroymash", text(details, R.id.vacancyDescriptionTextView));
        // Unticking in the details screen sets RESULT_OK at once, before the upload.
        details.findViewById(R.id.vacancyFavoriteCheckBox).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        upload();
        // Trash 1 on the 7003 row marks the favourite removed. The row itself is still there.
        assertEquals(1, standInRow("FAV_PROGR", "user_id", 101, "program_id", 7003).get("trash").getAsInt());

        // The result is delivered with a null intent, and the result code alone makes the list
        // rebind row 1 as unchecked.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertFalse(box(list, 1).isChecked());
    }

    @Test
    public void afterABootTheReminderFiresAndItsNotificationOpensTheMainScreenAtTheItem() {
        // The boot broadcast is handed straight to the receiver, which schedules the alarm for
        // favourite 7003.
        new WakeUpAlarmReceiver().onReceive(mContext, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).peekNextScheduledAlarm();
        assertEquals(start(7003), alarm.triggerAtTime);

        // The alarm's saved intent is replayed into DailyReceiver, as the alarm firing would do.
        new DailyReceiver().onReceive(mContext, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New machines", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's time is the item's start, the same value as the alarm trigger.
        assertEquals(start(7003), notification.when);

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle();
        // A main screen built from the notification's tap intent starts the details screen for
        // 7003 by itself.
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(VacancyDetailsActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(7003, shown.getLongExtra("expo_program_item_id", -1));
    }

    @Test
    public void eachOfTwoRemindersOpensItsOwnItem() {
        for (long id : new long[]{7003, 7005}) {
            // Reminder intents use the key "expoProgramId", while the notification's tap intent
            // carries "expo_program_id".
            new DailyReceiver().onReceive(mContext, new Intent().putExtra("expositionId", 1002L).putExtra("expoProgramId", id)
                    .putExtra("notificationTitle", "Item " + id).putExtra("notificationDesc", ""));
        }
        NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each notification's id is the item id plus 7580, so 7003 maps to 14583. Finding 7003 in
        // that notification's tap intent shows the second reminder did not replace the first.
        Notification first = shadowOf(notifications).getNotification(7003 + 7580);
        assertEquals(7003, shadowOf(first.contentIntent).getSavedIntent().getLongExtra("expo_program_id", -1));
    }

    @Test
    public void unmarkingCancelsTheReminderAndAPastItemGetsNone() {
        RecyclerView list = mainScreen("Programme").findViewById(R.id.programRecyclerView);
        // Ticking the finished "Opening" item leaves no alarm scheduled.
        box(list, 0).performClick();
        assertNull(shadowOf(alarmManager()).peekNextScheduledAlarm());

        box(list, 2).performClick();
        // The second tap unticks "Round table" and cancels the alarm the first tap set.
        box(list, 2).performClick();
        assertNull(shadowOf(alarmManager()).peekNextScheduledAlarm());
    }

    @Test
    public void anItemsBroadcastOpensTheStream() {
        RecyclerView list = mainScreen("Programme").findViewById(R.id.programRecyclerView);
        // Row 0 has no broadcast, so its button is hidden. Row 1's button starts StreamingActivity
        // for broadcast 1202, which is recorded on the application rather than on the main screen.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.programItemBroadcastButton).getVisibility());
        row(list, 1).findViewById(R.id.programItemBroadcastButton).performClick();

        Intent stream = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StreamingActivity.class.getName(), stream.getComponent().getClassName());
        assertEquals(1202, stream.getLongExtra(StreamingActivity.BROADCAST_ID_BUNDLE_KEY, -1));
    }

    private long start(long programId) {
        // Reads the item's start from the same database the screens use, with language "en" and
        // exposition 1002.
        return new ExpoProgramItemProvider(DatabaseManager.getInstance(mContext, StandIn.IVAN_GUID).getDb(), "en")
                .selectById(programId, 1002).getDateStart();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    private static String name(RecyclerView list, int position) {
        return text(row(list, position), R.id.programItemNameTextView);
    }

    private static CheckBox box(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.programItemFavoriteCheckBox);
    }
}
