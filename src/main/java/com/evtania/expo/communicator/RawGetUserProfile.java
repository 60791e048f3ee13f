/*
 * Maps the user-profile API answer, whose fields sit at the top level rather than in a record
 * list, onto the UserProfile obtained from UserProfile.getInstance(). toUserProfile writes ids,
 * names and company data in English, default and lang3 variants, contact channels, and an avatar
 * path prefixed with the API host, then returns that same object.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.utils.AuxManager;

class RawGetUserProfile extends RawApiAnswer {

    public long id;
    public long user_id;
    public String cart_guid;
    public long country_id;
    public long influence_id;
    public long gender_id;
    public long region_id;
    public long responsibility_id;
    public long staffcount_id;

    public String firstname_en;
    public String secondname_en;
    public String lastname_en;
    public String company_en;
    public String post_en;

    public String firstname;
    public String secondname;
    public String lastname;
    public String company;
    public String post;

    public String whatsapp;
    public String telegram;
    public String view_contacts;

    public String email;
    public String mobilephone;
    public String phone;
    public String website;
    public String phone_ext;
    public String avatar;
    public String city;
    public String company_info;
    public String user_info;

    public String firstname_lang3;
    public String secondname_lang3;
    public String lastname_lang3;
    public String company_lang3;
    public String post_lang3;

    /**
     * Fills the object returned by getInstance instead of creating a new one, so values it already
     * held are overwritten field by field.
     */
    public UserProfile toUserProfile(){
        UserProfile userProfile = UserProfile.getInstance();
        userProfile.setId(id);
        userProfile.setUserId(user_id);
        userProfile.setCartGuid(cart_guid);
        userProfile.setCountryId(country_id);
        userProfile.setInfluenceId(influence_id);
        userProfile.setGenderId(gender_id);
        userProfile.setRegionId(region_id);
        userProfile.setStaffCountId(staffcount_id);

        // The English name setters run right after setLang("EN") and the default ones right after
        // setLang("RU"). New name fields belong inside the matching block, because the language
        // call comes before them.
        userProfile.setLang("EN");

        userProfile.setFirstName_en(firstname_en);
        userProfile.setSecondName_en(secondname_en);
        userProfile.setLastName_en(lastname_en);
        userProfile.setCompany_en(company_en);
        userProfile.setPost_en(post_en);

        userProfile.setLang("RU");
        userProfile.setFirstName(firstname);
        userProfile.setSecondName(secondname);
        userProfile.setLastName(lastname);
        userProfile.setCompany(company);
        userProfile.setPost(post);

        userProfile.setWhatsapp(whatsapp);
        userProfile.setTelegram(telegram);
        userProfile.setViewContacts(view_contacts);

        userProfile.setEmail(email);
        userProfile.setMobilePhone(mobilephone);
        userProfile.setPhone(phone);
        userProfile.setWebsite(website);

        // The avatar arrives as a path and becomes a full address by prefixing the API host.
        // AuxManager.getInstance is called with a null context here.
        userProfile.setAvatar(AuxManager.getInstance(null).getApiHost() + avatar);

        userProfile.setCity(city);
        userProfile.setAboutCompany(company_info);
        userProfile.setAboutMyself(user_info);

        userProfile.setFirstName_lang3(firstname_lang3);
        userProfile.setSecondName_lang3(secondname_lang3);
        userProfile.setLastName_lang3(lastname_lang3);
        userProfile.setCompany_lang3(company_lang3);
        userProfile.setPost_lang3(post_lang3);

        return userProfile;
    }

}
