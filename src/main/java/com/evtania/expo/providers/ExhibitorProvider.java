/*
 * Maps rows of the Exhibitors table to Exhibitor objects and back. The two selects share one
 * private query that reads every column in order_level then _id order, fills each Exhibitor
 * through its setters, calls activate last and closes the cursor. replace writes the same five
 * columns back with SQLite's conflict-replace.
 */
package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import static com.evtania.expo.providers.ExpositionProvider.text;
import static com.evtania.expo.providers.FavProvider.pair;

/**
 * Reads and writes the Exhibitors table, one row per exposition and company.
 */
public class ExhibitorProvider {

    private static final String TABLE = "Exhibitors";

    private final SQLiteDatabase mDb;

    public ExhibitorProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * The company's stand at the exposition, or null.
     */
    public Exhibitor select(long expositionId, long companyId) {
        // pair supplies the bound values for the two placeholders. When several rows match, the
        // one with the lowest order_level, then the lowest _id, is returned.
        ArrayList<Exhibitor> exhibitors = query("exposition_id = ? AND company_id = ?", pair(expositionId, companyId));
        return exhibitors.isEmpty() ? null : exhibitors.get(0);
    }

    /**
     * The stands of the exposition, in their order level.
     */
    public ArrayList<Exhibitor> selectByExpositionId(long expositionId) {
        return query("exposition_id = ?", new String[]{String.valueOf(expositionId)});
    }

    /**
     * Inserts the stand, or replaces the row of the same company and exposition.
     */
    public void replace(Exhibitor exhibitor) {
        ContentValues values = new ContentValues();
        values.put("company_id", exhibitor.getCompanyId());
        values.put("exposition_id", exhibitor.getExpositionId());
        values.put("space_number", exhibitor.getSpaceNumber());
        values.put("scheme_pos", exhibitor.getSchemePos());
        values.put("order_level", exhibitor.getOrderLevel());
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private ArrayList<Exhibitor> query(String where, String[] args) {
        ArrayList<Exhibitor> exhibitors = new ArrayList<>();
        // A null column list selects every column. _id breaks ties between equal order levels so
        // the order is stable: two stands at level 1 with _id 7 and 3 come back as 3, then 7.
        Cursor c = mDb.query(TABLE, null, where, args, null, null, "order_level, _id");
        // The finally block closes the cursor even when a column lookup throws part way through.
        try {
            while (c.moveToNext()) {
                Exhibitor exhibitor = new Exhibitor();
                exhibitor.setCompanyId(c.getLong(c.getColumnIndexOrThrow("company_id")));
                exhibitor.setExpositionId(c.getLong(c.getColumnIndexOrThrow("exposition_id")));
                exhibitor.setSpaceNumber(text(c, "space_number"));
                exhibitor.setSchemePos(text(c, "scheme_pos"));
                exhibitor.setOrderLevel(c.getInt(c.getColumnIndexOrThrow("order_level")));
                // activate runs only after all five setters, as its own comment requires.
                exhibitor.activate();
                exhibitors.add(exhibitor);
            }
        } finally {
            c.close();
        }
        return exhibitors;
    }
}
