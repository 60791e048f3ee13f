/*
 * Holds one help entry whose title and answer each come in three languages. The entry is filled
 * through setters after construction with its fixed id. The readable text is chosen by AuxManager
 * from the three variants. The trash and published flags are exposed so callers can filter
 * entries.
 */
package com.evtania.expo.providers;

import com.evtania.expo.utils.AuxManager;

/**
 * A question and answer of the help section (table Faq).
 */
public class Faq {

    private final int mId;
    private String mTitle;
    private String mTitleEn;
    private String mTitleLang3;
    private String mFaq;
    private String mFaqEn;
    private String mFaqLang3;
    private String mApp;
    private int mTypeId;
    private boolean mTrash;
    private boolean mPublished;
    private int mOrder;

    public Faq(int id) {
        mId = id;
    }

    public void setTitle(String title) { mTitle = title; }

    public void setTitleEn(String titleEn) { mTitleEn = titleEn; }

    public void setTitleLang3(String titleLang3) { mTitleLang3 = titleLang3; }

    public void setFaq(String faq) { mFaq = faq; }

    public void setFaqEn(String faqEn) { mFaqEn = faqEn; }

    public void setFaqLang3(String faqLang3) { mFaqLang3 = faqLang3; }

    public void setApp(String app) { mApp = app; }

    public void setTypeId(int typeId) { mTypeId = typeId; }

    public void setTrash(boolean trash) { mTrash = trash; }

    public void setPublished(boolean published) { mPublished = published; }

    public void setOrder(int order) { mOrder = order; }

    public String getTitleLocalized(AuxManager auxManager) {
        // The variants go to AuxManager in the fixed order base, English, third language; which
        // one is shown is decided there. The answer text below is passed the same way.
        return auxManager.getLocalizedString(mTitle, mTitleEn, mTitleLang3);
    }

    public String getFaqLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mFaq, mFaqEn, mFaqLang3);
    }

    public boolean isTrash() { return mTrash; }

    public boolean isPublished() { return mPublished; }
}
