/*
 * Static one-line wrappers that either construct a platform object or forward a call to an
 * activity, each marked with @RequiresApi for the API level it needs. No method checks the level
 * itself, so callers must test Build.VERSION.SDK_INT first, as
 * LocalizedActivity.applyOverrideConfiguration does before createLocaleList.
 */
package com.evtania.expo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.RequiresApi;

import java.util.Locale;

public final class ApiModelHelper {

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Notification.Builder createNotificationBuilder(Context context,String channelID){
        return new Notification.Builder(context,channelID);
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(String channelID,CharSequence contentTitle,int importance){
        return new NotificationChannel(channelID,contentTitle,importance);
    }
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static LocaleList createLocaleList(Locale... locales){
        return new LocaleList(locales);
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void requestPermissions(CompanyDetailsActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions,requestCode);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean shouldShowRequestPermissionRationale(CompanyDetailsActivity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
