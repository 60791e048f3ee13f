package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes a favourites table (FavCompanies, FavPrograms), one row per exposition and
 * item. A removal made in the app only marks the row as trashed, so that the upload can tell the
 * server; the row is dropped afterwards with delete.
 */
abstract class FavProvider<T> {

    private final SQLiteDatabase mDb;
    private final String mTable;
    private final String mItemColumn;
    private final String mByPair;

    FavProvider(SQLiteDatabase db, String table, String itemColumn) {
        mDb = db;
        mTable = table;
        mItemColumn = itemColumn;
        mByPair = "expo_id = ? AND " + itemColumn + " = ?";
    }

    /**
     * The favourite of a row; apiId is the server id, 0 when it has none yet.
     */
    abstract T newFavorite(long apiId, long expositionId, long itemId, boolean trash);

    /**
     * Inserts the favourite, or replaces the row of the same exposition and item.
     */
    void replace(long apiId, long expositionId, long itemId, boolean trash) {
        ContentValues values = new ContentValues();
        values.put("id", apiId > 0 ? apiId : null);
        values.put("expo_id", expositionId);
        values.put(mItemColumn, itemId);
        values.put("trash", trash ? 1 : 0);
        mDb.insertWithOnConflict(mTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Marks the favourite as removed.
     */
    void markTrashed(long expositionId, long itemId) {
        ContentValues values = new ContentValues();
        values.put("trash", 1);
        mDb.update(mTable, values, mByPair, pair(expositionId, itemId));
    }

    /**
     * Drops the row of the exposition and item.
     */
    void delete(long expositionId, long itemId) {
        mDb.delete(mTable, mByPair, pair(expositionId, itemId));
    }

    /**
     * Every row, the trashed ones included.
     */
    public ArrayList<T> selectAll() {
        ArrayList<T> favorites = new ArrayList<>();
        Cursor c = mDb.query(mTable, new String[]{"id", "expo_id", mItemColumn, "trash"}, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                favorites.add(newFavorite(c.getLong(0), c.getLong(1), c.getLong(2), c.getInt(3) == 1));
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
