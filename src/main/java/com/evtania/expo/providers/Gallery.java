/*
 * Abstract base for one gallery image, holding its id, address, status, modification text and a
 * title in three languages. The fields are package-private, so subclasses and other classes in
 * this package read them directly. The title is resolved through AuxManager.
 */
package com.evtania.expo.providers;

import com.evtania.expo.utils.AuxManager;

/**
 * An image of a gallery (a company's or an exposition's): its address, title and status.
 */
public abstract class Gallery {

    long mId;
    String mUrl;
    String mStatus;
    /**
     * Base, English and third-language titles, passed to AuxManager in that order.
     */
    String mTitle, mTitleEn, mTitleLang3;
    String mModified;

    public void setId(long id) {
        mId = id;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getTitleLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mTitle, mTitleEn, mTitleLang3);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleEn(String titleEn) {
        mTitleEn = titleEn;
    }

    public void setTitleLang3(String titleLang3) {
        mTitleLang3 = titleLang3;
    }

    public void setModified(String modified) {
        mModified = modified;
    }
}
