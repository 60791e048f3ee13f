package com.evtania.expo.providers;

import com.evtania.expo.communicator.RawIndex2GetUserProfile;

import org.json.JSONObject;

/**
 * The questionnaire of a person found by a code (cart GUID or visitor code), table
 * CodeUserProfiles. The message holds the server JSON {"RECORDITEMS":{key:value},
 * "FIELDNAMES":{key:label}}; calcValues() fills the other fields from its RECORDITEMS.
 */
public class CodeUserProfile {

    /**
     * Visitor status of a plain visitor, the one self-registration sends.
     */
    public static final int VISITOR_STATUS_VISITOR = 818;

    private int mExpositionId;
    private String mCode;
    private String mMessage;
    private int mVisitorStatusId = -1;
    private String mFullName;
    private String mCompany;
    private String mPost;
    private String mEmail2;
    private String mCountry;
    private String mWebSite;
    private String mAvatar;
    private String mQrCodeEvtania;

    public CodeUserProfile() {
    }

    /**
     * Derives the name, company, post, second email, country, website, avatar, access code and, when it
     * is numeric, the visitor status from the message. Does nothing when the message is null or is
     * not JSON.
     */
    public void calcValues() {
        if (mMessage == null) {
            return;
        }
        try {
            JSONObject items = new JSONObject(mMessage).getJSONObject(RawIndex2GetUserProfile.RECORDITEMS_KEY);
            StringBuilder fullName = new StringBuilder();
            for (String key : new String[]{RawIndex2GetUserProfile.FIRSTNAME_ALIAS_KEY,
                    RawIndex2GetUserProfile.SECONDNAME_ALIAS_KEY, RawIndex2GetUserProfile.LASTNAME_ALIAS_KEY}) {
                String part = items.optString(key).trim();
                if (part.length() > 0) {
                    fullName.append(fullName.length() > 0 ? " " : "").append(part);
                }
            }
            mFullName = fullName.toString();
            mCompany = items.optString(RawIndex2GetUserProfile.COMPANY_ALIAS_KEY);
            mPost = items.optString(RawIndex2GetUserProfile.POST_ALIAS_KEY);
            mEmail2 = items.optString(RawIndex2GetUserProfile.EMAIL2_ALIAS_KEY);
            mCountry = items.optString(RawIndex2GetUserProfile.COUNTRY_ALIAS_KEY);
            mWebSite = items.optString(RawIndex2GetUserProfile.WEBSITE_ALIAS_KEY);
            mAvatar = items.optString(RawIndex2GetUserProfile.AVATAR_ALIAS_KEY, null);
            mQrCodeEvtania = items.optString(RawIndex2GetUserProfile.EVTANIA_AC_CODE_KEY);
            String statusId = items.optString(RawIndex2GetUserProfile.VISITOR_STATUS_ID);
            if (statusId.matches("-?\\d+")) {
                mVisitorStatusId = Integer.parseInt(statusId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The status is known when the profile carries a visitor status id.
     */
    public boolean isUnknownStatus() {
        return mVisitorStatusId <= 0;
    }

    /**
     * A person with a known status other than plain visitor counts as an exhibitor.
     */
    public boolean isExhibitor() {
        return !isUnknownStatus() && mVisitorStatusId != VISITOR_STATUS_VISITOR;
    }

    /**
     * Lower-case text the profile is searched by: name, company and post.
     */
    String getSearchText() {
        return (nonNull(mFullName) + " " + nonNull(mCompany) + " " + nonNull(mPost)).toLowerCase();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public int getExpositionId() { return mExpositionId; }

    public void setExpositionId(int expositionId) { mExpositionId = expositionId; }

    public String getCode() { return mCode; }

    public void setCode(String code) { mCode = code; }

    public String getMessage() { return mMessage; }

    public void setMessage(String message) { mMessage = message; }

    public int getVisitorStatusId() { return mVisitorStatusId; }

    public void setVisitorStatusId(int visitorStatusId) { mVisitorStatusId = visitorStatusId; }

    public String getFullName() { return mFullName; }

    void setFullName(String fullName) { mFullName = fullName; }

    public String getCompany() { return mCompany; }

    void setCompany(String company) { mCompany = company; }

    public String getPost() { return mPost; }

    void setPost(String post) { mPost = post; }

    public String getEmail2() { return mEmail2; }

    public String getCountry() { return mCountry; }

    public String getWebSite() { return mWebSite; }

    public String getAvatar() { return mAvatar; }

    public String getQrCodeEvtania() { return mQrCodeEvtania; }
}
