/*
 * Keeps one mutable profile object behind a lazily created static instance, while the
 * package-private constructor lets code in the package build separate, empty ones. The five
 * multilingual fields are three-slot arrays indexed by RU, EN and LANG3. langIndex works the slot
 * out from mLang on each call, so a setLang call changes which slot later plain gets and sets use.
 * The _en and _lang3 setters always write their fixed slot, whatever the language. getFullName is
 * built from the localized getters, so its result also follows the current language.
 */
package com.evtania.expo.userProfile;

import android.text.TextUtils;

import com.evtania.expo.providers.Exposition;

/**
 * The signed-in user's profile, one instance per process. UserProfileManager saves and restores
 * it; the sign-in fills login, password, GUID and e-mail.
 * <p>
 * Names, company and post exist in Russian, English and a third language. setLang chooses which
 * of them the plain getters and setters (getFirstName, setFirstName, ...) use: "ru" the Russian,
 * "en" the English, any other language the third one. A getter whose chosen text is empty
 * returns the Russian one.
 */
public class UserProfile {

    /**
     * isDemoMode compares the login with this constant, ignoring case.
     */
    private static final String DEMO_LOGIN = "demo@expo.example";

    /**
     * Slot indices into each three-element name array; RU is also the slot that localized falls
     * back to when the chosen one is empty.
     */
    private static final int RU = 0;
    private static final int EN = 1;
    private static final int LANG3 = 2;

    /**
     * Created by the first getInstance call and never replaced in this class.
     */
    private static UserProfile sInstance;

    /**
     * Null until setLang is called; langIndex treats null like "ru", so until then every plain
     * accessor reads and writes the Russian slot.
     */
    private String mLang;

    private long mId;
    private long mUserId;
    private String mCartGuid;
    private String mLogin;
    private String mPassword;
    private String mUserGuid;
    private String mEmail;

    /**
     * Every slot starts null; the plain setters fill only the slot of the current language.
     */
    private String[] mFirstName = new String[3];
    private String[] mSecondName = new String[3];
    private String[] mLastName = new String[3];
    private String[] mCompany = new String[3];
    private String[] mPost = new String[3];

    /**
     * The contact and about fields are stored and returned exactly as given, with no language
     * choice or fallback, unlike the name arrays.
     */
    private String mWhatsapp;
    private String mTelegram;
    private String mViewContacts;
    private String mMobilePhone;
    private String mPhone;
    private String mWebsite;
    private String mAvatar;
    private String mNewAvatarPath;
    private String mCity;
    private String mAboutCompany;
    private String mAboutMyself;

    /**
     * Lookup ids are 0 until a setter is called, as the long default.
     */
    private long mCountryId;
    private long mInfluenceId;
    private long mGenderId;
    private long mRegionId;
    private long mStaffCountId;

    UserProfile() {
    }

