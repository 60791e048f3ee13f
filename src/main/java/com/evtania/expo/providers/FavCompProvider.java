package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the FavCompanies table, one row per exposition and company. A removal made in
 * the app only marks the row as trashed, so that the upload can tell the server; the row is
 * dropped afterwards with delete.
 */
public class FavCompProvider {

    private static final String TABLE = "FavCompanies";
    private static final String BY_PAIR = "expo_id = ? AND company_id = ?";

    private final SQLiteDatabase mDb;

    public FavCompProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * Inserts the favourite, or replaces the row of the same exposition and company.
     */
    public void replace(FavComp favComp) {
        ContentValues values = new ContentValues();
        values.put("id", favComp.getApiId() > 0 ? favComp.getApiId() : null);
        values.put("expo_id", favComp.getExpositionId());
        values.put("company_id", favComp.getCompanyId());
        values.put("trash", favComp.isTrash() ? 1 : 0);
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Marks the favourite as removed.
     */
    public void deleteByCompanyId(long expositionId, long companyId) {
        ContentValues values = new ContentValues();
        values.put("trash", 1);
        mDb.update(TABLE, values, BY_PAIR, pair(expositionId, companyId));
    }

    /**
     * Drops the row of the favourite's exposition and company.
     */
    public void delete(FavComp favComp) {
        mDb.delete(TABLE, BY_PAIR, pair(favComp.getExpositionId(), favComp.getCompanyId()));
    }

    /**
     * Every row, the trashed ones included.
     */
    public ArrayList<FavComp> selectAll() {
        ArrayList<FavComp> favorites = new ArrayList<>();
        Cursor c = mDb.query(TABLE, new String[]{"id", "expo_id", "company_id", "trash"}, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                FavComp favComp = new FavComp(c.getLong(1), c.getLong(2));
                favComp.setApiId(c.getLong(0));
                favComp.setTrash(c.getInt(3) == 1);
                favorites.add(favComp);
            }
        } finally {
            c.close();
        }
        return favorites;
    }

    static String[] pair(long expositionId, long itemId) {
        return new String[]{String.valueOf(expositionId), String.valueOf(itemId)};
    }
}
