package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import static com.evtania.expo.providers.FavCompProvider.pair;

/**
 * Reads and writes the FavPrograms table, one row per exposition and program item. A removal made
 * in the app only marks the row as trashed, so that the upload can tell the server; the row is
 * dropped afterwards with delete.
 */
public class FavProgramProvider {

    private static final String TABLE = "FavPrograms";
    private static final String BY_PAIR = "expo_id = ? AND expo_program_id = ?";

    private final SQLiteDatabase mDb;

    public FavProgramProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * Inserts the favourite, or replaces the row of the same exposition and program item.
     */
    public void replace(FavProgr favProgr) {
        ContentValues values = new ContentValues();
        values.put("id", favProgr.getApiId() > 0 ? favProgr.getApiId() : null);
        values.put("expo_id", favProgr.getExpositionId());
        values.put("expo_program_id", favProgr.getProgramId());
        values.put("trash", favProgr.isTrash() ? 1 : 0);
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Marks the favourite as removed.
     */
    public void deleteByExpoProgramId(long expositionId, long programId) {
        ContentValues values = new ContentValues();
        values.put("trash", 1);
        mDb.update(TABLE, values, BY_PAIR, pair(expositionId, programId));
    }

    /**
     * Drops the row of the favourite's exposition and program item.
     */
    public void delete(FavProgr favProgr) {
        mDb.delete(TABLE, BY_PAIR, pair(favProgr.getExpositionId(), favProgr.getProgramId()));
    }

    /**
     * Every row, the trashed ones included.
     */
    public ArrayList<FavProgr> selectAll() {
        ArrayList<FavProgr> favorites = new ArrayList<>();
        Cursor c = mDb.query(TABLE, new String[]{"id", "expo_id", "expo_program_id", "trash"}, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                FavProgr favProgr = new FavProgr(c.getLong(1), c.getLong(2));
                favProgr.setApiId(c.getLong(0));
                favProgr.setTrash(c.getInt(3) == 1);
                favorites.add(favProgr);
            }
        } finally {
            c.close();
        }
        return favorites;
    }
}
