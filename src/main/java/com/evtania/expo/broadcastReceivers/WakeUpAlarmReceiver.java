/*
 * After the device boots, re-creates alarms for every program item the user marked as favourite,
 * since alarms do not survive a reboot. It first cancels all WorkManager work, then loads the
 * stored profile to open that user's database. Each favourite item is then passed to
 * ExpoProgramFragment.setupAlarms. Any other broadcast action is ignored.
 */
package com.evtania.expo.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.WorkManager;

import com.evtania.expo.fragments.ExpoProgramFragment;
import com.evtania.expo.providers.ExpoProgramItem;
import com.evtania.expo.providers.ExpoProgramItemProvider;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.userProfile.UserProfileManager;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

public class WakeUpAlarmReceiver extends BroadcastReceiver {

    public WakeUpAlarmReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiredNetworkType(NetworkType.NOT_ROAMING)
                    .build();

            WorkManager mWorkManager = WorkManager.getInstance(context);
            // All pending WorkManager work for the app is cancelled before the alarms are
            // re-created.
            mWorkManager.cancelAllWork();

            // Failures in loading the profile, opening the database or setting alarms are printed
            // and swallowed, so they do not propagate out of onReceive.
            try {
                final String desiredLanguage = AuxManager.getInstance(context).getDesiredLanguage();
                UserProfileManager userProfileManager = new UserProfileManager(context);
                userProfileManager.load();
                // The stored profile is loaded before UserProfile.getInstance() is asked for the
                // GUID that selects the user's database.
                DatabaseManager databaseManager = DatabaseManager.getInstance(context, UserProfile.getInstance().getUserGuid());

                ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider(databaseManager.getDb(), desiredLanguage);
                // Each favourite item goes to setupAlarms with the same provider instance.
                for (ExpoProgramItem item : expoProgramItemProvider.selectFavorite().values()) {
                    ExpoProgramFragment.setupAlarms(context, expoProgramItemProvider, item, true, false);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }

}
