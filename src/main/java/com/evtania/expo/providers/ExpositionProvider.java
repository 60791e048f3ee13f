/*
 * Stores and loads exposition rows in SQLite and splits them into available and past ones by
 * comparing date_finish with the current time in milliseconds. The two list queries and the past
 * count share the same WHERE fragments. Each fragment has one placeholder, which now() fills with
 * the time of that query. read maps a row's columns onto a new Exposition and calls activate last.
 * replace writes the same columns back, so a column added to one side has to be added to the other
 * to survive a save and reload.
 */
package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the Expositions table. An exposition is available until its finish date has
 * passed (an unset finish date never passes), and past afterwards.
 */
public class ExpositionProvider {

    private static final String TABLE = "Expositions";
    /**
     * A NULL, zero or negative finish date counts as unset and keeps the exposition available.
     * Otherwise it stays available while date_finish is at or after now. For example, with now =
     * 1000, a finish of 1000 or 0 is available and 999 is past.
     */
    private static final String AVAILABLE = "date_finish IS NULL OR date_finish <= 0 OR date_finish >= ?";
    /**
     * The complement of AVAILABLE: only a positive finish strictly before now. A NULL finish fails
     * "> 0", so each row lands in exactly one of the two lists.
     */
    private static final String PAST = "date_finish > 0 AND date_finish < ?";

    private final SQLiteDatabase mDb;
    /**
     * Passed to every Exposition that read builds; nothing else here uses it.
     */
    private final String mLang;

    public ExpositionProvider(SQLiteDatabase db, String lang) {
        mDb = db;
        mLang = lang;
    }

    public ArrayList<Exposition> selectAvailableExpositions() {
        // Available expositions come with the earliest start first. Past ones come with the latest
        // start first.
        return selectList(AVAILABLE, "date_start ASC");
    }

    public ArrayList<Exposition> selectPastExpositions() {
        return selectList(PAST, "date_start DESC");
    }

    public long selectPastExpositionsCount() {
        // Counts rows matching PAST without loading them, using its own now(). A list fetched at
        // another moment can differ by any exposition that finished in between.
        return DatabaseUtils.queryNumEntries(mDb, TABLE, PAST, new String[]{now()});
    }

    /**
     * The exposition with that id, or null.
     */
    public Exposition select(long id) {
        // A null column list selects every column. read needs this, because getColumnIndexOrThrow
        // throws for any column that is absent.
        Cursor cursor = mDb.query(TABLE, null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            // Only the first row is read, so if several rows shared an _id, the rest would be
            // ignored.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            // Closing in finally releases the cursor even when read throws on a missing column.
            cursor.close();
        }
    }

