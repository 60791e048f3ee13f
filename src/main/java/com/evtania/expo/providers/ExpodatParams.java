package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * The named sync parameters of table Params (such as SERVER_DT and DATE_LAST_UPDATE). They are
 * read when created; setParam changes them in memory until saveParams writes them.
 */
public class ExpodatParams {

    private static final String TABLE = "Params";

    private final SQLiteDatabase mDb;
    private final HashMap<String, String> mParams = new HashMap<>();

    public ExpodatParams(SQLiteDatabase db) {
        mDb = db;
        Cursor cursor = mDb.query(TABLE, new String[]{"name", "value"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                mParams.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The value of the parameter, or null when it is not set.
     */
    public String getParam(String name) {
        return mParams.get(name);
    }

    public void setParam(String name, String value) {
        mParams.put(name, value);
    }

    /**
     * Writes every parameter, one row per name.
     */
    public void saveParams() {
        mDb.beginTransaction();
        try {
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                mDb.delete(TABLE, "name = ?", new String[]{param.getKey()});
                ContentValues values = new ContentValues();
                values.put("name", param.getKey());
                values.put("value", param.getValue());
                mDb.insert(TABLE, null, values);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }
}
