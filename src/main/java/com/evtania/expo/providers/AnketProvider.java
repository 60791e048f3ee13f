/*
 * Maps rows of the Ankets table to Anket objects and back, using the SQLiteDatabase given to the
 * constructor. Reading fills each Anket through its setters, calls activate, and closes the cursor
 * even when a column lookup throws. Writing inserts or replaces by _id, and deleting removes by
 * _id. The lang argument is not kept.
 */
package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import static com.evtania.expo.providers.ExpositionProvider.text;

/**
 * Reads and writes the Ankets table.
 */
public class AnketProvider {

    private static final String TABLE = "Ankets";

    private final SQLiteDatabase mDb;

    public AnketProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * The exposition's questions, in their order.
     */
    public ArrayList<Anket> selectByExpositionId(long expositionId) {
        ArrayList<Anket> ankets = new ArrayList<>();
        // A null column list fetches every column. Ordering by ordering, then _id, fixes the order
        // of ties: two rows with ordering 5 and ids 12 and 9 come out as 9, then 12.
        Cursor c = mDb.query(TABLE, null, "exposition_id = ?", new String[]{String.valueOf(expositionId)},
                null, null, "ordering, _id");
        try {
            while (c.moveToNext()) {
                Anket anket = new Anket();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing;
                // the finally block still closes the cursor.
                anket.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                anket.setExpositionId(c.getLong(c.getColumnIndexOrThrow("exposition_id")));
                anket.setName(text(c, "name"));
                anket.setTitle(text(c, "title"));
                anket.setTitleEn(text(c, "title_en"));
                anket.setTitleLang3(text(c, "title_lang3"));
                anket.setType(c.getInt(c.getColumnIndexOrThrow("type")));
                // Flags are stored as integers, and only exactly 1 reads as true, so a stored 2
                // reads as false.
                anket.setOther(c.getInt(c.getColumnIndexOrThrow("isother")) == 1);
                anket.setMask(text(c, "mask"));
                anket.setOrdering(c.getInt(c.getColumnIndexOrThrow("ordering")));
                anket.setRequired(c.getInt(c.getColumnIndexOrThrow("required")) == 1);
                anket.setSrFormId(c.getInt(c.getColumnIndexOrThrow("sr_formid")));
                anket.setSrHide(c.getInt(c.getColumnIndexOrThrow("sr_hide")) == 1);
                anket.setSrMappingRules(text(c, "sr_mapping_rules"));
                anket.setDirectoryId(c.getInt(c.getColumnIndexOrThrow("directory_id")));
                // activate runs only after every setter has run, which is the order Anket expects.
                anket.activate();
                ankets.add(anket);
            }
        } finally {
            c.close();
        }
        return ankets;
    }

    /**
     * Inserts the question, or replaces the row with the same id.
     */
    public void replace(Anket anket) {
        ContentValues values = new ContentValues();
        // Writing _id explicitly makes a second replace with the same id hit the key conflict
        // instead of adding a new row.
        values.put("_id", anket.getId());
        values.put("exposition_id", anket.getExpositionId());
        values.put("name", anket.getName());
        values.put("title", anket.getTitle());
        values.put("title_en", anket.getTitleEn());
        values.put("title_lang3", anket.getTitleLang3());
        values.put("type", anket.getType());
        values.put("isother", anket.isOther() ? 1 : 0);
        values.put("mask", anket.getMask());
        values.put("ordering", anket.getOrdering());
        values.put("required", anket.isRequired() ? 1 : 0);
        values.put("sr_formid", anket.getSrFormId());
        values.put("sr_hide", anket.isSrHide() ? 1 : 0);
        values.put("sr_mapping_rules", anket.getSrMappingRules());
        values.put("directory_id", anket.getDirectoryId());
        // With CONFLICT_REPLACE, SQLite deletes the conflicting row and inserts this one. Columns
        // left out of values, such as any that are not mapped here, fall back to their defaults.
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Drops the question with that id, as when the server reports it trashed.
     */
    public void delete(long id) {
        // An id with no row deletes nothing and raises no error.
        mDb.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }
}
