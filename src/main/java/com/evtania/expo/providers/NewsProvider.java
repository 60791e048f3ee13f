package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import static com.evtania.expo.providers.ExpositionProvider.text;

/**
 * Reads and writes the News table.
 */
public class NewsProvider {

    private static final String TABLE = "News";

    private final SQLiteDatabase mDb;

    public NewsProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * The news item with that id, or null.
     */
    public News select(long id) {
        Cursor c = mDb.query(TABLE, null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            News news = new News();
            news.mId = id;
            news.mExpositionId = c.getLong(c.getColumnIndexOrThrow("exposition_id"));
            news.mPublishUp = c.getLong(c.getColumnIndexOrThrow("publish_up"));
            news.mTitle = text(c, "title");
            news.mFulltext = text(c, "fulltext");
            news.mImage = text(c, "image");
            news.mIsOrgNews = c.getInt(c.getColumnIndexOrThrow("isorgnews"));
            news.mLang = text(c, "lang");
            return news;
        } finally {
            c.close();
        }
    }

    /**
     * Inserts the news item, or replaces the row with the same id.
     */
    public void replace(News news) {
        ContentValues values = new ContentValues();
        values.put("_id", news.mId);
        values.put("exposition_id", news.mExpositionId);
        values.put("publish_up", news.mPublishUp);
        values.put("title", news.mTitle);
        values.put("fulltext", news.mFulltext);
        values.put("image", news.mImage);
        values.put("isorgnews", news.mIsOrgNews);
        values.put("lang", news.mLang);
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
