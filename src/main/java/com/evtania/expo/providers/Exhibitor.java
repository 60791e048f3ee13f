package com.evtania.expo.providers;

/**
 * A company's stand at one exposition (table Exhibitors). scheme_pos holds the stand's shape on
 * the hall scheme as a JSON object.
 */
public class Exhibitor {

    private long mCompanyId;
    private long mExpositionId;
    private String mSpaceNumber;
    private String mSchemePos;
    private int mOrderLevel;

    /**
     * Nothing is derived from the fields yet; called once every field is set.
     */
    public void activate() {
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long companyId) {
        mCompanyId = companyId;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public String getSpaceNumber() {
        return mSpaceNumber;
    }

    public void setSpaceNumber(String spaceNumber) {
        mSpaceNumber = spaceNumber;
    }

    public String getSchemePos() {
        return mSchemePos;
    }

    public void setSchemePos(String schemePos) {
        mSchemePos = schemePos;
    }

    public int getOrderLevel() {
        return mOrderLevel;
    }

    public void setOrderLevel(int orderLevel) {
        mOrderLevel = orderLevel;
    }
}
