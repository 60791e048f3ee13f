package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes table ManagerMeetsExt, the feed items of the meetings.
 */
public class ManagerMeetExtProvider {

    private static final String TABLE = "ManagerMeetsExt";

    private final SQLiteDatabase mDb;

    public ManagerMeetExtProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * The items of the meeting with local row id internalMeetId that are not trashed, oldest first.
     */
    public ArrayList<ManagerMeetExt> selectByInternalMeetId(long internalMeetId) {
        return selectList("internal_meet_id = ? AND (trash IS NULL OR trash = 0)",
                new String[]{String.valueOf(internalMeetId)}, "date_check, _id");
    }

    /**
     * The item with local row id _id, or null when there is none.
     */
    public ManagerMeetExt selectByInternalId(long internalMeetExtId) {
        Cursor cursor = mDb.query(TABLE, null, "_id = ?", new String[]{String.valueOf(internalMeetExtId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The items made here and not sent yet (no server id), oldest first.
     */
    public ArrayList<ManagerMeetExt> selectNotSent() {
        return selectList("api_meet_ext_id = -1", null, "_id");
    }

    private ArrayList<ManagerMeetExt> selectList(String selection, String[] selectionArgs, String orderBy) {
        ArrayList<ManagerMeetExt> result = new ArrayList<>();
        Cursor cursor = mDb.query(TABLE, null, selection, selectionArgs, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                result.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Stores an item made here under the meeting with local row id internalMeetId, with no server
     * id, and returns its local row id.
     */
    public long insert(ManagerMeetExt ext, long internalMeetId) {
        ext.activate();
        long internalId = mDb.insert(TABLE, null, values(ext, -1, internalMeetId, 0));
        ext.setInternalMeetId(internalMeetId);
        ext.setInternalMeetExtId(internalId);
        return internalId;
    }

    /**
     * Marks the item with local row id _id as sent, under its new server id.
     */
    public void setApiId(long internalMeetExtId, long apiId) {
        ContentValues values = new ContentValues();
        values.put("api_meet_ext_id", apiId);
        mDb.update(TABLE, values, "_id = ?", new String[]{String.valueOf(internalMeetExtId)});
    }

    /**
     * Inserts the item under the meeting with local row id internalMeetId, or updates the row that
     * has its server id, and returns the local row id.
     */
    public long replace(ManagerMeetExt ext, long internalMeetId) {
        ContentValues values = values(ext, ext.getId(), internalMeetId, ext.getTrash());
        String[] args = {String.valueOf(ext.getId())};
        long internalId = -1;
        Cursor cursor = mDb.query(TABLE, new String[]{"_id"}, "api_meet_ext_id = ?", args, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                internalId = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        if (internalId < 0) {
            internalId = mDb.insert(TABLE, null, values);
        } else {
            mDb.update(TABLE, values, "_id = ?", new String[]{String.valueOf(internalId)});
        }
        ext.setInternalMeetId(internalMeetId);
        ext.setInternalMeetExtId(internalId);
        return internalId;
    }

    /**
     * Removes the item with this server id.
     */
    public void delete(long id) {
        mDb.delete(TABLE, "api_meet_ext_id = ?", new String[]{String.valueOf(id)});
    }

    private static ContentValues values(ManagerMeetExt ext, long apiId, long internalMeetId, long trash) {
        ContentValues values = new ContentValues();
        values.put("api_meet_ext_id", apiId);
        values.put("internal_meet_id", internalMeetId);
        values.put("type", ext.getType());
        values.put("date_created", ext.getDateCreated());
        values.put("date_check", ext.getDateCheck());
        values.put("msg", ext.getMsg());
        values.put("filepath", ext.getFilePath());
        values.put("trash", trash);
        values.put("author_id", ext.getAuthorId());
        values.put("search_text", ext.getSearchText());
        return values;
    }

    private static ManagerMeetExt fromCursor(Cursor cursor) {
        ManagerMeetExt ext = new ManagerMeetExt(cursor.getLong(cursor.getColumnIndexOrThrow("api_meet_ext_id")));
        ext.setInternalMeetExtId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        ext.setInternalMeetId(cursor.getLong(cursor.getColumnIndexOrThrow("internal_meet_id")));
        ext.setType(cursor.getLong(cursor.getColumnIndexOrThrow("type")));
        ext.setDateCreated(cursor.getLong(cursor.getColumnIndexOrThrow("date_created")));
        ext.setDateCheck(cursor.getLong(cursor.getColumnIndexOrThrow("date_check")));
        ext.setMsg(cursor.getString(cursor.getColumnIndexOrThrow("msg")));
        ext.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filepath")));
        ext.setAuthorId(cursor.getLong(cursor.getColumnIndexOrThrow("author_id")));
        ext.setSearchText(cursor.getString(cursor.getColumnIndexOrThrow("search_text")));
        return ext;
    }
}
