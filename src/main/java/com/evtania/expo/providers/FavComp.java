package com.evtania.expo.providers;

/**
 * A favourite company of the user at one exposition (table FavCompanies). A trashed row is a
 * removal the server has not been told of yet, or one the server reports.
 */
public class FavComp {

    private long mApiId;
    private long mExpositionId;
    private long mCompanyId;
    private long mCreated;
    private boolean mTrash;

    public FavComp() {
    }

    public FavComp(long expositionId, long companyId) {
        mExpositionId = expositionId;
        mCompanyId = companyId;
    }

    public long getApiId() {
        return mApiId;
    }

    public void setApiId(long apiId) {
        mApiId = apiId;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long companyId) {
        mCompanyId = companyId;
    }

    public void setCreated(long created) {
        mCreated = created;
    }

    public boolean isTrash() {
        return mTrash;
    }

    public void setTrash(boolean trash) {
        mTrash = trash;
    }
}
