package com.evtania.expo.providers;

/**
 * A news article of an exposition in one language (table News).
 */
public class News {

    long mId;
    long mExpositionId;
    long mPublishUp;
    String mTitle;
    String mFulltext;
    String mImage;
    int mIsOrgNews;
    String mLang;

    public News() {
    }

    public void setId(long id) { mId = id; }

    public void setExpositionId(long expositionId) { mExpositionId = expositionId; }

    public void setPublishUp(long publishUp) { mPublishUp = publishUp; }

    public void setTitle(String title) { mTitle = title; }

    public void setFulltext(String fulltext) { mFulltext = fulltext; }

    public void setImage(String image) { mImage = image; }

    public void setIsOrgNews(int isOrgNews) { mIsOrgNews = isOrgNews; }

    public void setLang(String lang) { mLang = lang; }

    public String getTitle() { return mTitle; }

    public String getFulltext() { return mFulltext; }

    public String getImage() { return mImage; }
}
