package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import static com.evtania.expo.providers.FavProvider.pair;

/**
 * Reads and writes the Rubricators table.
 */
public class RubricatorProvider {

    private static final String TABLE = "Rubricators";

    private final SQLiteDatabase mDb;

    public RubricatorProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * For each of the given rubricators, in their order, the directory ids the company chose at
     * the exposition. Rubricators the company chose nothing under are left out.
     */
    public HashMap<Long, HashSet<Long>> selectByCompanyAndExpoId(long expositionId, long companyId, Collection<Long> rubricatorIds) {
        HashMap<Long, HashSet<Long>> chosen = new HashMap<>();
        Cursor c = mDb.query(TABLE, new String[]{"directory_pid", "directory_id"}, "exposition_id = ? AND company_id = ?",
                pair(expositionId, companyId), null, null, "_id");
        try {
            while (c.moveToNext()) {
                HashSet<Long> ids = chosen.get(c.getLong(0));
                if (ids == null) {
                    ids = new HashSet<>();
                    chosen.put(c.getLong(0), ids);
                }
                ids.add(c.getLong(1));
            }
        } finally {
            c.close();
        }
        LinkedHashMap<Long, HashSet<Long>> result = new LinkedHashMap<>();
        for (Long rubricatorId : rubricatorIds) {
            if (chosen.containsKey(rubricatorId)) {
                result.put(rubricatorId, chosen.get(rubricatorId));
            }
        }
        return result;
    }

    /**
     * Inserts the row, or replaces the row with the same id.
     */
    public void replace(Rubricator rubricator) {
        ContentValues values = new ContentValues();
        values.put("_id", rubricator.getId());
        values.put("exposition_id", rubricator.getExpositionId());
        values.put("company_id", rubricator.getCompanyId());
        values.put("directory_id", rubricator.getDirectoryId());
        values.put("directory_pid", rubricator.getDirectoryPid());
        values.put("value", rubricator.getValue());
        values.put("value_en", rubricator.getValueEn());
        values.put("value_lang3", rubricator.getValueLang3());
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
