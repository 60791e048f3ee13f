package com.evtania.expo.providers;

import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes the FavPrograms table, one row per exposition and program item (see
 * FavProvider).
 */
public class FavProgramProvider extends FavProvider<FavProgr> {

    public FavProgramProvider(SQLiteDatabase db, String lang) {
        super(db, "FavPrograms", "expo_program_id");
    }

    /**
     * Inserts the favourite, or replaces the row of the same exposition and program item.
     */
    public void replace(FavProgr favProgr) {
        replace(favProgr.getApiId(), favProgr.getExpositionId(), favProgr.getProgramId(), favProgr.isTrash());
    }

    /**
     * Marks the favourite as removed.
     */
    public void deleteByExpoProgramId(long expositionId, long programId) {
        markTrashed(expositionId, programId);
    }

    /**
     * Drops the row of the favourite's exposition and program item.
     */
    public void delete(FavProgr favProgr) {
        delete(favProgr.getExpositionId(), favProgr.getProgramId());
    }

    @Override
    FavProgr newFavorite(long apiId, long expositionId, long programId, boolean trash) {
        FavProgr favProgr = new FavProgr(expositionId, programId);
        favProgr.setApiId(apiId);
        favProgr.setTrash(trash);
        return favProgr;
    }
}