    /**
     * Synchronized so that concurrent first calls still end up with one shared instance.
     */
    public static synchronized UserProfile getInstance() {
        if (sInstance == null) {
            sInstance = new UserProfile();
        }
        return sInstance;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    /**
     * Matching ignores case, so "EN" gives EN, while any other non-null code, such as "de", gives
     * LANG3.
     */
    private int langIndex() {
        if (mLang == null || "ru".equalsIgnoreCase(mLang)) {
            return RU;
        }
        return "en".equalsIgnoreCase(mLang) ? EN : LANG3;
    }

    /**
     * Example: with language "en" and slots {"R", "", null}, the EN slot is empty, so "R" is
     * returned; if the Russian slot is empty too, its value, null or "", is returned as it is.
     */
    private String localized(String[] values) {
        String value = values[langIndex()];
        return TextUtils.isEmpty(value) ? values[RU] : value;
    }

    /**
     * True for the demo account the sign-in screen offers; the exposition may be null.
     */
    public boolean isDemoMode(Exposition exposition) {
        // Only the login decides the result; a null login gives false, because the call is made on
        // the constant.
        return DEMO_LOGIN.equalsIgnoreCase(mLogin);
    }

    /**
     * Last, first and second name, separated by spaces, skipping empty ones.
     */
    public String getFullName() {
        StringBuilder builder = new StringBuilder();
        // The order is last, first, second; with parts "Roe", "Jan" and null the result is "Roe
        // Jan".
        for (String part : new String[]{getLastName(), getFirstName(), getSecondName()}) {
            // isEmpty only catches null and zero length, so a part made only of spaces still
            // counts: it adds a separator, then its trimmed, empty text.
            if (!TextUtils.isEmpty(part)) {
                // The separator goes only between parts, so the result has no leading space.
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public void setCartGuid(String cartGuid) {
        mCartGuid = cartGuid;
    }

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * Names the user's local database.
     */
    public String getUserGuid() {
        return mUserGuid;
    }

    public void setUserGuid(String userGuid) {
        mUserGuid = userGuid;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getFirstName() {
        return localized(mFirstName);
    }

    public void setFirstName(String value) {
        // With language "de" this writes the same slot as setFirstName_lang3. With no language set
        // it writes the Russian slot, which every getter falls back to.
        mFirstName[langIndex()] = value;
    }

    public void setFirstName_en(String value) {
        mFirstName[EN] = value;
    }

    public void setFirstName_lang3(String value) {
        mFirstName[LANG3] = value;
    }

    public String getSecondName() {
        return localized(mSecondName);
    }

    public void setSecondName(String value) {
        mSecondName[langIndex()] = value;
    }

    public void setSecondName_en(String value) {
        mSecondName[EN] = value;
    }

    public void setSecondName_lang3(String value) {
        mSecondName[LANG3] = value;
    }

    public String getLastName() {
        return localized(mLastName);
    }

    public void setLastName(String value) {
        mLastName[langIndex()] = value;
    }

    public void setLastName_en(String value) {
        mLastName[EN] = value;
    }

    public void setLastName_lang3(String value) {
        mLastName[LANG3] = value;
    }

    public String getCompany() {
        return localized(mCompany);
    }

    public void setCompany(String value) {
        mCompany[langIndex()] = value;
    }

    public void setCompany_en(String value) {
        mCompany[EN] = value;
    }

    public void setCompany_lang3(String value) {
        mCompany[LANG3] = value;
    }

    public String getPost() {
        return localized(mPost);
    }

    public void setPost(String value) {
        mPost[langIndex()] = value;
    }

    public void setPost_en(String value) {
        mPost[EN] = value;
    }

    public void setPost_lang3(String value) {
        mPost[LANG3] = value;
    }

    public String getWhatsapp() {
        return mWhatsapp;
    }

    public void setWhatsapp(String whatsapp) {
        mWhatsapp = whatsapp;
    }

    public String getTelegram() {
        return mTelegram;
    }

    public void setTelegram(String telegram) {
        mTelegram = telegram;
    }

    /**
     * Comma-separated switches of the contacts shown to others.
     */
    public String getViewContacts() {
        return mViewContacts;
    }

    public void setViewContacts(String viewContacts) {
        mViewContacts = viewContacts;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        mMobilePhone = mobilePhone;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    /**
     * Local file of an avatar not uploaded yet; empty when none is pending.
     */
    public String getNewAvatarPath() {
        return mNewAvatarPath;
    }

    public void setNewAvatarPath(String newAvatarPath) {
        mNewAvatarPath = newAvatarPath;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getAboutCompany() {
        return mAboutCompany;
    }

    public void setAboutCompany(String aboutCompany) {
        mAboutCompany = aboutCompany;
    }

    public String getAboutMyself() {
        return mAboutMyself;
    }

    public void setAboutMyself(String aboutMyself) {
        mAboutMyself = aboutMyself;
    }

    public long getCountryId() {
        return mCountryId;
    }

    public void setCountryId(long countryId) {
        mCountryId = countryId;
    }

    public long getInfluenceId() {
        return mInfluenceId;
    }

    public void setInfluenceId(long influenceId) {
        mInfluenceId = influenceId;
    }

    public long getGenderId() {
        return mGenderId;
    }

    public void setGenderId(long genderId) {
        mGenderId = genderId;
    }

    public long getRegionId() {
        return mRegionId;
    }

    public void setRegionId(long regionId) {
        mRegionId = regionId;
    }

    public long getStaffCountId() {
        return mStaffCountId;
    }

    public void setStaffCountId(long staffCountId) {
        mStaffCountId = staffCountId;
    }
}
