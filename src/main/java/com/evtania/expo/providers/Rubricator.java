package com.evtania.expo.providers;

/**
 * One row of the Rubricators table: a value (directory_id) a company chose at an exposition under
 * one rubricator (directory_pid).
 */
public class Rubricator {

    private final long mId;
    private long mExpositionId;
    private long mCompanyId;
    private long mDirectoryId;
    private long mDirectoryPid;
    private String mValue, mValueEn, mValueLang3;

    public Rubricator(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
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

    public long getDirectoryId() {
        return mDirectoryId;
    }

    public void setDirectoryId(long directoryId) {
        mDirectoryId = directoryId;
    }

    public long getDirectoryPid() {
        return mDirectoryPid;
    }

    public void setDirectoryPid(long directoryPid) {
        mDirectoryPid = directoryPid;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getValueEn() {
        return mValueEn;
    }

    public void setValueEn(String valueEn) {
        mValueEn = valueEn;
    }

    public String getValueLang3() {
        return mValueLang3;
    }

    public void setValueLang3(String valueLang3) {
        mValueLang3 = valueLang3;
    }
}
