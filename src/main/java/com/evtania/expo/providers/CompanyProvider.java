/*
 * Loads and saves Company objects. select reads one Companies row by _id, then collects the
 * exposition ids of that company's untrashed FavCompanies rows into its favourite set and calls
 * activate. replace and updatePersons both write through updateOrInsert, which changes only the
 * columns they put, so company fields and the persons JSON can arrive separately and in either
 * order without overwriting each other.
 */
package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import static com.evtania.expo.providers.ExpositionProvider.text;

/**
 * Reads and writes the Companies table. A company's favourite state comes from the untrashed
 * rows of FavCompanies.
 */
public class CompanyProvider {

    private static final String TABLE = "Companies";

    private final SQLiteDatabase mDb;
    private final String mLang;

    public CompanyProvider(SQLiteDatabase db, String lang) {
        mDb = db;
        mLang = lang;
    }

    /**
     * The company with that id, or null.
     */
    public Company select(long id) {
        Company company = null;
        String[] args = {String.valueOf(id)};
        // The same argument array is reused for the FavCompanies query below, where it binds
        // company_id.
        Cursor c = mDb.query(TABLE, null, "_id = ?", args, null, null, null);
        try {
            if (c.moveToFirst()) {
                company = new Company(mLang, id);
                company.mNameRu = text(c, "name");
                company.mNameEn = text(c, "name_en");
                company.mNameLang3 = text(c, "name_lang3");
                company.mShortNameRu = text(c, "short_name");
                company.mShortNameEn = text(c, "short_name_en");
                company.mShortNameLang3 = text(c, "short_name_lang3");
                company.mDescriptionRu = text(c, "description");
                company.mDescriptionEn = text(c, "description_en");
                company.mDescriptionLang3 = text(c, "description_lang3");
                company.mShortDescRu = text(c, "short_desc");
                company.mShortDescEn = text(c, "short_desc_en");
                company.mShortDescLang3 = text(c, "short_desc_lang3");
                company.mContactsRu = text(c, "contacts");
                company.mContactsEn = text(c, "contacts_en");
                company.mContactsLang3 = text(c, "contacts_lang3");
                company.mImage = text(c, "image");
                company.mLogo = text(c, "logo");
                company.mWebsite = text(c, "website");
                company.mEmail = text(c, "email");
                company.mLinkPres = text(c, "link_pres");
                company.mLinkVideo = text(c, "link_video");
                company.mCountryId = c.getInt(c.getColumnIndexOrThrow("country_id"));
                company.mPersonsJson = text(c, "persons_json");
            }
        } finally {
            c.close();
        }
        // A missing company returns here, before the favourites query runs.
        if (company == null) {
            return null;
        }
        // Only expo_id is projected, so it is column 0; a trash of NULL counts as untrashed, as
        // does 0.
        c = mDb.query("FavCompanies", new String[]{"expo_id"}, "company_id = ? AND (trash IS NULL OR trash = 0)",
                args, null, null, null);
        try {
            while (c.moveToNext()) {
                company.mFavoriteExpositionIds.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        company.activate();
        return company;
    }

    /**
     * Inserts the company, or updates the row with the same id. Its contact persons, stored
     * apart by updatePersons, are kept.
     */
    public void replace(Company company) {
        ContentValues values = new ContentValues();
        values.put("name", company.mNameRu);
        values.put("name_en", company.mNameEn);
        values.put("name_lang3", company.mNameLang3);
        values.put("short_name", company.mShortNameRu);
        values.put("short_name_en", company.mShortNameEn);
        values.put("short_name_lang3", company.mShortNameLang3);
        values.put("description", company.mDescriptionRu);
        values.put("description_en", company.mDescriptionEn);
        values.put("description_lang3", company.mDescriptionLang3);
        values.put("short_desc", company.mShortDescRu);
        values.put("short_desc_en", company.mShortDescEn);
        values.put("short_desc_lang3", company.mShortDescLang3);
        values.put("contacts", company.mContactsRu);
        values.put("contacts_en", company.mContactsEn);
        values.put("contacts_lang3", company.mContactsLang3);
        values.put("image", company.mImage);
        values.put("logo", company.mLogo);
        values.put("website", company.mWebsite);
        values.put("email", company.mEmail);
        values.put("link_pres", company.mLinkPres);
        values.put("link_video", company.mLinkVideo);
        // A null country id is stored as 0.
        values.put("country_id", company.mCountryId == null ? 0 : company.mCountryId);
        // Updating instead of an insert with CONFLICT_REPLACE matters: REPLACE deletes the old
        // row, so persons_json, absent from these values, would be lost.
        updateOrInsert(company.mId, values);
    }

    /**
     * Stores the company's contact persons, as RawGetCompanyContacts.getPersonsJSONString gives
     * them.
     */
    public void updatePersons(long companyId, String personsJson) {
        ContentValues values = new ContentValues();
        values.put("persons_json", personsJson);
        // For a company not stored yet this inserts a row holding only _id and persons_json; a
        // later replace updates that row and keeps the persons.
        updateOrInsert(companyId, values);
    }

    private void updateOrInsert(long id, ContentValues values) {
        // update returns the number of rows changed, and 0 means no row has this id. _id is added
        // only for the insert, since the update finds its row by the where clause. Example:
        // replace on a new id updates 0 rows and inserts; called again it updates 1 row.
        if (mDb.update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)}) == 0) {
            values.put("_id", id);
            mDb.insert(TABLE, null, values);
        }
    }
}
