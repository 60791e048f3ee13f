/*
 * Holds one product row with title and full text in three languages, a check date kept as text,
 * and a trash flag. After the setters run, activate builds the lower-case search text that
 * ItemProvider stores and matches with LIKE. Items loaded back get that text restored through the
 * package-private setter instead of recomputing it.
 */
package com.evtania.expo.providers;

import com.evtania.expo.utils.AuxManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A product of a company at an exposition (table Items). The check date is kept as the text the
 * server sends, "yyyy-MM-dd HH:mm:ss".
 */
public class Item {

    private final long mId;
    private long mExpoId;
    private long mCompanyId;
    private String mTitle;
    private String mTitleEn;
    private String mTitleLang3;
    private String mFullText;
    private String mFullTextEn;
    private String mFullTextLang3;
    private String mImage;
    private String mDateCheck;
    private boolean mTrash;
    private String mSearchString;

    /**
     * lang is accepted but not stored.
     */
    public Item(String lang, long id) {
        mId = id;
    }

    /**
     * Completes an item once every setter has run: builds its lower-case search text from the
     * titles in every language.
     */
    public void activate() {
        StringBuilder text = new StringBuilder();
        // Null or empty titles are skipped, and each other title is lower-cased and followed by a
        // space. trim then drops the last space. For example, titles "Stand A", null and "Booth"
        // give "stand a booth". If all three are empty, the result is "".
        for (String value : new String[]{mTitle, mTitleEn, mTitleLang3}) {
            if (value != null && value.length() > 0) {
                // toLowerCase() uses the device's default locale, so search text built on devices
                // with different locales can differ.
                text.append(value.toLowerCase()).append(' ');
            }
        }
        mSearchString = text.toString().trim();
    }

    public long getId() { return mId; }

    public long getExpoId() { return mExpoId; }

    public void setExpoId(long expoId) { mExpoId = expoId; }

    public long getCompanyId() { return mCompanyId; }

    public void setCompanyId(long companyId) { mCompanyId = companyId; }

    public String getTitleLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mTitle, mTitleEn, mTitleLang3);
    }

    public String getFullTextLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mFullText, mFullTextEn, mFullTextLang3);
    }

    public String getTitle() { return mTitle; }

    public void setTitle(String title) { mTitle = title; }

    public String getTitleEn() { return mTitleEn; }

    public void setTitleEn(String titleEn) { mTitleEn = titleEn; }

    public String getTitleLang3() { return mTitleLang3; }

    public void setTitleLang3(String titleLang3) { mTitleLang3 = titleLang3; }

    public String getFullText() { return mFullText; }

    public void setFullText(String fullText) { mFullText = fullText; }

    public String getFullTextEn() { return mFullTextEn; }

    public void setFullTextEn(String fullTextEn) { mFullTextEn = fullTextEn; }

    public String getFullTextLang3() { return mFullTextLang3; }

    public void setFullTextLang3(String fullTextLang3) { mFullTextLang3 = fullTextLang3; }

    public String getImage() { return mImage; }

    public void setImage(String image) { mImage = image; }

    public String getDateCheckString() { return mDateCheck; }

    public void setDateCheck(String dateCheck) { mDateCheck = dateCheck; }

    public void setDateCheck(Date dateCheck) {
        // Locale.US keeps the digits and separators in the same "yyyy-MM-dd HH:mm:ss" form as the
        // text the server sends, whatever the device locale.
        mDateCheck = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(dateCheck);
    }

    public boolean isTrash() { return mTrash; }

    public void setTrash(boolean trash) { mTrash = trash; }

    /**
     * Package-private so ItemProvider can save the search text and put it back on loaded items
     * without calling activate.
     */
    String getSearchString() { return mSearchString; }

    void setSearchString(String searchString) { mSearchString = searchString; }
}
