/*
 * Maps Broadcast objects to rows of the Broadcasts table and back, on the database and language
 * handed to the constructor. selectByInternal reads one row by _id into a new Broadcast, filling
 * its package-visible fields directly and calling activate last. replace writes every stored field
 * back in one insert-or-replace. The language goes only into new Broadcast objects and is not
 * written to the table.
 */
package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import static com.evtania.expo.providers.ExpositionProvider.text;

/**
 * Reads and writes the Broadcasts table.
 */
public class BroadcastProvider {

    private static final String TABLE = "Broadcasts";

    private final SQLiteDatabase mDb;
    private final String mLang;

    public BroadcastProvider(SQLiteDatabase db, String lang) {
        mDb = db;
        mLang = lang;
    }

    /**
     * The broadcast stored under that _id, or null.
     */
    public Broadcast selectByInternal(long id) {
        // The null projection reads all columns, so each getColumnIndexOrThrow below finds its
        // column or throws when the table lacks it.
        Cursor c = mDb.query(TABLE, null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            // moveToFirst is false when no row has this id; the finally block still closes the
            // cursor on that early return.
            if (!c.moveToFirst()) {
                return null;
            }
            Broadcast broadcast = new Broadcast(mLang, id);
            broadcast.mExpositionId = c.getLong(c.getColumnIndexOrThrow("exposition_id"));
            broadcast.mName = text(c, "name");
            broadcast.mNameEn = text(c, "name_en");
            broadcast.mNameLang3 = text(c, "name_lang3");
            broadcast.mLink = text(c, "link");
            broadcast.mLinkEn = text(c, "link_en");
            broadcast.mLinkLang3 = text(c, "link_lang3");
            broadcast.mPageLink = text(c, "page_link");
            broadcast.mDateStart = c.getLong(c.getColumnIndexOrThrow("dt_start"));
            broadcast.mDateEnd = c.getLong(c.getColumnIndexOrThrow("dt_end"));
            broadcast.mOrder = c.getInt(c.getColumnIndexOrThrow("ordering"));
            broadcast.activate();
            return broadcast;
        } finally {
            c.close();
        }
    }

    /**
     * Inserts the broadcast, or replaces the row with the same id.
     */
    public void replace(Broadcast broadcast) {
        ContentValues values = new ContentValues();
        values.put("_id", broadcast.mId);
        values.put("exposition_id", broadcast.mExpositionId);
        values.put("name", broadcast.mName);
        values.put("name_en", broadcast.mNameEn);
        values.put("name_lang3", broadcast.mNameLang3);
        values.put("link", broadcast.mLink);
        values.put("link_en", broadcast.mLinkEn);
        values.put("link_lang3", broadcast.mLinkLang3);
        values.put("page_link", broadcast.mPageLink);
        values.put("dt_start", broadcast.mDateStart);
        values.put("dt_end", broadcast.mDateEnd);
        values.put("ordering", broadcast.mOrder);
        // With CONFLICT_REPLACE a row with the same _id is deleted and a new one written, so every
        // column takes the object's value, nulls included.
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
