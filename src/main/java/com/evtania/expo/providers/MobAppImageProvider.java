/*
 * Maps MobAppImages rows to MobAppImage objects by writing and reading the object's package fields
 * directly. Both lookups go through selectFirst, which sorts by order_id, then _id, and returns
 * one row. replace writes every field and overwrites any row that has the same _id. The action is
 * stored in column action_col.
 */
package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import static com.evtania.expo.providers.ExpositionProvider.text;

/**
 * Reads and writes the MobAppImages table. An exposition's hall scheme is its image whose action
 * is OPEN_LAYOUT, its driving directions the one whose action is OPEN_DRIVING_DIRECTIONS (the
 * click_action names of the push messages).
 */
public class MobAppImageProvider {

    private static final String TABLE = "MobAppImages";

    private final SQLiteDatabase mDb;

    public MobAppImageProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * The image with that id, or null.
     */
    public MobAppImage select(long id) {
        return selectFirst("_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The exposition's first image (by order) with that action, or null.
     */
    public MobAppImage selectByAction(long expositionId, String action) {
        // Trashed rows are not excluded. For example, if two images share an action with order_id
        // 2 and 1, the one with order_id 1 is returned, and on equal order_id the lower _id wins.
        return selectFirst("exposition_id = ? AND action_col = ?", new String[]{String.valueOf(expositionId), action});
    }

    /**
     * Inserts the image, or replaces the row with the same id.
     */
    public void replace(MobAppImage image) {
        ContentValues values = new ContentValues();
        values.put("_id", image.mId);
        values.put("exposition_id", image.mExpositionId);
        values.put("type_id", image.mTypeId);
        values.put("order_id", image.mOrderId);
        values.put("trash", image.mTrash);
        values.put("title", image.mTitle);
        values.put("title_en", image.mTitleEn);
        values.put("title_lang3", image.mTitleLang3);
        values.put("image", image.mImage);
        values.put("image_en", image.mImageEn);
        values.put("image_lang3", image.mImageLang3);
        values.put("link", image.mLink);
        values.put("action_col", image.mAction);
        values.put("goto_id", image.mGotoId);
        values.put("goto_link", image.mGotoLink);
        values.put("goto_news_id", image.mGotoNewsId);
        values.put("goto_program_id", image.mGotoProgramId);
        // With CONFLICT_REPLACE, SQLite deletes the row that has this _id and inserts the new one,
        // so no column keeps an old value.
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(long id) {
        mDb.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    private MobAppImage selectFirst(String where, String[] args) {
        // The limit "1" together with the sort makes the first row the one the lookup comments
        // describe.
        Cursor c = mDb.query(TABLE, null, where, args, null, null, "order_id, _id", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // The object is built from _id, and then each field is set from the column of the same
            // meaning, in the same column names that replace writes.
            MobAppImage image = new MobAppImage(c.getLong(c.getColumnIndexOrThrow("_id")));
            image.mExpositionId = c.getLong(c.getColumnIndexOrThrow("exposition_id"));
            image.mTypeId = c.getInt(c.getColumnIndexOrThrow("type_id"));
            image.mOrderId = c.getInt(c.getColumnIndexOrThrow("order_id"));
            image.mTrash = c.getInt(c.getColumnIndexOrThrow("trash"));
            image.mTitle = text(c, "title");
            image.mTitleEn = text(c, "title_en");
            image.mTitleLang3 = text(c, "title_lang3");
            image.mImage = text(c, "image");
            image.mImageEn = text(c, "image_en");
            image.mImageLang3 = text(c, "image_lang3");
            image.mLink = text(c, "link");
            image.mAction = text(c, "action_col");
            image.mGotoId = c.getInt(c.getColumnIndexOrThrow("goto_id"));
            image.mGotoLink = text(c, "goto_link");
            image.mGotoNewsId = c.getInt(c.getColumnIndexOrThrow("goto_news_id"));
            image.mGotoProgramId = c.getInt(c.getColumnIndexOrThrow("goto_program_id"));
            return image;
        } finally {
            c.close();
        }
    }
}
