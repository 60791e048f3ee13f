/*
 * Loads and stores exposition program items. Every select builds a cursor and passes it to
 * readAll, which copies each row into an ExpoProgramItem and closes the cursor. It then looks up
 * each item's company and the live FavPrograms rows that mark the expositions where the item is a
 * favourite. The exposition and company selects return only published items ordered by start date
 * and then id; selectById ignores the published flag; replace writes every column back.
 */
package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtania.expo.utils.AuxManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.evtania.expo.providers.ExpositionProvider.text;
import static com.evtania.expo.providers.FavProvider.pair;

/**
 * Reads and writes the ExpoProgramItems table. An item's favourite state comes from the
 * untrashed rows of FavPrograms, and its company from the Companies table.
 */
public class ExpoProgramItemProvider {

    private static final String TABLE = "ExpoProgramItems";
    /**
     * A row counts as live when trash is NULL or 0; any other value, such as 1, hides it.
     */
    private static final String NOT_TRASHED = "(trash IS NULL OR trash = 0)";

    private final SQLiteDatabase mDb;
    private final String mLang;

    public ExpoProgramItemProvider(SQLiteDatabase db, String lang) {
        mDb = db;
        mLang = lang;
    }

    /**
     * Up to limit published items of the company at the exposition, earliest first.
     */
    public ArrayList<ExpoProgramItem> selectByCompId(AuxManager auxManager, long expositionId, long companyId, int limit) {
        // The limit goes to SQLite as a string. A limit of 0 yields no rows, and in SQLite a
        // negative limit means no bound.
        Cursor c = mDb.query(TABLE, null, "exposition_id = ? AND company_id = ? AND published = 1",
                pair(expositionId, companyId), null, null, "date_start, _id", String.valueOf(limit));
        return readAll(c);
    }

    /**
     * The published items of the exposition, earliest first.
     */
    public ArrayList<ExpoProgramItem> selectByExpositionId(long expositionId) {
        Cursor c = mDb.query(TABLE, null, "exposition_id = ? AND published = 1",
                new String[]{String.valueOf(expositionId)}, null, null, "date_start, _id");
        return readAll(c);
    }

