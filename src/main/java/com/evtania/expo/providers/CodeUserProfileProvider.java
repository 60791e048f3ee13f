package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes table CodeUserProfiles, one profile per exposition and code.
 */
public class CodeUserProfileProvider {

    private static final String TABLE = "CodeUserProfiles";

    private final SQLiteDatabase mDb;

    public CodeUserProfileProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * The stored profile of this code at this exposition with its values calculated. When none is
     * stored, an empty profile of the code with no message and an unknown status; never null.
     */
    public CodeUserProfile select(String code, int expoId) {
        CodeUserProfile profile = new CodeUserProfile();
        profile.setCode(code);
        profile.setExpositionId(expoId);
        if (code == null) {
            return profile;
        }
        Cursor cursor = mDb.query(TABLE, null, "expo_id = ? AND code = ?",
                new String[]{String.valueOf(expoId), code}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                profile.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
                profile.setFullName(cursor.getString(cursor.getColumnIndexOrThrow("full_name")));
                profile.setCompany(cursor.getString(cursor.getColumnIndexOrThrow("company")));
                profile.setPost(cursor.getString(cursor.getColumnIndexOrThrow("post")));
                if (!cursor.isNull(cursor.getColumnIndexOrThrow("visitor_status_id"))) {
                    profile.setVisitorStatusId(cursor.getInt(cursor.getColumnIndexOrThrow("visitor_status_id")));
                }
                profile.calcValues();
            }
        } finally {
            cursor.close();
        }
        return profile;
    }

    /**
     * Inserts the profile, or replaces the one stored for the same exposition and code.
     */
    public void replace(CodeUserProfile profile) {
        ContentValues values = new ContentValues();
        values.put("expo_id", profile.getExpositionId());
        values.put("code", profile.getCode());
        values.put("message", profile.getMessage());
        values.put("full_name", profile.getFullName());
        values.put("post", profile.getPost());
        values.put("company", profile.getCompany());
        values.put("search_text", profile.getSearchText());
        values.put("visitor_status_id", profile.getVisitorStatusId());
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
