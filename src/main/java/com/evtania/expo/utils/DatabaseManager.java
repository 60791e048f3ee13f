package com.evtania.expo.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtania.expo.helpers.ExpodatDatabaseOpenHelper;

/**
 * Holds the open database of the signed-in user. Each user GUID has its own database file, so
 * asking for another GUID closes the current one and opens that user's file.
 */
public class DatabaseManager {

    private static DatabaseManager sInstance;

    private final Context mContext;
    private final String mUserGuid;
    private final ExpodatDatabaseOpenHelper mOpenHelper;
    private SQLiteDatabase mDb;

    private DatabaseManager(Context context, String userGuid) {
        mContext = context;
        mUserGuid = userGuid;
        mOpenHelper = new ExpodatDatabaseOpenHelper(context, userGuid);
    }

    public static synchronized DatabaseManager getInstance(Context context, String userGuid) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null
                || sInstance.mContext != appContext
                || !equalGuids(sInstance.mUserGuid, userGuid)) {
            if (sInstance != null) {
                sInstance.closeDb();
            }
            sInstance = new DatabaseManager(appContext, userGuid);
        }
        return sInstance;
    }

    private static boolean equalGuids(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Opens the database on first use and again after closeDb.
     */
    public synchronized SQLiteDatabase getDb() {
        if (mDb == null || !mDb.isOpen()) {
            mDb = mOpenHelper.getWritableDatabase();
        }
        return mDb;
    }

    public synchronized void closeDb() {
        mOpenHelper.close();
        mDb = null;
    }
}
