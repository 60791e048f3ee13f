package com.evtania.expo.communicator;

import com.evtania.expo.providers.Company;

import java.util.List;

/**
 * <p>
 * <b>Raw data</b> of request GetcompaniesRes data type.<br />
 * </p>
 */
public class RawGetCompanies extends RawApiAnswer {

        public int RECORDCOUNT;     // Number of records sent

        /**
         * Holds the records that toCompany or updateCompany convert. Nothing here checks it
         * against RECORDCOUNT.
         */
        public List<GetCompaniesRecordItem> RECORDITEMS;

        /**
         * To company JSON data => {@link Company}
         */
        public static class GetCompaniesRecordItem {

            // Data segment
            public long id;		        // unique identifier
            public String name_ru;		// (Name.ru)
            public String name_en;      // (Name.en)
            public String shortname_ru;	// (Name.ru)
            public String shortname_en;	// (Name.en)
            public String description_ru;	// (Full description.ru)
            public String description_en;	// (Full description.en)
            public String shortdesc_ru; // (Shot description.ru)
            public String shortdesc_en; // (Shot description.en)
            public String image;        // Image path
            public String logo;         // LOGO
            public String website;      // Official website
            public String email;        // Official e-mail
            public String contacts_ru;  // Contacts
            public String contacts_en;	// Contacts
            public String link_pres;    //Link to presentation
            public String link_video;   //Link to video
            /**
             * Declared as Integer rather than int, so a missing country stays null instead of
             * becoming 0.
             */
            public Integer country_id;   //Country identifier
            public String name_lang3;               // (Name.lang3)
            public String shortname_lang3;          // (Name.lang3)
            public String description_lang3;        // (Full description.lang3)
            public String shortdesc_lang3;          // (Shot description.lang3)
            public String contacts_lang3;           // Contacts

            // Updating Company object
            public void updateCompany(Company c1) {

                // Setting data
                c1.setNameRu(this.name_ru);
                c1.setNameEn(this.name_en);
                c1.setShortNameRu(this.shortname_ru);
                c1.setShortNameEn(this.shortname_en);
                c1.setDescriptionRu(this.description_ru);
                c1.setDescriptionEn(this.description_en);
                c1.setShortDescRu(this.shortdesc_ru);
                c1.setShortDescEn(this.shortdesc_en);
                c1.setImage(this.image);
                c1.setLogo(this.logo);
                c1.setWebsite(this.website);
                c1.setEmail(this.email);
                c1.setContactsRu(this.contacts_ru);
                c1.setContactsEn(this.contacts_en);
                c1.setLinkPres(this.link_pres);
                c1.setLinkVideo(this.link_video);
                c1.setCountryId(this.country_id);
                c1.setNameLang3(this.name_lang3);
                c1.setShortNameLang3(this.shortname_lang3);
                c1.setDescriptionLang3(this.description_lang3);
                c1.setShortDescLang3(this.shortdesc_lang3);
                c1.setContactsLang3(this.contacts_lang3);

                // Writes every field except the ID into the given Company, then activates it. This
                // field list must stay in step with toCompany below.
                c1.activate();

            }

            // Converting to Company object
            public Company toCompany() {

                // Creating Company object
                Company c1 = new Company("RU", this.id);

                // Set company data
                c1.setNameRu(this.name_ru);
                c1.setNameEn(this.name_en);
                c1.setShortNameRu(this.shortname_ru);
                c1.setShortNameEn(this.shortname_en);
                c1.setDescriptionRu(this.description_ru);
                c1.setDescriptionEn(this.description_en);
                c1.setShortDescRu(this.shortdesc_ru);
                c1.setShortDescEn(this.shortdesc_en);
                c1.setImage(this.image);
                c1.setLogo(this.logo);
                c1.setWebsite(this.website);
                c1.setEmail(this.email);
                c1.setContactsRu(this.contacts_ru);
                c1.setContactsEn(this.contacts_en);
                c1.setLinkPres(this.link_pres);
                c1.setLinkVideo(this.link_video);
                c1.setCountryId(this.country_id);
                c1.setNameLang3(this.name_lang3);
                c1.setShortNameLang3(this.shortname_lang3);
                c1.setDescriptionLang3(this.description_lang3);
                c1.setShortDescLang3(this.shortdesc_lang3);
                c1.setContactsLang3(this.contacts_lang3);

                // Uses the same field list as updateCompany, applied to a new Company built with
                // language RU and this record's ID.
                c1.activate();

                return c1;

            }

        }

    }
