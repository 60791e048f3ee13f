package com.evtania.expo.communicator;

import com.evtania.expo.providers.Company;

/**
 * <p>
 * <b>Raw data</b> of request GetcompanyRes data type.<br />
 * </p>
 */
public class RawGetCompany extends RawApiAnswer {

    // Global data
    public long ID;              // unique identifier
    /**
     * Uses upper-case names for the single-company answer, unlike the lower-case fields of the
     * companies list record.
     */
    public String NAME_RU;       // (Name.ru)
    public String NAME_EN;       // (Name.en)
    public String SHORTNAME_RU;  // (Short Name.ru)
    public String SHORTNAME_EN;  // (Short Name.en)
    public String DESCRIPTION_RU; // (Full description.ru)
    public String DESCRIPTION_EN; // (Full description.en)
    public String SHORTDESC_RU;   // (Shot description.ru)
    public String SHORTDESC_EN;   // (Shot description.en)
    public String IMAGE;          // Image path
    public String LOGO;           // LOGO
    public String WEBSITE;        // Official website
    public String EMAIL;          // Official e-mail
    public String CONTACTS_RU;    // Contacts_ru
    public String CONTACTS_EN;    // Contacts_en
    public String LINK_PRES;      //Link to presentation
    public String LINK_VIDEO;     //Link to video
    /**
     * Declared as Integer rather than int, so a missing country stays null instead of becoming 0.
     */
    public Integer COUNTRY_ID;     //Country identifier
    public String NAME_LANG3;           // (Name.lang3)
    public String SHORTNAME_LANG3;      // (Short Name.lang3)
    public String DESCRIPTION_LANG3;    // (Full description.lang3)
    public String SHORTDESC_LANG3;      // (Shot description.lang3)
    public String CONTACTS_LANG3;       // Contacts_lang3

    // Converting to Company object
    public Company toCompany() {

        // Creating Company object
        Company c1 = new Company("RU", this.ID);

        // Set company data
        c1.setNameRu(this.NAME_RU);
        c1.setNameEn(this.NAME_EN);
        c1.setShortNameRu(this.SHORTNAME_RU);
        c1.setShortNameEn(this.SHORTNAME_EN);
        c1.setDescriptionRu(this.DESCRIPTION_RU);
        c1.setDescriptionEn(this.DESCRIPTION_EN);
        c1.setShortDescRu(this.SHORTDESC_RU);
        c1.setShortDescEn(this.SHORTDESC_EN);
        c1.setImage(this.IMAGE);
        c1.setLogo(this.LOGO);
        c1.setWebsite(this.WEBSITE);
        c1.setEmail(this.EMAIL);
        c1.setContactsRu(this.CONTACTS_RU);
        c1.setContactsEn(this.CONTACTS_EN);
        c1.setLinkPres(this.LINK_PRES);
        c1.setLinkVideo(this.LINK_VIDEO);
        c1.setCountryId(this.COUNTRY_ID);
        c1.setNameLang3(this.NAME_LANG3);
        c1.setShortNameLang3(this.SHORTNAME_LANG3);
        c1.setDescriptionLang3(this.DESCRIPTION_LANG3);
        c1.setShortDescLang3(this.SHORTDESC_LANG3);
        c1.setContactsLang3(this.CONTACTS_LANG3);

        // activate() runs after all setters. The field list mirrors the companies list converter,
        // so both should change together.
        c1.activate();

        return c1;

    }

}
