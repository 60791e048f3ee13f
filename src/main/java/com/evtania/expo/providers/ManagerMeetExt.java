package com.evtania.expo.providers;

import com.evtania.expo.utils.AuxManager;

/**
 * One feed item of a meeting (table ManagerMeetsExt). getType() gives 1 for an image, 2 for a
 * file, anything else for a message. filepath is a local file or a server path or URL.
 */
public class ManagerMeetExt {

    private long mId = -1;
    private long mInternalMeetExtId = -1;
    private long mInternalMeetId = -1;
    private long mType;
    private long mDateCreated;
    private long mDateCheck;
    private String mMsg;
    private String mFilePath;
    private long mTrash;
    private long mAuthorId;
    private String mSearchText;

    public ManagerMeetExt(long id) {
        mId = id;
    }

    /**
     * Completes an item once every setter has run: builds its search text from the message.
     */
    public void activate() {
        mSearchText = mMsg == null ? "" : mMsg.toLowerCase();
    }

    /**
     * Server id of the item (api_meet_ext_id).
     */
    public long getId() { return mId; }

    public long getInternalMeetExtId() { return mInternalMeetExtId; }

    void setInternalMeetExtId(long internalMeetExtId) { mInternalMeetExtId = internalMeetExtId; }

    public long getInternalMeetId() { return mInternalMeetId; }

    void setInternalMeetId(long internalMeetId) { mInternalMeetId = internalMeetId; }

    public long getType() { return mType; }

    public void setType(long type) { mType = type; }

    public long getDateCreated() { return mDateCreated; }

    public void setDateCreated(long dateCreated) { mDateCreated = dateCreated; }

    public long getDateCheck() { return mDateCheck; }

    public void setDateCheck(long dateCheck) { mDateCheck = dateCheck; }

    public String getMsg() { return mMsg; }

    public void setMsg(String msg) { mMsg = msg; }

    public String getFilePath() { return mFilePath; }

    public void setFilePath(String filePath) { mFilePath = filePath; }

    /**
     * The file as a URL: an http(s) path as it is, any other path on the API host.
     */
    public String getFileUrl() {
        if (mFilePath == null || mFilePath.startsWith("http://") || mFilePath.startsWith("https://")) {
            return mFilePath;
        }
        return AuxManager.getInstance(null).getApiHost() + mFilePath;
    }

    public long getTrash() { return mTrash; }

    public void setTrash(long trash) { mTrash = trash; }

    public long getAuthorId() { return mAuthorId; }

    public void setAuthorId(long authorId) { mAuthorId = authorId; }

    String getSearchText() { return mSearchText; }

    void setSearchText(String searchText) { mSearchText = searchText; }
}
