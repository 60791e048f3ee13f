package com.evtania.expo.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evtania.expo.utils.AuxManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date conversions for the server's "yyyy-MM-dd HH:mm:ss" strings and device state checks.
 */
public class SystemUtils {

    private static final String SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    private static final String MOSCOW_TIME_ZONE = "Europe/Moscow";

    /**
     * Server date and time in the device time zone, as epoch milliseconds; 0 for an empty or
     * unreadable value. A date without a time is read as its midnight.
     */
    public static long StringToDateLong(String date) {
        return parse(date, TimeZone.getDefault());
    }

    /**
     * Like StringToDateLong, for times given in Moscow time.
     */
    public static long StringToDateLongMoscow(String date) {
        return parse(date, TimeZone.getTimeZone(MOSCOW_TIME_ZONE));
    }

    private static long parse(String date, TimeZone timeZone) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        for (String pattern : new String[]{SERVER_DATE_TIME_FORMAT, SERVER_DATE_FORMAT}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(timeZone);
            try {
                return format.parse(date.trim()).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return 0;
    }

    public static String dateLongToString(long date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(date));
    }

    /**
     * Current time in epoch milliseconds.
     */
    public static long getDateTime() {
        return System.currentTimeMillis();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Makes a ListView inside a scrolling parent as tall as all its rows and dividers, so that it
     * shows every row instead of scrolling on its own.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * A full download is due after installation or a logout (first run), when online.
     */
    public static boolean needDownloadData(Context context) {
        return AuxManager.getInstance(context).isFirstRun() && isNetworkAvailable(context);
    }
}
