package com.evtania.expo.providers;

/**
 * One meeting (contact) of table ManagerMeets, created by scanning a visitor badge. The server id is
 * meet_id, the local row id is _id.
 */
public class ManagerMeet {

    private long mId = -1;
    private long mInternalId = -1;
    private long mExpositionId;
    private long mDate;
    private String mStatus;
    private int mTrash;
    private String mCartGuid;
    private long mCompanyId;
    private String mMeetNum;
    private String mOtherManager;
    private boolean mIsArchived;
    private String mSearchText;

    public ManagerMeet(long id) {
        mId = id;
    }

    /**
     * Completes a meeting once every setter has run: builds its search text from the meeting
     * number and the cart GUID.
     */
    public void activate() {
        mSearchText = ((mMeetNum == null ? "" : mMeetNum) + " " + (mCartGuid == null ? "" : mCartGuid)).toLowerCase();
    }

    public long getId() { return mId; }

    public long getInternalId() { return mInternalId; }

    void setInternalId(long internalId) { mInternalId = internalId; }

    public long getExpositionId() { return mExpositionId; }

    public void setExpositionId(long expositionId) { mExpositionId = expositionId; }

    public long getDate() { return mDate; }

    public void setDate(long date) { mDate = date; }

    public String getStatus() { return mStatus; }

    public void setStatus(String status) { mStatus = status; }

    public int getTrash() { return mTrash; }

    public void setTrash(int trash) { mTrash = trash; }

    public String getCartGuid() { return mCartGuid; }

    public void setCartGuid(String cartGuid) { mCartGuid = cartGuid; }

    public long getCompanyId() { return mCompanyId; }

    public void setCompanyId(long companyId) { mCompanyId = companyId; }

    public String getMeetNum() { return mMeetNum; }

    public void setMeetNum(String meetNum) { mMeetNum = meetNum; }

    public String getOtherManager() { return mOtherManager; }

    public void setOtherManager(String otherManager) { mOtherManager = otherManager; }

    public boolean isArchived() { return mIsArchived; }

    public void setIsArchived(boolean isArchived) { mIsArchived = isArchived; }

    String getSearchText() { return mSearchText; }

    void setSearchText(String searchText) { mSearchText = searchText; }
}
