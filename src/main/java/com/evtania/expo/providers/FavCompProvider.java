package com.evtania.expo.providers;

import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes the FavCompanies table, one row per exposition and company (see FavProvider).
 */
public class FavCompProvider extends FavProvider<FavComp> {

    public FavCompProvider(SQLiteDatabase db, String lang) {
        super(db, "FavCompanies", "company_id");
    }

    /**
     * Inserts the favourite, or replaces the row of the same exposition and company.
     */
    public void replace(FavComp favComp) {
        replace(favComp.getApiId(), favComp.getExpositionId(), favComp.getCompanyId(), favComp.isTrash());
    }

    /**
     * Marks the favourite as removed.
     */
    public void deleteByCompanyId(long expositionId, long companyId) {
        markTrashed(expositionId, companyId);
    }

    /**
     * Drops the row of the favourite's exposition and company.
     */
    public void delete(FavComp favComp) {
        delete(favComp.getExpositionId(), favComp.getCompanyId());
    }

    @Override
    FavComp newFavorite(long apiId, long expositionId, long companyId, boolean trash) {
        FavComp favComp = new FavComp(expositionId, companyId);
        favComp.setApiId(apiId);
        favComp.setTrash(trash);
        return favComp;
    }
}
