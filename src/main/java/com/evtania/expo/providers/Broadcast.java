package com.evtania.expo.providers;

import android.text.TextUtils;

import com.evtania.expo.utils.AuxManager;

/**
 * One row of the Broadcasts table: a live stream of an exposition. The link is either a URL or
 * the HTML code that embeds the player.
 */
public class Broadcast {

    final String mLang;
    final long mId;
    long mExpositionId;
    String mName, mNameEn, mNameLang3;
    String mLink, mLinkEn, mLinkLang3;
    String mPageLink;
    long mDateStart, mDateEnd;
    int mOrder;

    public Broadcast(String lang, long id) {
        mLang = lang;
        mId = id;
    }

    /**
     * Nothing is derived from the fields yet; called once the fields are set.
     */
    public void activate() {
    }

    public String getLocalizedName(AuxManager auxManager) {
        return auxManager.getLocalizedString(mName, mNameEn, mNameLang3);
    }

    /**
     * The link in the desired language, or null when the broadcast has none.
     */
    public String getLocalizedLink(AuxManager auxManager) {
        String link = auxManager.getLocalizedString(mLink, mLinkEn, mLinkLang3);
        return TextUtils.isEmpty(link) ? null : link;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNameEn(String nameEn) {
        mNameEn = nameEn;
    }

    public void setNameLang3(String nameLang3) {
        mNameLang3 = nameLang3;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public void setLinkEn(String linkEn) {
        mLinkEn = linkEn;
    }

    public void setLinkLang3(String linkLang3) {
        mLinkLang3 = linkLang3;
    }

    public void setPageLink(String pageLink) {
        mPageLink = pageLink;
    }

    public void setDateStart(long dateStart) {
        mDateStart = dateStart;
    }

    public void setDateEnd(long dateEnd) {
        mDateEnd = dateEnd;
    }

    public void setOrder(int order) {
        mOrder = order;
    }
}
