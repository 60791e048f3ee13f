/*
 * Turns each incoming push message's data payload into a system notification, and passes new push
 * tokens on to the sync service. onMessageReceived reads title, body, click_action, url, expo_id
 * and id from the data map. On Android O and later it posts through a high-importance channel, and
 * it picks the tap target from click_action: StartActivity when that is empty, an ACTION_VIEW
 * intent on the url for OPEN_URL, and MainActivity with the ids as extras for every other value.
 * onNewToken stores the token through AuxManager and starts ServiceExpodatApi with the
 * ONLY_UPLOAD_NEW_DATA command. An exception in either callback is only printed, so a payload that
 * fails yields no notification.
 */
package com.evtania.expo.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evtania.expo.MainActivity;
import com.evtania.expo.R;
import com.evtania.expo.StartActivity;
import com.evtania.expo.utils.AuxManager;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public enum Action {
        OPEN_URL, OPEN_EXHIBITORS, OPEN_LAYOUT, OPEN_DRIVING_DIRECTIONS, OPEN_SURVEYS,
        OPEN_NEWS, OPEN_EXPO_PROGRAM
    }

    /**
     * Values expected in the click_action data field; the switch matches OPEN_URL
     * case-sensitively, while the checks inside its default branch ignore case.
     */
    public static final String OPEN_URL = "OPEN_URL";
    public static final String OPEN_EXHIBITORS = "OPEN_EXHIBITORS";
    public static final String OPEN_LAYOUT = "OPEN_LAYOUT";
    public static final String OPEN_DRIVING_DIRECTIONS = "OPEN_DRIVING_DIRECTIONS";
    public static final String OPEN_SURVEYS = "OPEN_SURVEYS";
    public static final String OPEN_NEWS = "OPEN_NEWS";
    public static final String OPEN_EXPO_PROGRAM = "OPEN_EXPO_PROGRAM";

    public MyFirebaseMessagingService() {
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            // Runs before the service start, so if saving throws, the upload command is not sent
            // either.
            AuxManager.getInstance(getApplicationContext()).saveLocalPushToken(token);
            // The value of ONLY_UPLOAD_NEW_DATA is one of the names ServiceExpodatApi accepts and
            // hands to a SyncDataProcessor.
            startService(new Intent(this, ServiceExpodatApi.class)
               .putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            Map<String, String> data = remoteMessage.getData();

            // Serves both as the notification id and as the request code of each pending intent
            // built below; e.g. a hash of 100 gives 7680, and a hash near Integer.MAX_VALUE wraps
            // to a negative int, which is still a valid id.
            int notificationId = remoteMessage.hashCode() + 7580;


            Notification.Builder builder;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Android O and later need a channel; on older versions the sound comes from the
            // builder calls further down.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // One channel serves every push, so the user manages them together.
                String channel_id = "notification_push";

                NotificationChannel notificationChannel = new NotificationChannel(channel_id,
                        getResources().getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                // The pattern alternates off and on durations in milliseconds: start at once, then
                // vibrate for 500 ms.
                notificationChannel.setVibrationPattern(new long[]{ 0, 500 });

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);

                // Runs on every message; for an id that already exists the system keeps that
                // channel's sound, vibration and importance, so changes to these settings reach
                // the user only when the channel is first created.
                notificationManager.createNotificationChannel(notificationChannel);

                builder = new Notification.Builder(this, channel_id);
            }
            else
                builder = new Notification.Builder(this);


            // Each value is null when its key is absent from the payload.
            String click_action = data.get("click_action"),
                    url = data.get("url"),
                    expoId = data.get("expo_id"),
                    id = data.get("id");
            // An empty or missing click_action just opens the app at StartActivity.
            if(TextUtils.isEmpty(click_action)) {
                Intent intent = new Intent(this, StartActivity.class);
                // If the activity already exists, these flags bring that instance forward and
                // remove the activities above it rather than stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                // Adds the parents declared for StartActivity in the manifest, so Back from the
                // opened screen follows that hierarchy.
                stackBuilder.addParentStack(StartActivity.class);
                stackBuilder.addNextIntentWithParentStack(intent);

                // FLAG_IMMUTABLE exists only from API 23, hence the version check;
                // FLAG_UPDATE_CURRENT puts this intent's extras into a matching pending intent.
                PendingIntent resultPendingIntent = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ?
                        stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                        stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(resultPendingIntent);
            }
            else {
                // The string switch is case-sensitive: "open_url" does not match OPEN_URL and
                // falls to default, where it needs an expo_id.
                switch (click_action) {
                    case OPEN_URL: {
                        // With OPEN_URL but no url, no content intent is attached, so the
                        // notification shows but tapping it opens nothing.
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));

                            // The notification's id as request code gives each push its own pending
                            // intent; FLAG_UPDATE_CURRENT puts this message's data in it.
                            PendingIntent resultPendingIntent = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ?
                                    PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                                    PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                            builder.setContentIntent(resultPendingIntent);
                        }
                        break;
                    }
                    // Every other click_action, including values not among the constants, opens
                    // MainActivity and carries the action string in its click_action extra.
                    default: {
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // expo_id must be present and numeric here: otherwise Long.valueOf throws,
                        // the catch at the end prints it and no notification is posted.
                        intent.putExtra("exposition_id", Long.valueOf(expoId));
                        // id goes to a different extra per action: OPEN_EXPO_PROGRAM to
                        // expo_program_id, OPEN_NEWS to news_id, OPEN_LAYOUT and
                        // OPEN_DRIVING_DIRECTIONS to mob_app_image; other actions such as
                        // OPEN_EXHIBITORS ignore it. E.g. click_action "open_news" with id "42"
                        // puts news_id 42L.
                        if (!TextUtils.isEmpty(id)) {
                            if (click_action.equalsIgnoreCase(OPEN_EXPO_PROGRAM)) {
                                intent.putExtra("expo_program_id", Long.valueOf(id));
                            } else if (click_action.equalsIgnoreCase(OPEN_NEWS)) {
                                intent.putExtra("news_id", Long.valueOf(id));
                            } else if (click_action.equalsIgnoreCase(OPEN_LAYOUT) || click_action.equalsIgnoreCase(OPEN_DRIVING_DIRECTIONS)) {
                                intent.putExtra("mob_app_image", Long.valueOf(id));
                            }
                        }

                        intent.putExtra("click_action", click_action);

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        stackBuilder.addParentStack(StartActivity.class);
                        stackBuilder.addNextIntentWithParentStack(intent);

                        PendingIntent resultPendingIntent = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ?
                                stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                                stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

                        builder.setContentIntent(resultPendingIntent);
                    }
                }
            }


            // Auto-cancel removes the notification once its content intent is used.
            builder.setAutoCancel(true);
            builder.setContentTitle(data.get("title"));
            builder.setContentText(data.get("body"));
            builder.setSmallIcon(R.drawable.ic_stat_logo_symbol);
            // On O and later the channel's sound governs, so this line matters only on older
            // versions.
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setShowWhen(true);

            // A notification already shown under the same id is replaced rather than joined by a
            // second one.
            notificationManager.notify(notificationId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
