/*
 * A plain holder. AnketProvider fills it through the setters, then calls activate, and writes it
 * back through the getters. The temp fields are never stored; they only carry what the screen
 * sets. The title getters are package-private, so code outside the package reads titles only
 * through getTitleLocalized. mTrash and mForVisitorStatus are not among the columns AnketProvider
 * maps, so they keep only what a caller sets on the object.
 */
package com.evtania.expo.providers;

import com.evtania.expo.utils.AuxManager;

import java.util.ArrayList;

/**
 * One question of an exposition's self-registration questionnaire (table Ankets). Its answers
 * are Directory entries under directory_id, or free text when isother is set. The temp fields
 * hold what the user has picked on the screen.
 */
public class Anket {

    /**
     * Holds the _id column; AnketProvider.replace uses it as the key of the row it overwrites.
     */
    private long mId;
    private long mExpositionId;
    private String mName;
    /**
     * These are the Russian, English and third-language titles; getTitleLocalized hands all three
     * to AuxManager, which chooses one.
     */
    private String mTitle, mTitleEn, mTitleLang3;
    private int mType;
    private int mDirectoryId;
    private boolean mRequired;
    private String mForVisitorStatus;
    /**
     * Sort key. AnketProvider lists questions by it, and breaks ties by _id.
     */
    private int mOrdering;
    private boolean mTrash;
    private int mSrFormId;
    private String mSrMappingRules;
    private boolean mOther;
    private boolean mSrHide;
    private String mMask;

    /**
     * Final with no setter, and the getter returns this same list, so callers change the selection
     * by editing the list itself.
     */
    private final ArrayList<Long> mTempSelectedAnswerIds = new ArrayList<>();
    private final ArrayList<Directory> mTempSelectedAnswerDirectories = new ArrayList<>();
    private String mTempSelectedOther;
    /**
     * Stays false until setTempCheckFailed changes it.
     */
    private boolean mTempCheckFailed;

    /**
     * Nothing is derived from the fields yet; called once every field is set.
     */
    public void activate() {
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Passes the titles in Russian, English, third-language order; AuxManager decides which one
     * comes back.
     */
    public String getTitleLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mTitle, mTitleEn, mTitleLang3);
    }

    /**
     * Package-private so that AnketProvider can read the raw title and store it.
     */
    String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String titleEn) {
        mTitleEn = titleEn;
    }

    String getTitleLang3() {
        return mTitleLang3;
    }

    public void setTitleLang3(String titleLang3) {
        mTitleLang3 = titleLang3;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getDirectoryId() {
        return mDirectoryId;
    }

    public void setDirectoryId(int directoryId) {
        mDirectoryId = directoryId;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public void setRequired(boolean required) {
        mRequired = required;
    }

    /**
     * Write-only: there is no getter, and AnketProvider neither reads nor stores this value.
     */
    public void setForVisitorStatus(String forVisitorStatus) {
        mForVisitorStatus = forVisitorStatus;
    }

    public int getOrdering() {
        return mOrdering;
    }

    public void setOrdering(int ordering) {
        mOrdering = ordering;
    }

    public boolean isTrash() {
        return mTrash;
    }

    public void setTrash(boolean trash) {
        mTrash = trash;
    }

    public int getSrFormId() {
        return mSrFormId;
    }

    public void setSrFormId(int srFormId) {
        mSrFormId = srFormId;
    }

    public String getSrMappingRules() {
        return mSrMappingRules;
    }

    public void setSrMappingRules(String srMappingRules) {
        mSrMappingRules = srMappingRules;
    }

    public boolean isOther() {
        return mOther;
    }

    public void setOther(boolean other) {
        mOther = other;
    }

    public boolean isSrHide() {
        return mSrHide;
    }

    public void setSrHide(boolean srHide) {
        mSrHide = srHide;
    }

    public String getMask() {
        return mMask;
    }

    public void setMask(String mask) {
        mMask = mask;
    }

    /**
     * Returns the live list, not a copy; the same holds for the directories list below.
     */
    public ArrayList<Long> getTempSelectedAnswerIds() {
        return mTempSelectedAnswerIds;
    }

    public ArrayList<Directory> getTempSelectedAnswerDirectories() {
        return mTempSelectedAnswerDirectories;
    }

    public String getTempSelectedOther() {
        return mTempSelectedOther;
    }

    public void setTempSelectedOther(String tempSelectedOther) {
        mTempSelectedOther = tempSelectedOther;
    }

    public boolean isTempCheckFailed() {
        return mTempCheckFailed;
    }

    public void setTempCheckFailed(boolean tempCheckFailed) {
        mTempCheckFailed = tempCheckFailed;
    }
}
