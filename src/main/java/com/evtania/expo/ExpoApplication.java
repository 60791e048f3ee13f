package com.evtania.expo;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * The application. It hands WorkManager its configuration, so WorkManager.getInstance initialises
 * on first use (LocalizedActivity.logout cancels all work through it).
 */
public class ExpoApplication extends Application implements Configuration.Provider {

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
