package com.evtania.expo.company;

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
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.MainActivity;
import com.evtania.expo.R;
import com.evtania.expo.StandIn;
import com.evtania.expo.StreamingActivity;
import com.evtania.expo.VacancyDetailsActivity;
import com.evtania.expo.broadcastReceivers.DailyReceiver;
import com.evtania.expo.broadcastReceivers.WakeUpAlarmReceiver;
import com.evtania.expo.providers.ExpoProgramItemProvider;
import com.evtania.expo.service.ServiceExpodatApi;
import com.evtania.expo.service.SyncDataProcessor;
import com.evtania.expo.utils.DatabaseManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import backendstub.BackendStub;

/**
 * Issue 6: the programme of Stroyexpo (1002) for Ivan, whose favourite is "New machines" (7003);
 * "Opening" (7002) is over, "Round table" (7005) is to come.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest {

    private Context mContext;
    private BackendStub mStub;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mStub = StandIn.start();
        StandIn.signIn(StandIn.IVAN, StandIn.IVAN_PASSWORD, StandIn.IVAN_GUID);
        new SyncDataProcessor().processCommand(mContext,
                new Intent().putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.SYNC_DATA));
    }

    @Test
    public void aFavouriteMarkedInTheProgrammeIsUploadedAndRemindedAtItsStart() throws Exception {
        MainActivity main = programme();
        RecyclerView list = main.findViewById(R.id.programRecyclerView);
        assertEquals("Opening", name(list, 0));
        assertEquals("New machines", name(list, 1));
        assertTrue(box(list, 1).isChecked());

        box(list, 2).performClick();
        upload();
        assertEquals(0, standInFavourite(7005).get("trash").getAsInt());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).peekNextScheduledAlarm();
        assertEquals(start(7005), alarm.triggerAtTime);
        assertEquals(7005, shadowOf(alarm.operation).getSavedIntent().getLongExtra("expoProgramId", -1));
    }

    @Test
    public void theDetailsShowTheItemAndUnmarkingThereIsUploadedAndRefreshesTheList() throws Exception {
        MainActivity main = programme();
        RecyclerView list = main.findViewById(R.id.programRecyclerView);
        row(list, 1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        VacancyDetailsActivity details = Robolectric.buildActivity(VacancyDetailsActivity.class, request.intent).setup().get();
        idle();

        assertEquals("New machines", text(details, R.id.vacancyNameTextView));
        assertEquals("Stroymash", text(details, R.id.vacancyCompanyTextView));
        assertEquals("Hall 3", text(details, R.id.vacancyPlaceTextView));
        assertEquals("Talk by Stroymash", text(details, R.id.vacancyDescriptionTextView));
        details.findViewById(R.id.vacancyFavoriteCheckBox).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        upload();
        assertEquals(1, standInFavourite(7003).get("trash").getAsInt());

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertFalse(box(list, 1).isChecked());
    }

    @Test
    public void afterABootTheReminderFiresAndItsNotificationOpensTheMainScreenAtTheItem() {
        new WakeUpAlarmReceiver().onReceive(mContext, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).peekNextScheduledAlarm();
        assertEquals(start(7003), alarm.triggerAtTime);

        new DailyReceiver().onReceive(mContext, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New machines", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(start(7003), notification.when);

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle();
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(VacancyDetailsActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(7003, shown.getLongExtra("expo_program_item_id", -1));
    }

    @Test
    public void unmarkingCancelsTheReminderAndAPastItemGetsNone() {
        RecyclerView list = programme().findViewById(R.id.programRecyclerView);
        box(list, 0).performClick();
        assertNull(shadowOf(alarmManager()).peekNextScheduledAlarm());

        box(list, 2).performClick();
        box(list, 2).performClick();
        assertNull(shadowOf(alarmManager()).peekNextScheduledAlarm());
    }

    @Test
    public void anItemsBroadcastOpensTheStream() {
        RecyclerView list = programme().findViewById(R.id.programRecyclerView);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.programItemBroadcastButton).getVisibility());
        row(list, 1).findViewById(R.id.programItemBroadcastButton).performClick();

        Intent stream = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StreamingActivity.class.getName(), stream.getComponent().getClassName());
        assertEquals(1202, stream.getLongExtra(StreamingActivity.BROADCAST_ID_BUNDLE_KEY, -1));
    }

    /** The main screen's menu, then its programme item. */
    private MainActivity programme() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(mContext, MainActivity.class).putExtra(MainActivity.EXPOSITION_ID, 1002L)).setup().get();
        idle();
        ListView menu = main.findViewById(R.id.menuListView);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("Programme".equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        idle();
        return main;
    }

    private long start(long programId) {
        return new ExpoProgramItemProvider(DatabaseManager.getInstance(mContext, StandIn.IVAN_GUID).getDb(), "en")
                .selectById(programId, 1002).getDateStart();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    private void upload() throws Exception {
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA, upload.getStringExtra(ServiceExpodatApi.COMMAND_NAME));
        new SyncDataProcessor().processCommand(mContext, upload);
    }

    private JsonObject standInFavourite(long programId) {
        for (JsonElement row : mStub.getData().getAsJsonArray("FAV_PROGR")) {
            JsonObject object = row.getAsJsonObject();
            if (object.get("user_id").getAsLong() == 101 && object.get("program_id").getAsLong() == programId) {
                return object;
            }
        }
        throw new AssertionError("no favourite " + programId + " on the stand-in");
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.programItemNameTextView)).getText().toString();
    }

    private static CheckBox box(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.programItemFavoriteCheckBox);
    }

    private static View row(RecyclerView list, int position) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
