package com.evtania.expo.providers;

import com.evtania.expo.utils.AuxManager;

/**
 * One entry of the Directories table: a category (found by its alias) or a value under one.
 * Entries are equal when their ids are.
 */
public class Directory {

    private final String mLang;
    private final long mId;
    private final long mParentId;
    private final String mAlias;
    private String mTitle, mTitleEn, mTitleLang3;
    private boolean mPublished = true;
    private boolean mTrash;
    int mLevel;

    public Directory(String lang, long id, long parentId, String alias, String title) {
        mLang = lang;
        mId = id;
        mParentId = parentId;
        mAlias = alias;
        mTitle = title;
    }

    public long getId() {
        return mId;
    }

    public long getParentId() {
        return mParentId;
    }

    public String getAlias() {
        return mAlias;
    }

    /**
     * The title in the language the entry was read in.
     */
    public String getTitle() {
        return AuxManager.getLocalizedString(mLang, mTitle, mTitleEn, mTitleLang3);
    }

    public String getTitleLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mTitle, mTitleEn, mTitleLang3);
    }

    /**
     * The localized title led by one "- " for each level below the category it was selected
     * from.
     */
    public String getLeveledTitle(AuxManager auxManager) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mLevel; i++) {
            builder.append("- ");
        }
        return builder.append(getTitleLocalized(auxManager)).toString();
    }

    String getTitleRu() {
        return mTitle;
    }

    String getTitleEn() {
        return mTitleEn;
    }

    String getTitleLang3() {
        return mTitleLang3;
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

    public boolean isPublished() {
        return mPublished;
    }

    public void setPublished(boolean published) {
        mPublished = published;
    }

    public boolean isTrash() {
        return mTrash;
    }

    public void setTrash(boolean trash) {
        mTrash = trash;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Directory && ((Directory) o).mId == mId;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(mId).hashCode();
    }
}
