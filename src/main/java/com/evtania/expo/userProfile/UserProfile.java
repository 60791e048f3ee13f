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

    private static final String DEMO_LOGIN = "demo@expo.example";

    private static final int RU = 0;
    private static final int EN = 1;
    private static final int LANG3 = 2;

    private static UserProfile sInstance;

    private String lang;

    private long id;
    private long userId;
    private String cartGuid;
    private String login;
    private String password;
    private String userGuid;
    private String email;

    private String[] firstName = new String[3];
    private String[] secondName = new String[3];
    private String[] lastName = new String[3];
    private String[] company = new String[3];
    private String[] post = new String[3];

    private String whatsapp;
    private String telegram;
    private String viewContacts;
    private String mobilePhone;
    private String phone;
    private String website;
    private String avatar;
    private String newAvatarPath;
    private String city;
    private String aboutCompany;
    private String aboutMyself;

    private long countryId;
    private long influenceId;
    private long genderId;
    private long regionId;
    private long staffCountId;

    UserProfile() {
    }

    public static synchronized UserProfile getInstance() {
        if (sInstance == null) {
            sInstance = new UserProfile();
        }
        return sInstance;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    private int langIndex() {
        if (lang == null || "ru".equalsIgnoreCase(lang)) {
            return RU;
        }
        return "en".equalsIgnoreCase(lang) ? EN : LANG3;
    }

    private String localized(String[] values) {
        String value = values[langIndex()];
        return TextUtils.isEmpty(value) ? values[RU] : value;
    }

    /**
     * True for the demo account the sign-in screen offers; the exposition may be null.
     */
    public boolean isDemoMode(Exposition exposition) {
        return DEMO_LOGIN.equalsIgnoreCase(login);
    }

    /**
     * Last, first and second name, separated by spaces, skipping empty ones.
     */
    public String getFullName() {
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{getLastName(), getFirstName(), getSecondName()}) {
            if (!TextUtils.isEmpty(part)) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setCartGuid(String cartGuid) {
        this.cartGuid = cartGuid;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Names the user's local database.
     */
    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return localized(firstName);
    }

    public void setFirstName(String value) {
        firstName[langIndex()] = value;
    }

    public void setFirstName_en(String value) {
        firstName[EN] = value;
    }

    public void setFirstName_lang3(String value) {
        firstName[LANG3] = value;
    }

    public String getSecondName() {
        return localized(secondName);
    }

    public void setSecondName(String value) {
        secondName[langIndex()] = value;
    }

    public void setSecondName_en(String value) {
        secondName[EN] = value;
    }

    public void setSecondName_lang3(String value) {
        secondName[LANG3] = value;
    }

    public String getLastName() {
        return localized(lastName);
    }

    public void setLastName(String value) {
        lastName[langIndex()] = value;
    }

    public void setLastName_en(String value) {
        lastName[EN] = value;
    }

    public void setLastName_lang3(String value) {
        lastName[LANG3] = value;
    }

    public String getCompany() {
        return localized(company);
    }

    public void setCompany(String value) {
        company[langIndex()] = value;
    }

    public void setCompany_en(String value) {
        company[EN] = value;
    }

    public void setCompany_lang3(String value) {
        company[LANG3] = value;
    }

    public String getPost() {
        return localized(post);
    }

    public void setPost(String value) {
        post[langIndex()] = value;
    }

    public void setPost_en(String value) {
        post[EN] = value;
    }

    public void setPost_lang3(String value) {
        post[LANG3] = value;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public String getTelegram() {
        return telegram;
    }

    public void setTelegram(String telegram) {
        this.telegram = telegram;
    }

    /**
     * Comma-separated switches of the contacts shown to others.
     */
    public String getViewContacts() {
        return viewContacts;
    }

    public void setViewContacts(String viewContacts) {
        this.viewContacts = viewContacts;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Local file of an avatar not uploaded yet; empty when none is pending.
     */
    public String getNewAvatarPath() {
        return newAvatarPath;
    }

    public void setNewAvatarPath(String newAvatarPath) {
        this.newAvatarPath = newAvatarPath;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAboutCompany() {
        return aboutCompany;
    }

    public void setAboutCompany(String aboutCompany) {
        this.aboutCompany = aboutCompany;
    }

    public String getAboutMyself() {
        return aboutMyself;
    }

    public void setAboutMyself(String aboutMyself) {
        this.aboutMyself = aboutMyself;
    }

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public long getInfluenceId() {
        return influenceId;
    }

    public void setInfluenceId(long influenceId) {
        this.influenceId = influenceId;
    }

    public long getGenderId() {
        return genderId;
    }

    public void setGenderId(long genderId) {
        this.genderId = genderId;
    }

    public long getRegionId() {
        return regionId;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public long getStaffCountId() {
        return staffCountId;
    }

    public void setStaffCountId(long staffCountId) {
        this.staffCountId = staffCountId;
    }
}
