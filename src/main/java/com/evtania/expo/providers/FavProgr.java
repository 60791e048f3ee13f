package com.evtania.expo.providers;

/**
 * A favourite program item of the user at one exposition (table FavPrograms). A trashed row is a
 * removal the server has not been told of yet, or one the server reports.
 */
public class FavProgr {

    private long mApiId;
    private long mUserId;
    private long mExpositionId;
    private long mProgramId;
    private long mCreated;
    private boolean mTrash;

    public FavProgr() {
    }

    public FavProgr(long expositionId, long programId) {
        mExpositionId = expositionId;
        mProgramId = programId;
    }

    public long getApiId() {
        return mApiId;
    }

    public void setApiId(long apiId) {
        mApiId = apiId;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public long getProgramId() {
        return mProgramId;
    }

    public void setProgramId(long programId) {
        mProgramId = programId;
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