    /**
     * The item of the exposition with that id, or null.
     */
    public ExpoProgramItem selectById(long programId, long expositionId) {
        // No published filter here, so an unpublished item is found too; both the id and the
        // exposition must match.
        Cursor c = mDb.query(TABLE, null, "_id = ? AND exposition_id = ?",
                pair(programId, expositionId), null, null, null);
        ArrayList<ExpoProgramItem> items = readAll(c);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Every item that is a favourite at its exposition, by id, earliest first.
     */
    public Map<Long, ExpoProgramItem> selectFavorite() {
        // The join requires the favourite row to name the item's own exposition, so a favourite
        // stored under another exposition does not pick the item here.
        Cursor c = mDb.rawQuery("SELECT p.* FROM " + TABLE + " p JOIN FavPrograms f"
                + " ON f.expo_program_id = p._id AND f.expo_id = p.exposition_id"
                + " WHERE (f.trash IS NULL OR f.trash = 0) ORDER BY p.date_start, p._id", null);
        LinkedHashMap<Long, ExpoProgramItem> items = new LinkedHashMap<>();
        // readAll queries favourites again for each item, so its favourite set also lists other
        // expositions. If two live favourite rows match one item, the join yields it twice and the
        // map keeps one entry at its first position.
        for (ExpoProgramItem item : readAll(c)) {
            items.put(item.getId(), item);
        }
        return items;
    }

    /**
     * Inserts the item, or replaces the row with the same id.
     */
    public void replace(ExpoProgramItem item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.mId);
        values.put("exposition_id", item.mExpositionId);
        values.put("date_start", item.mDateStart);
        values.put("date_end", item.mDateEnd);
        values.put("image", item.mImage);
        values.put("prename", item.mPrename);
        values.put("prename_en", item.mPrenameEn);
        values.put("prename_lang3", item.mPrenameLang3);
        values.put("name", item.mName);
        values.put("name_en", item.mNameEn);
        values.put("name_lang3", item.mNameLang3);
        values.put("description", item.mDescription);
        values.put("description_en", item.mDescriptionEn);
        values.put("description_lang3", item.mDescriptionLang3);
        values.put("hall_name", item.mHallName);
        values.put("hall_en_name", item.mHallEnName);
        values.put("hall_lang3_name", item.mHallLang3Name);
        values.put("labels", item.mLabels);
        values.put("company_id", item.mCompanyId);
        values.put("type_id", item.mTypeId);
        values.put("chat_alias", item.mChatAlias);
        values.put("link", item.mLink);
        values.put("speakersList", item.mSpeakersList);
        // Stored as 1 or 0, the form that read expects when it compares with 1.
        values.put("published", item.mPublished ? 1 : 0);
        values.put("className", item.mClassName);
        values.put("questions_list", item.mQuestionsList);
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private ArrayList<ExpoProgramItem> readAll(Cursor c) {
        ArrayList<ExpoProgramItem> items = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                items.add(read(c));
            }
        } finally {
            c.close();
        }
        // Enrichment starts only after the row cursor is closed. Each item then costs one company
        // lookup and one FavPrograms query, so 20 items mean 40 further queries.
        CompanyProvider companyProvider = new CompanyProvider(mDb, mLang);
        for (ExpoProgramItem item : items) {
            // The company comes from CompanyProvider by the stored company_id, using this
            // provider's language.
            item.mCompany = companyProvider.select(item.mCompanyId);
            Cursor f = mDb.query("FavPrograms", new String[]{"expo_id"}, "expo_program_id = ? AND " + NOT_TRASHED,
                    new String[]{String.valueOf(item.mId)}, null, null, null);
            try {
                while (f.moveToNext()) {
                    // Column 0 is expo_id, the only column requested.
                    item.setFavorite(f.getLong(0), true);
                }
            } finally {
                f.close();
            }
        }
        return items;
    }

    private ExpoProgramItem read(Cursor c) {
        ExpoProgramItem item = new ExpoProgramItem(mLang);
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column, so
        // a table missing any of these columns fails the whole read.
        item.mId = c.getLong(c.getColumnIndexOrThrow("_id"));
        item.mExpositionId = c.getLong(c.getColumnIndexOrThrow("exposition_id"));
        item.mDateStart = c.getLong(c.getColumnIndexOrThrow("date_start"));
        item.mDateEnd = c.getLong(c.getColumnIndexOrThrow("date_end"));
        item.mImage = text(c, "image");
        item.mPrename = text(c, "prename");
        item.mPrenameEn = text(c, "prename_en");
        item.mPrenameLang3 = text(c, "prename_lang3");
        item.mName = text(c, "name");
        item.mNameEn = text(c, "name_en");
        item.mNameLang3 = text(c, "name_lang3");
        item.mDescription = text(c, "description");
        item.mDescriptionEn = text(c, "description_en");
        item.mDescriptionLang3 = text(c, "description_lang3");
        item.mHallName = text(c, "hall_name");
        item.mHallEnName = text(c, "hall_en_name");
        item.mHallLang3Name = text(c, "hall_lang3_name");
        item.mLabels = text(c, "labels");
        item.mCompanyId = c.getLong(c.getColumnIndexOrThrow("company_id"));
        item.mTypeId = c.getInt(c.getColumnIndexOrThrow("type_id"));
        item.mChatAlias = text(c, "chat_alias");
        item.mLink = text(c, "link");
        item.mSpeakersList = text(c, "speakersList");
        // Any value but 1, such as 0 or 2, counts as unpublished.
        item.mPublished = c.getInt(c.getColumnIndexOrThrow("published")) == 1;
        item.mClassName = text(c, "className");
        item.mQuestionsList = text(c, "questions_list");
        // activate runs last, once every field is copied.
        item.activate();
        return item;
    }
}
