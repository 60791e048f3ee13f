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
        Company company = new Company("RU", this.ID);

        // Set company data
        company.setNameRu(this.NAME_RU);
        company.setNameEn(this.NAME_EN);
        company.setShortNameRu(this.SHORTNAME_RU);
        company.setShortNameEn(this.SHORTNAME_EN);
        company.setDescriptionRu(this.DESCRIPTION_RU);
        company.setDescriptionEn(this.DESCRIPTION_EN);
        company.setShortDescRu(this.SHORTDESC_RU);
        company.setShortDescEn(this.SHORTDESC_EN);
        company.setImage(this.IMAGE);
        company.setLogo(this.LOGO);
        company.setWebsite(this.WEBSITE);
        company.setEmail(this.EMAIL);
        company.setContactsRu(this.CONTACTS_RU);
        company.setContactsEn(this.CONTACTS_EN);
        company.setLinkPres(this.LINK_PRES);
        company.setLinkVideo(this.LINK_VIDEO);
        company.setCountryId(this.COUNTRY_ID);
        company.setNameLang3(this.NAME_LANG3);
        company.setShortNameLang3(this.SHORTNAME_LANG3);
        company.setDescriptionLang3(this.DESCRIPTION_LANG3);
        company.setShortDescLang3(this.SHORTDESC_LANG3);
        company.setContactsLang3(this.CONTACTS_LANG3);

        // activate() runs after all setters. The field list mirrors the companies list converter,
        // so both should change together.
        company.activate();

        return company;

    }

}
