package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Writes table Profiles, the participants waiting to be sent to the server.
 */
public class ProfileProvider {

    private final SQLiteDatabase mDb;

    public ProfileProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * Stores the profile and returns its row id. Every text column is not null, so a missing value
     * is stored as an empty string.
     */
    public long insert(Profile profile) {
        ContentValues values = new ContentValues();
        values.put("card_key", nonNull(profile.getCardKey()));
        values.put("datecheck", nonNull(profile.getDateCheck()));
        values.put("firstname", nonNull(profile.getFirstName()));
        values.put("secondname", nonNull(profile.getSecondName()));
        values.put("lastname", nonNull(profile.getLastName()));
        values.put("email", nonNull(profile.getEmail()));
        values.put("exposition_id", profile.getExpositionId());
        values.put("mobile_phone", nonNull(profile.getMobilePhone()));
        values.put("city", nonNull(profile.getCity()));
        values.put("company", nonNull(profile.getCompany()));
        values.put("phone", nonNull(profile.getPhone()));
        values.put("post", nonNull(profile.getPost()));
        values.put("email_biz", nonNull(profile.getEmailBiz()));
        values.put("website", nonNull(profile.getWebsite()));
        values.put("language", nonNull(profile.getLanguage()));
        return mDb.insert("Profiles", null, values);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
