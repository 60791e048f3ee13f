/*
 * Holds one program item of an exposition: its dates, texts in three language variants, link,
 * company and favourite state. The provider in the same package fills the package-private fields
 * directly, sets mCompany and marks favourites, then calls activate. Callers read through getters,
 * and the localized getters hand the three variants of a text to an AuxManager. Favourite state is
 * a set of exposition ids, so one item can be a favourite at several expositions independently.
 */
package com.evtania.expo.providers;

import com.evtania.expo.utils.AuxManager;

import java.util.HashSet;

/**
 * One row of the ExpoProgramItems table (a talk, event or vacancy of an exposition). Its
 * favourite state is kept per exposition, as Company's is.
 */
public class ExpoProgramItem {

    /**
     * Language given at construction and fixed for the item's life.
     */
    final String mLang;
    long mId;
    long mExpositionId;
    long mDateStart, mDateEnd;
    String mImage;
    /**
     * Each text comes in three columns: the plain one, the English one and the lang3 one, in that
     * order wherever they are passed together.
     */
    String mPrename, mPrenameEn, mPrenameLang3;
    String mName, mNameEn, mNameLang3;
    String mDescription, mDescriptionEn, mDescriptionLang3;
    String mHallName, mHallEnName, mHallLang3Name;
    String mLabels, mChatAlias, mLink, mSpeakersList, mClassName, mQuestionsList;
    long mCompanyId;
    int mTypeId;
    boolean mPublished;
    /**
     * Set by the provider from the Companies table, not by a setter.
     */
    Company mCompany;
    /**
     * Exposition ids at which the item is a favourite; being a set, marking the same id twice
     * keeps one entry.
     */
    final HashSet<Long> mFavoriteExpositionIds = new HashSet<>();

    public ExpoProgramItem(String lang) {
        mLang = lang;
    }

    /**
     * Nothing is derived from the fields yet; called once every field is set.
     */
    public void activate() {
    }

    public long getId() {
        return mId;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public long getDateStart() {
        return mDateStart;
    }

    public long getDateEnd() {
        return mDateEnd;
    }

    /**
     * Delegates the choice among the plain, English and lang3 names to the AuxManager passed in.
     */
    public String getNameLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mName, mNameEn, mNameLang3);
    }

    public String getDescriptionLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mDescription, mDescriptionEn, mDescriptionLang3);
    }

    public String getHallNameLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mHallName, mHallEnName, mHallLang3Name);
    }

    /**
     * The broadcast of the item: its link holds the broadcast's id, or 0 when it has none.
     */
    public long getBroadcastId() {
        try {
            // Trims before parsing, so " 17 " gives 17. A null link gives 0 without parsing, and a
            // link that is not a whole number, such as a web address, lands in the catch and also
            // gives 0.
            return mLink == null ? 0 : Long.parseLong(mLink.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The company the item belongs to, or null when it has none in the database.
     */
    public Company getCompany() {
        return mCompany;
    }

    public boolean isFavorite(long expositionId) {
        return mFavoriteExpositionIds.contains(expositionId);
    }

    /**
     * Adding an id already present, or removing one that is absent, leaves the set unchanged.
     */
    public void setFavorite(long expositionId, boolean favorite) {
        if (favorite) {
            mFavoriteExpositionIds.add(expositionId);
        } else {
            mFavoriteExpositionIds.remove(expositionId);
        }
    }

    public void setId(long id) {
        mId = id;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public void setDateStart(long dateStart) {
        mDateStart = dateStart;
    }

    public void setDateEnd(long dateEnd) {
        mDateEnd = dateEnd;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public void setPrename(String prename) {
        mPrename = prename;
    }

    public void setPrenameEn(String prenameEn) {
        mPrenameEn = prenameEn;
    }

    public void setPrenameLang3(String prenameLang3) {
        mPrenameLang3 = prenameLang3;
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

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDescriptionEn(String descriptionEn) {
        mDescriptionEn = descriptionEn;
    }

    public void setDescriptionLang3(String descriptionLang3) {
        mDescriptionLang3 = descriptionLang3;
    }

    public void setHallName(String hallName) {
        mHallName = hallName;
    }

    public void setHallEnName(String hallEnName) {
        mHallEnName = hallEnName;
    }

    public void setHallLang3Name(String hallLang3Name) {
        mHallLang3Name = hallLang3Name;
    }

    public void setLabels(String labels) {
        mLabels = labels;
    }

    public void setCompanyId(long companyId) {
        mCompanyId = companyId;
    }

    public void setTypeId(int typeId) {
        mTypeId = typeId;
    }

    public void setChatAlias(String chatAlias) {
        mChatAlias = chatAlias;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public void setSpeakersList(String speakersList) {
        mSpeakersList = speakersList;
    }

    /**
     * The provider's exposition and company selects return only items whose flag is true.
     */
    public void setPublished(boolean published) {
        mPublished = published;
    }

    public void setClassName(String className) {
        mClassName = className;
    }

    public void setQuestionsList(String questionsList) {
        mQuestionsList = questionsList;
    }
}