    /**
     * Inserts the exposition, or replaces the row with the same id.
     */
    public void replace(Exposition e) {
        ContentValues values = new ContentValues();
        // With CONFLICT_REPLACE an existing row with this _id is deleted and inserted anew. Any
        // table column not put here falls back to its default rather than keeping its old value.
        values.put("_id", e.mId);
        values.put("name", e.mName);
        values.put("name_en", e.mNameEn);
        values.put("name_lang3", e.mNameLang3);
        values.put("short_name", e.mShortName);
        values.put("short_name_en", e.mShortNameEn);
        values.put("short_name_lang3", e.mShortNameLang3);
        values.put("description", e.mDescription);
        values.put("description_en", e.mDescriptionEn);
        values.put("description_lang3", e.mDescriptionLang3);
        values.put("image_url", e.mImageUrl);
        values.put("image_en_url", e.mImageEnUrl);
        values.put("image_lang3_url", e.mImageUrlLang3);
        values.put("logo_url", e.mLogoUrl);
        values.put("date_start", e.mDateStart);
        values.put("date_finish", e.mDateFinish);
        values.put("manager_comp_id", e.mManagerCompId);
        values.put("city", e.mCity);
        values.put("address", e.mAddress);
        values.put("contacts", e.mContacts);
        values.put("contacts_en", e.mContactsEn);
        values.put("contacts_lang3", e.mContactsLang3);
        values.put("dop_link", e.mDopLink);
        values.put("website", e.mWebsite);
        values.put("company_id", e.mCompanyId);
        values.put("is_visitor", e.mIsVisitor);
        values.put("layout_expo", e.mLayoutExpo);
        values.put("visitor_code", e.mVisitorCode);
        values.put("driving_directions", e.mDrivingDirections);
        values.put("rubricators", e.mRubricators);
        values.put("layout_regions", e.mLayoutRegions);
        values.put("desc_ru", e.mDescHtmlRu);
        values.put("desc_html", e.mDescHtmlEn);
        values.put("desc_html_lang3", e.mDescHtmlLang3);
        values.put("chat_visitor", e.mChatVisitor);
        values.put("chat_exhibitor", e.mChatExhibitor);
        values.put("contact_info", e.mContactInfo);
        values.put("contact_info_en", e.mContactInfoEn);
        values.put("contact_info_lang3", e.mContactInfoLang3);
        values.put("language_params", e.mLanguageParams);
        values.put("app_life_status", e.mAppLifeStatus);
        values.put("menu_params", e.mMenuParams);
        // Writes six additional-info slots, each in three language variants. The three arrays need
        // at least six entries, or the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 6; i++) {
            values.put(additionalInfoColumn(i), e.mAdditionalInfo[i]);
            values.put(additionalInfoColumn(i) + "_en", e.mAdditionalInfoEn[i]);
            values.put(additionalInfoColumn(i) + "_lang3", e.mAdditionalInfoLang3[i]);
        }
        values.put("lang1", e.mLang1);
        values.put("lang2", e.mLang2);
        values.put("lang3", e.mLang3);
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private ArrayList<Exposition> selectList(String where, String orderBy) {
        ArrayList<Exposition> expositions = new ArrayList<>();
        // The single now() argument fills the one placeholder in AVAILABLE or PAST. A fragment
        // with a different number of placeholders would make the query fail.
        Cursor cursor = mDb.query(TABLE, null, where, new String[]{now()}, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                expositions.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return expositions;
    }

    private static String now() {
        // Milliseconds since the epoch as text, so date_finish values are compared as
        // milliseconds.
        return String.valueOf(System.currentTimeMillis());
    }

    private static String additionalInfoColumn(int index) {
        // Index 0 maps to "additional_info" and later indexes get the suffix index + 1. Index 1
        // gives "additional_info_2" and index 5 gives "additional_info_6", so no "_1" column is
        // used.
        return index == 0 ? "additional_info" : "additional_info_" + (index + 1);
    }

    private Exposition read(Cursor c) {
        // The id is read first because the Exposition constructor takes it together with mLang.
        Exposition e = new Exposition(mLang, c.getLong(c.getColumnIndexOrThrow("_id")));
        e.mName = text(c, "name");
        e.mNameEn = text(c, "name_en");
        e.mNameLang3 = text(c, "name_lang3");
        e.mShortName = text(c, "short_name");
        e.mShortNameEn = text(c, "short_name_en");
        e.mShortNameLang3 = text(c, "short_name_lang3");
        e.mDescription = text(c, "description");
        e.mDescriptionEn = text(c, "description_en");
        e.mDescriptionLang3 = text(c, "description_lang3");
        e.mImageUrl = text(c, "image_url");
        e.mImageEnUrl = text(c, "image_en_url");
        e.mImageUrlLang3 = text(c, "image_lang3_url");
        e.mLogoUrl = text(c, "logo_url");
        e.mDateStart = c.getLong(c.getColumnIndexOrThrow("date_start"));
        // On the Android cursor, getLong returns 0 for a NULL date_finish. That loaded value is
        // one AVAILABLE also treats as unset.
        e.mDateFinish = c.getLong(c.getColumnIndexOrThrow("date_finish"));
        int managerCompId = c.getColumnIndexOrThrow("manager_comp_id");
        // isNull keeps a missing value as null, where getInt alone would turn it into 0.
        e.mManagerCompId = c.isNull(managerCompId) ? null : c.getInt(managerCompId);
        e.mCity = text(c, "city");
        e.mAddress = text(c, "address");
        e.mContacts = text(c, "contacts");
        e.mContactsEn = text(c, "contacts_en");
        e.mContactsLang3 = text(c, "contacts_lang3");
        e.mDopLink = text(c, "dop_link");
        e.mWebsite = text(c, "website");
        e.mCompanyId = c.getLong(c.getColumnIndexOrThrow("company_id"));
        e.mIsVisitor = c.getInt(c.getColumnIndexOrThrow("is_visitor"));
        e.mLayoutExpo = text(c, "layout_expo");
        e.mVisitorCode = text(c, "visitor_code");
        e.mDrivingDirections = text(c, "driving_directions");
        e.mRubricators = text(c, "rubricators");
        e.mLayoutRegions = text(c, "layout_regions");
        e.mDescHtmlRu = text(c, "desc_ru");
        e.mDescHtmlEn = text(c, "desc_html");
        e.mDescHtmlLang3 = text(c, "desc_html_lang3");
        e.mChatVisitor = text(c, "chat_visitor");
        e.mChatExhibitor = text(c, "chat_exhibitor");
        e.mContactInfo = text(c, "contact_info");
        e.mContactInfoEn = text(c, "contact_info_en");
        e.mContactInfoLang3 = text(c, "contact_info_lang3");
        e.mLanguageParams = text(c, "language_params");
        e.mAppLifeStatus = c.getInt(c.getColumnIndexOrThrow("app_life_status"));
        e.mMenuParams = text(c, "menu_params");
        for (int i = 0; i < 6; i++) {
            e.mAdditionalInfo[i] = text(c, additionalInfoColumn(i));
            e.mAdditionalInfoEn[i] = text(c, additionalInfoColumn(i) + "_en");
            e.mAdditionalInfoLang3[i] = text(c, additionalInfoColumn(i) + "_lang3");
        }
        e.mLang1 = text(c, "lang1");
        e.mLang2 = text(c, "lang2");
        e.mLang3 = text(c, "lang3");
        // activate runs only after every field above has been filled.
        e.activate();
        return e;
    }

    static String text(Cursor cursor, String column) {
        // getString gives null for a NULL column, so every text field may come back null.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
