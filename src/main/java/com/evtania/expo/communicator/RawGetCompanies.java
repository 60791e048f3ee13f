/*
 * Carries the host's company list answer. Each raw record can either build a new Company with
 * toCompany or refresh an existing one with updateCompany. Both paths copy the same twenty-two
 * text, link and country fields in the same order and then call activate. updateCompany never
 * reads id, so the target keeps its own id and language, while toCompany builds the object from
 * "RU" and the record's id.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.providers.Company;

import java.util.List;

/**
 * <p>
 * <b>Raw data</b> of request GetcompaniesRes data type.<br />
 * </p>
 */
public class RawGetCompanies extends RawApiAnswer {

        /**
         * The count is taken as sent; it is not compared with the size of RECORDITEMS.
         */
        public int RECORDCOUNT;     // Number of records sent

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
             * country_id is a boxed Integer, so it stays null when never set, and that null is
             * handed to setCountryId as is.
             */
            public Integer country_id;   //Country identifier
            public String name_lang3;               // (Name.lang3)
            public String shortname_lang3;          // (Name.lang3)
            public String description_lang3;        // (Full description.lang3)
            public String shortdesc_lang3;          // (Shot description.lang3)
            public String contacts_lang3;           // Contacts

            // Updating Company object
            public void updateCompany(Company company) {

                // Setting data
                company.setNameRu(this.name_ru);
                // Each setter gets the record's value as is, null included; nothing here skips
                // empty fields to keep the company's old value.
                company.setNameEn(this.name_en);
                company.setShortNameRu(this.shortname_ru);
                company.setShortNameEn(this.shortname_en);
                company.setDescriptionRu(this.description_ru);
                company.setDescriptionEn(this.description_en);
                company.setShortDescRu(this.shortdesc_ru);
                company.setShortDescEn(this.shortdesc_en);
                company.setImage(this.image);
                company.setLogo(this.logo);
                company.setWebsite(this.website);
                company.setEmail(this.email);
                company.setContactsRu(this.contacts_ru);
                company.setContactsEn(this.contacts_en);
                company.setLinkPres(this.link_pres);
                company.setLinkVideo(this.link_video);
                // A null country id reaches the company here unchanged, in both the update and the
                // create path.
                company.setCountryId(this.country_id);
                company.setNameLang3(this.name_lang3);
                company.setShortNameLang3(this.shortname_lang3);
                company.setDescriptionLang3(this.description_lang3);
                company.setShortDescLang3(this.shortdesc_lang3);
                company.setContactsLang3(this.contacts_lang3);

                // activate follows the last setter, so an updated company is activated again with
                // its new values.
                company.activate();

            }

            // Converting to Company object
            public Company toCompany() {

                // Creating Company object
                Company company = new Company("RU", this.id);

                // Set company data
                company.setNameRu(this.name_ru);
                // This is the same setter sequence as updateCompany, in the same order; when a
                // field is added, both lists must get it to keep the two paths in step.
                company.setNameEn(this.name_en);
                company.setShortNameRu(this.shortname_ru);
                company.setShortNameEn(this.shortname_en);
                company.setDescriptionRu(this.description_ru);
                company.setDescriptionEn(this.description_en);
                company.setShortDescRu(this.shortdesc_ru);
                company.setShortDescEn(this.shortdesc_en);
                company.setImage(this.image);
                company.setLogo(this.logo);
                company.setWebsite(this.website);
                company.setEmail(this.email);
                company.setContactsRu(this.contacts_ru);
                company.setContactsEn(this.contacts_en);
                company.setLinkPres(this.link_pres);
                company.setLinkVideo(this.link_video);
                company.setCountryId(this.country_id);
                company.setNameLang3(this.name_lang3);
                company.setShortNameLang3(this.shortname_lang3);
                company.setDescriptionLang3(this.description_lang3);
                company.setShortDescLang3(this.shortdesc_lang3);
                company.setContactsLang3(this.contacts_lang3);

                // As in updateCompany, activate runs only after all fields are set.
                company.activate();

                return company;

            }

        }

    }
