/*
 * Builds FCM data messages, delivers them to MyFirebaseMessagingService as the platform would, and
 * inspects what the service posts through Robolectric's notification manager shadow. message fills
 * a data map from the click action, exposition id, item id and extra key/value pairs. push returns
 * the single notification posted, and tapIntent pulls the intent a tap would start. Several tests
 * then feed that intent to MainActivity to see which screen it opens. setUp signs into the backend
 * stub, whose DEVICE_TOKENS rows the token test reads after StandIn.upload.
 */
package com.evtania.expo.push;

import static com.evtania.expo.StandIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.evtania.expo.MainActivity;
import com.evtania.expo.MapActivity;
import com.evtania.expo.R;
import com.evtania.expo.StandIn;
import com.evtania.expo.StartActivity;
import com.evtania.expo.VacancyDetailsActivity;
import com.evtania.expo.service.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backendstub.BackendStub;

/**
 * Issue 16: push messages delivered to the service as Android would, the screens their taps open,
 * and the push token's way to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private Context mContext;
    private BackendStub mStub;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // The stub is kept so the token test can read what it received.
        mStub = StandIn.startAsIvan();
    }

    @Test
    public void aProgrammePushOpensTheMainScreenAtThatItem() {
        // Title and body come from the title and body entries that message always puts in the data
        // map.
        Notification notification = push("OPEN_EXPO_PROGRAM", "1002", "7002");

        assertEquals("Opening", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts at 10:00", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tapIntent(notification);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The ids travel as strings in the data map but arrive as long extras on the tap intent.
        assertEquals(1002, tap.getLongExtra(MainActivity.EXPOSITION_ID, -1));
        assertEquals(7002, tap.getLongExtra("expo_program_id", -1));
        Activity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The next started activity is read only after idle, so work MainActivity queued during
        // setup has had its turn.
        idle();
        Intent item = shadowOf(main).getNextStartedActivity();
        // The item screen receives the id under expo_program_item_id, not the expo_program_id key
        // used on the tap intent.
        assertEquals(VacancyDetailsActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(7002, item.getLongExtra("expo_program_item_id", -1));
    }

    @Test
    public void aUrlPushOpensTheUrl() {
        // No exposition or item id is passed; the url arrives through the extra key/value pairs,
        // and the tap becomes a plain ACTION_VIEW intent.
        Intent tap = tapIntent(push("OPEN_URL", null, null, "url", "https://stroyexpo.example/visit"));

        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("https://stroyexpo.example/visit"), tap.getData());
    }

    @Test
    public void aNewsPushShowsTheNewsItemAfterAProgrammePushCame() {
        Notification news = push("OPEN_NEWS", "1002", "1101");
        // The second message goes through setupService directly, because push insists on exactly
        // one posted notification.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message("OPEN_EXPO_PROGRAM", "1002", "7002"));
        List<Notification> both = notificationManager().getAllNotifications();
        assertEquals(2, both.size());
        // Android keeps one PendingIntent for equal ones: the later push would retarget the news.
        assertNotEquals(both.get(0).contentIntent, both.get(1).contentIntent);
        // Both use one channel, so only their content intents keep them apart.
        assertEquals(both.get(0).getChannelId(), both.get(1).getChannelId());
        // The earlier news notification is the one tapped, so its intent must still lead to news
        // 1101.
        Intent tap = tapIntent(news);
        Activity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle();

        // These texts differ from the push title and body, so the screen shows the news item's own
        // content.
        assertEquals("Выставка открыта", ((TextView) main.findViewById(R.id.newsTitleTextView)).getText().toString());
        assertEquals("Стройэкспо открылась.", ((TextView) main.findViewById(R.id.newsTextView)).getText().toString());
        assertTrue(main.findViewById(R.id.newsImageView).isShown());
    }

    @Test
    public void aLayoutPushOpensTheMapOnThatImage() {
        Intent tap = tapIntent(push("OPEN_LAYOUT", "1002", "1502"));
        // No idle here: the map activity is already started by the end of setup.
        Activity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();

        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1002, map.getLongExtra(MapActivity.EXPOSITION_ID_BUNDLE_KEY, -1));
        assertEquals(1502, map.getLongExtra(MapActivity.MOB_APP_IMAGE_ID_BUNDLE_KEY, -1));
        // The layout flag is set true, so the map screen is told to open on the layout image.
        assertTrue(map.getBooleanExtra(MapActivity.SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY, false));
    }

    @Test
    public void aPushWithoutClickActionOpensTheStart() {
        // Without a click_action the tap leads to StartActivity even though an exposition id is
        // present.
        Intent tap = tapIntent(push(null, "1002", null));

        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aPushWithAClickActionButNoExpositionPostsNothing() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A click action with no expo_id yields no notification at all.
        service.onMessageReceived(message("OPEN_NEWS", null, "1101"));

        assertTrue(notificationManager().getAllNotifications().isEmpty());
    }

    @Test
    public void aNewTokenReachesTheStandInAfterTheUpload() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-42");

        // The token is looked for only after StandIn.upload has run.
        StandIn.upload();
        int tokens = 0;
        for (JsonElement row : mStub.getData().getAsJsonArray("DEVICE_TOKENS")) {
            if (row.getAsJsonObject().get("user_id").getAsLong() == 101) {
                assertEquals("token-42", row.getAsJsonObject().get("token").getAsString());
                tokens++;
            }
        }
        // Each DEVICE_TOKENS row of user 101 must hold the new token, and there must be exactly
        // two such rows.
        assertEquals(2, tokens);
    }

    /** Delivers the message to the service and returns the one notification it posts. */
    private Notification push(String clickAction, String expoId, String id, String... more) {
        // A fresh service per call, but the notification manager is shared, so a second push in
        // one test fails the size check below.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(message(clickAction, expoId, id, more));
        List<Notification> notifications = notificationManager().getAllNotifications();
        assertEquals(1, notifications.size());
        return notifications.get(0);
    }

    private static RemoteMessage message(String clickAction, String expoId, String id, String... more) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Opening");
        data.put("body", "Starts at 10:00");
        if (clickAction != null) data.put("click_action", clickAction);
        if (expoId != null) data.put("expo_id", expoId);
        if (id != null) data.put("id", id);
        // Extras are read as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < more.length; i += 2) {
            data.put(more[i], more[i + 1]);
        }
        // The message carries a data map only and no notification payload, so the service builds
        // the notification itself.
        return new RemoteMessage.Builder("stand-in@fcm.googleapis.com").setData(data).build();
    }

    /** What a tap on the notification starts (the last activity of its task stack). */
    private static Intent tapIntent(Notification notification) {
        // getSavedIntents gives every intent the PendingIntent would start, in stack order.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    private ShadowNotificationManager notificationManager() {
        // Shadow of the application's notification manager, holding all notifications posted
        // during the test.
        return shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
