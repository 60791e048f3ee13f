/*
 * Converts rows of the Attaches table to Attach objects and back, using the SQLiteDatabase given
 * to the constructor. The lang argument is kept and passed to every Attach it builds.
 * selectByItemId creates each Attach with its _id, fills it through the setters and calls
 * activate. replace writes the same columns back, keyed by _id.
 */
package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes table Attaches, the files of the items.
 */
public class AttachProvider {

    private static final String TABLE = "Attaches";

    private final SQLiteDatabase mDb;
    private final String mLang;

    public AttachProvider(SQLiteDatabase db, String lang) {
        mDb = db;
        mLang = lang;
    }

    /**
     * The files of the item, in id order.
     */
    public ArrayList<Attach> selectByItemId(long itemId) {
        ArrayList<Attach> result = new ArrayList<>();
        Cursor cursor = mDb.query(TABLE, null, "item_id = ?", new String[]{String.valueOf(itemId)}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // The id goes to the constructor because Attach has no setter for it; mLang is
                // passed along with it.
                Attach attach = new Attach(mLang, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                attach.setItemId(cursor.getLong(cursor.getColumnIndexOrThrow("item_id")));
                attach.setFilename(cursor.getString(cursor.getColumnIndexOrThrow("filename")));
                // A NULL link stays null on the object, but getLink returns "", and replace writes
                // that "" back, so a stored NULL becomes empty text after one round trip.
                attach.setLink(cursor.getString(cursor.getColumnIndexOrThrow("link")));
                attach.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                attach.setTitleEn(cursor.getString(cursor.getColumnIndexOrThrow("title_en")));
                attach.setTitleLang3(cursor.getString(cursor.getColumnIndexOrThrow("title_lang3")));
                attach.setHits(cursor.getInt(cursor.getColumnIndexOrThrow("hits")));
                attach.setSizeKb(cursor.getInt(cursor.getColumnIndexOrThrow("size_kb")));
                // activate must come after setFilename because it takes the extension from the
                // file name: "Plan.PDF" gives "pdf", and "readme" gives "".
                attach.activate();
                result.add(attach);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Inserts the file, or replaces the row with its id.
     */
    public void replace(Attach attach) {
        ContentValues values = new ContentValues();
        values.put("_id", attach.getId());
        values.put("item_id", attach.getItemId());
        values.put("filename", attach.getFilename());
        values.put("link", attach.getLink());
        values.put("title", attach.getTitle());
        values.put("title_en", attach.getTitleEn());
        values.put("title_lang3", attach.getTitleLang3());
        values.put("hits", attach.getHits());
        values.put("size_kb", attach.getSizeKb());
        // A row with the same _id is deleted and this one inserted in its place, so a second
        // replace with that id updates the row rather than adding one.
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
