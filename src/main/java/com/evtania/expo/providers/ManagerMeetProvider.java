/*
 * Stores meetings in ManagerMeets, where each row has the server id meet_id and a local row id
 * _id, which feed items in ManagerMeetsExt point to through internal_meet_id. Writes find a
 * meeting by its server id: replace and delete both look up the local row through
 * selectInternalId. Reads go by local row id or by exposition. selectMeetCards joins each meeting
 * with the CodeUserProfiles row that has the same cart GUID and exposition.
 */
package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes table ManagerMeets.
 */
public class ManagerMeetProvider {

    private static final String TABLE = "ManagerMeets";

    private final SQLiteDatabase mDb;

    public ManagerMeetProvider(SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * The meeting with local row id _id, or null when there is none.
     */
    public ManagerMeet selectByInternalId(long internalId) {
        // Reads all columns so that fromCursor can find each one by name.
        Cursor cursor = mDb.query(TABLE, null, "_id = ?", new String[]{String.valueOf(internalId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The cards of the exposition's meetings that are not trashed, newest first, each with the
     * profile stored for its cart GUID.
     */
    public ArrayList<MeetCard> selectMeetCards(long expositionId) {
        ArrayList<MeetCard> result = new ArrayList<>();
        // The LEFT JOIN keeps meetings that have no profile, with null profile fields. A profile
        // must match both code and exposition. A NULL trash counts as not trashed.
        Cursor cursor = mDb.rawQuery("SELECT m._id, m.meet_num, m.date, p.full_name, p.company, p.post"
                + " FROM ManagerMeets m LEFT JOIN CodeUserProfiles p ON p.code = m.cart_guid AND p.expo_id = m.exposition_id"
                + " WHERE m.exposition_id = ? AND (m.trash IS NULL OR m.trash = 0) ORDER BY m.date DESC",
                new String[]{String.valueOf(expositionId)});
        try {
            while (cursor.moveToNext()) {
                // These column indexes 0 to 5 follow the order of the SELECT list, so the two must
                // change together.
                result.add(new MeetCard(cursor.getLong(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Inserts the meeting, or updates the row that has its server id, and returns the local row id.
     */
    public long replace(ManagerMeet meet) {
        ContentValues values = new ContentValues();
        values.put("meet_id", meet.getId());
        values.put("exposition_id", meet.getExpositionId());
        values.put("date", meet.getDate());
        values.put("status", meet.getStatus());
        values.put("cart_guid", meet.getCartGuid());
        values.put("company_id", meet.getCompanyId());
        values.put("meet_num", meet.getMeetNum());
        values.put("other_manager", meet.getOtherManager());
        values.put("search_text", meet.getSearchText());
        values.put("is_archived", meet.isArchived() ? 1 : 0);
        // Every row written here gets created_local 0, and an update overwrites whatever value the
        // row had.
        values.put("created_local", 0);
        values.put("trash", meet.getTrash());

        // -1 means no row has this meet_id. For example, meet id 42 with no row is inserted; if it
        // sits at _id 7, row 7 is updated and 7 is returned. SQLiteDatabase.insert returns -1 on
        // failure, and that value is passed on.
        long internalId = selectInternalId(meet.getId());
        if (internalId < 0) {
            internalId = mDb.insert(TABLE, null, values);
        } else {
            mDb.update(TABLE, values, "_id = ?", new String[]{String.valueOf(internalId)});
        }
        // Gives the caller the local row id, the key its feed items are stored under.
        meet.setInternalId(internalId);
        return internalId;
    }

    /**
     * Removes the meeting with this server id together with its feed items.
     */
    public void delete(long meetId) {
        // Both deletes use the local id found here, so items and meeting are removed by the same
        // key.
        long internalId = selectInternalId(meetId);
        mDb.delete("ManagerMeetsExt", "internal_meet_id = ?", new String[]{String.valueOf(internalId)});
        mDb.delete(TABLE, "_id = ?", new String[]{String.valueOf(internalId)});
    }

    /**
     * Returns the first matching _id, or -1 when no row has this server id.
     */
    private long selectInternalId(long meetId) {
        Cursor cursor = mDb.query(TABLE, new String[]{"_id"}, "meet_id = ?", new String[]{String.valueOf(meetId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * meet_id becomes the object's id and _id its internal id. search_text is copied as stored
     * rather than rebuilt through activate.
     */
    private static ManagerMeet fromCursor(Cursor cursor) {
        ManagerMeet meet = new ManagerMeet(cursor.getLong(cursor.getColumnIndexOrThrow("meet_id")));
        meet.setInternalId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        meet.setExpositionId(cursor.getLong(cursor.getColumnIndexOrThrow("exposition_id")));
        meet.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
        meet.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
        meet.setCartGuid(cursor.getString(cursor.getColumnIndexOrThrow("cart_guid")));
        meet.setCompanyId(cursor.getLong(cursor.getColumnIndexOrThrow("company_id")));
        meet.setMeetNum(cursor.getString(cursor.getColumnIndexOrThrow("meet_num")));
        meet.setOtherManager(cursor.getString(cursor.getColumnIndexOrThrow("other_manager")));
        meet.setIsArchived(cursor.getInt(cursor.getColumnIndexOrThrow("is_archived")) == 1);
        meet.setTrash(cursor.getInt(cursor.getColumnIndexOrThrow("trash")));
        meet.setSearchText(cursor.getString(cursor.getColumnIndexOrThrow("search_text")));
        return meet;
    }
}
