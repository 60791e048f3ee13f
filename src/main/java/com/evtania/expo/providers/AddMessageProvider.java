package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Keeps the support messages until they are uploaded (table support_request).
 */
public class AddMessageProvider {

    private static final String TABLE = "support_request";

    private final SQLiteDatabase mDb;

    public AddMessageProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * Stores the message and gives it its row id.
     */
    public void insert(AddMessage addMessage) {
        ContentValues values = new ContentValues();
        values.put("message", addMessage.getMessage());
        addMessage.setId(mDb.insert(TABLE, null, values));
    }

    /**
     * All stored messages, oldest first.
     */
    public ArrayList<AddMessage> selectAll() {
        ArrayList<AddMessage> result = new ArrayList<>();
        Cursor cursor = mDb.query(TABLE, new String[]{"id", "message"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                AddMessage addMessage = new AddMessage();
                addMessage.setId(cursor.getLong(0));
                addMessage.setMessage(cursor.getString(1));
                result.add(addMessage);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Removes a message once it has been sent.
     */
    public void delete(AddMessage addMessage) {
        mDb.delete(TABLE, "id = ?", new String[]{String.valueOf(addMessage.getId())});
    }
}
