package com.evtania.expo.providers;

/**
 * A speaker of an exposition's programme (table Speakers).
 */
public class Speaker {

    private int mId;
    private int mExpositionId;
    private String mName;
    private String mNameEn;
    private String mNameLang3;
    private String mDescription;
    private String mDescriptionEn;
    private String mDescriptionLang3;
    private String mImage;
    private int mUserId;
    private boolean mPublished;
    private int mTypeId;
    private int mCategoryId;
    private int mOrderId;

    public Speaker(int id) {
        mId = id;
    }

    public void setId(int id) { mId = id; }

    public void setExpositionId(int expositionId) { mExpositionId = expositionId; }

    public void setName(String name) { mName = name; }

    public void setNameEn(String nameEn) { mNameEn = nameEn; }

    public void setNameLang3(String nameLang3) { mNameLang3 = nameLang3; }

    public void setDescription(String description) { mDescription = description; }

    public void setDescriptionEn(String descriptionEn) { mDescriptionEn = descriptionEn; }

    public void setDescriptionLang3(String descriptionLang3) { mDescriptionLang3 = descriptionLang3; }

    public void setImage(String image) { mImage = image; }

    public void setUserId(int userId) { mUserId = userId; }

    public void setPublished(boolean published) { mPublished = published; }

    public void setTypeId(int typeId) { mTypeId = typeId; }

    public void setCategoryId(int categoryId) { mCategoryId = categoryId; }

    public void setOrderId(int orderId) { mOrderId = orderId; }
}
