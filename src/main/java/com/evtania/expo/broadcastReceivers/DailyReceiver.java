/*
 * Posts a notification for an expo program item when its broadcast arrives. The intent supplies
 * the exposition and program ids, an HTML title and description, and the time to show. The text is
 * reduced to plain strings, and on Android O and later a channel is created for each item. Tapping
 * the notification opens MainActivity with the two ids as extras. The notification id is derived
 * from the program id, so a repeat broadcast for the same item replaces its earlier notification.
 */
package com.evtania.expo.broadcastReceivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.Html;

import com.evtania.expo.MainActivity;
import com.evtania.expo.R;

public class DailyReceiver extends BroadcastReceiver {

    public DailyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long expositionId = intent.getLongExtra("expositionId", -1);
        long expoProgramId = intent.getLongExtra("expoProgramId", -1);
        String notificationTitle  = intent.getStringExtra("notificationTitle");
        String notificationDesc  = intent.getStringExtra("notificationDesc");

        // Strips HTML markup to plain text, using the API 24 overload with FROM_HTML_MODE_LEGACY
        // where available. If a conversion throws, the strings not yet converted keep their raw
        // value.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationTitle = Html.fromHtml(notificationTitle, Html.FROM_HTML_MODE_LEGACY).toString();
                notificationDesc = Html.fromHtml(notificationDesc, Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                notificationTitle = Html.fromHtml(notificationTitle).toString();
                notificationDesc = Html.fromHtml(notificationDesc).toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Defaults to 0 when absent; setShowWhen displays this time on the notification.
        long notificationWhen = intent.getLongExtra("notificationWhen", 0);

        // Offsetting the program id gives each item its own id. Program 12 gives 7592, and an
        // intent without the extra (-1) gives 7579. The cast to int keeps only the low 32 bits of
        // the sum.
        int notificationId = (int) (expoProgramId + 7580);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // One channel per notification id, e.g. notification_7592. Re-creating an existing
            // channel does not change its lights, vibration or sound, so later edits to these
            // settings reach only new channels.
            String channelId = "notification_" + notificationId;
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.enableVibration(true);
            // Timings in milliseconds: no delay, vibrate 1000, pause 500, vibrate 1000.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attributes);
            manager.createNotificationChannel(channel);

            builder = new Notification.Builder(context, channelId);
        } else {
            // Before O there are no channels, so the sound comes only from setSound on the
            // builder.
            builder = new Notification.Builder(context);
        }

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("exposition_id", expositionId);
        notificationIntent.putExtra("expo_program_id", expoProgramId);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The notification's id as request code gives each item its own PendingIntent;
            // FLAG_UPDATE_CURRENT puts this item's ids in it.
            pendingIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT
            // alone.
            pendingIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true)
                .setContentTitle(notificationTitle)
                .setContentText(notificationDesc)
                .setWhen(notificationWhen)
                .setSmallIcon(R.drawable.ic_stat_logo_symbol)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setShowWhen(true);

        Notification notification = builder.build();

        manager.notify(notificationId, notification);
    }
}
