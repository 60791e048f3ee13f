/*
 * Stores and loads the images of company galleries. selectByCompId turns each row of one company
 * into a CompGallery, setting the fields it shares with Gallery directly, and returns them as a
 * list of Gallery. replace writes one image back by its _id. The language argument of the
 * constructor is not kept.
 */
package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import static com.evtania.expo.providers.ExpositionProvider.text;

/**
 * Reads and writes the CompGallery table.
 */
public class CompGalleryProvider {

    private static final String TABLE = "CompGallery";

    private final SQLiteDatabase mDb;

    public CompGalleryProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * The company's images, in the order they were stored.
     */
    public ArrayList<Gallery> selectByCompId(long companyId) {
        ArrayList<Gallery> images = new ArrayList<>();
        // Ordered by _id ascending, so images come out by id; a company with no rows gives an
        // empty list, never null.
        Cursor c = mDb.query(TABLE, null, "comp_id = ?", new String[]{String.valueOf(companyId)}, null, null, "_id");
        try {
            while (c.moveToNext()) {
                // Each row gets a fresh object; its fields are assigned here because they are
                // package-visible.
                CompGallery image = new CompGallery();
                image.mId = c.getLong(c.getColumnIndexOrThrow("_id"));
                image.mCompanyId = c.getLong(c.getColumnIndexOrThrow("comp_id"));
                image.mUrl = text(c, "url");
                image.mStatus = text(c, "status");
                image.mTitle = text(c, "title");
                image.mTitleEn = text(c, "title_en");
                image.mTitleLang3 = text(c, "title_lang3");
                image.mModified = text(c, "modified");
                images.add(image);
            }
        } finally {
            c.close();
        }
        return images;
    }

    /**
     * Inserts the image, or replaces the row with the same id.
     */
    public void replace(CompGallery image) {
        ContentValues values = new ContentValues();
        // A row with the same _id is replaced whole from the object's fields.
        values.put("_id", image.mId);
        values.put("comp_id", image.mCompanyId);
        values.put("url", image.mUrl);
        values.put("status", image.mStatus);
        values.put("title", image.mTitle);
        values.put("title_en", image.mTitleEn);
        values.put("title_lang3", image.mTitleLang3);
        values.put("modified", image.mModified);
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
