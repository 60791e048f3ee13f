package com.evtania.expo.providers;

import com.evtania.expo.utils.AuxManager;

/**
 * A file attached to an item (table Attaches).
 */
public class Attach {

    private final long mId;
    private long mItemId;
    private String mFilename;
    private String mLink;
    private String mTitle;
    private String mTitleEn;
    private String mTitleLang3;
    private int mHits;
    private int mSizeKb;
    private String mFileExt = "";

    public Attach(String lang, long id) {
        mId = id;
    }

    /**
     * Completes an attachment once every setter has run: takes the file extension from the file
     * name, lower case and without the dot ("" when there is none).
     */
    public void activate() {
        int dot = mFilename == null ? -1 : mFilename.lastIndexOf('.');
        mFileExt = dot < 0 ? "" : mFilename.substring(dot + 1).toLowerCase();
    }

    public long getId() { return mId; }

    public long getItemId() { return mItemId; }

    public void setItemId(long itemId) { mItemId = itemId; }

    public String getFilename() { return mFilename; }

    public void setFilename(String filename) { mFilename = filename; }

    /**
     * The link of the file, "" when there is none.
     */
    public String getLink() { return mLink == null ? "" : mLink; }

    public void setLink(String link) { mLink = link; }

    public String getTitleLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mTitle, mTitleEn, mTitleLang3);
    }

    public String getTitle() { return mTitle; }

    public void setTitle(String title) { mTitle = title; }

    public String getTitleEn() { return mTitleEn; }

    public void setTitleEn(String titleEn) { mTitleEn = titleEn; }

    public String getTitleLang3() { return mTitleLang3; }

    public void setTitleLang3(String titleLang3) { mTitleLang3 = titleLang3; }

    public int getHits() { return mHits; }

    public void setHits(int hits) { mHits = hits; }

    public int getSizeKb() { return mSizeKb; }

    public void setSizeKb(int sizeKb) { mSizeKb = sizeKb; }

    public String getFileExt() { return mFileExt; }
}
