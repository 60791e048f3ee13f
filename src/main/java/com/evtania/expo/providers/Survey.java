package com.evtania.expo.providers;

import com.evtania.expo.utils.AuxManager;

import java.util.Date;

/**
 * A survey of an exposition or of a company (table Surveys).
 */
public class Survey {

    private final int mId;
    private boolean mIsVisitorSurvey;
    private String mTitle;
    private String mTitleEn;
    private String mTitleLang3;
    private Long mExpositionId;
    private Long mCompanyId;
    private Date mDateStart;
    private Date mDateEnd;
    private boolean mPublished;
    private boolean mTrash;
    private boolean mPassed;
    private String mLastMsg;
    private String mLastMsgEn;
    private String mLastMsgLang3;

    public Survey(String lang, int id) {
        mId = id;
    }

    /**
     * Called once every setter has run. A survey derives nothing from its fields.
     */
    public void activate() {
    }

    public int getId() { return mId; }

    public String getTitleLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mTitle, mTitleEn, mTitleLang3);
    }

    public void setVisitorSurvey(boolean isVisitorSurvey) { mIsVisitorSurvey = isVisitorSurvey; }

    public void setTitle(String title) { mTitle = title; }

    public void setTitleEn(String titleEn) { mTitleEn = titleEn; }

    public void setTitleLang3(String titleLang3) { mTitleLang3 = titleLang3; }

    public void setExpositionId(Long expositionId) { mExpositionId = expositionId; }

    public void setCompanyId(Long companyId) { mCompanyId = companyId; }

    public void setDateStart(Date dateStart) { mDateStart = dateStart; }

    public void setDateEnd(Date dateEnd) { mDateEnd = dateEnd; }

    public void setPublished(boolean published) { mPublished = published; }

    public void setTrash(boolean trash) { mTrash = trash; }

    public void setPassed(boolean passed) { mPassed = passed; }

    public void setLastMsg(String lastMsg) { mLastMsg = lastMsg; }

    public void setLastMsgEn(String lastMsgEn) { mLastMsgEn = lastMsgEn; }

    public void setLastMsgLang3(String lastMsgLang3) { mLastMsgLang3 = lastMsgLang3; }
}
