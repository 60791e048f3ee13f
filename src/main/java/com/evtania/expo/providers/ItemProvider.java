package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes table Items, the products of the companies.
 */
public class ItemProvider {

    private static final String TABLE = "Items";
    /**
     * search's sort order for newest check date first; any other value sorts by title.
     */
    public static final long ORDER_BY_DATE_CHECK = 1;

    private final SQLiteDatabase mDb;
    private final String mLang;

    public ItemProvider(SQLiteDatabase db, String lang) {
        mDb = db;
        mLang = lang;
    }

    /**
     * The item with this id, or null when there is none.
     */
    public Item selectById(long id) {
        Cursor cursor = mDb.query(TABLE, null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Item item = new Item(mLang, id);
            fill(item, cursor);
            return item;
        } finally {
            cursor.close();
        }
    }

    /**
     * The items, with their company logos, that are in the archive or not, trashed or not, and
     * whose search text contains searchString (empty: any). An expoId or companyId of 0 matches
     * every exposition or company. Skips offset rows and returns at most limit (0: no limit),
     * sorted by sortOrder (ORDER_BY_DATE_CHECK or by title).
     */
    public ArrayList<ItemCard> search(boolean archive, String searchString, long expoId, long companyId,
                                      boolean trash, int offset, int limit, long sortOrder) {
        StringBuilder sql = new StringBuilder("SELECT i.*, c.logo AS company_logo FROM Items i"
                + " LEFT JOIN Companies c ON c._id = i.company_id WHERE i.archive = ? AND i.trash = ?");
        ArrayList<String> args = new ArrayList<>();
        args.add(archive ? "1" : "0");
        args.add(trash ? "1" : "0");
        if (searchString != null && searchString.length() > 0) {
            sql.append(" AND i.search_string LIKE ?");
            args.add("%" + searchString.toLowerCase() + "%");
        }
        if (expoId != 0) {
            sql.append(" AND i.expo_id = ?");
            args.add(String.valueOf(expoId));
        }
        if (companyId != 0) {
            sql.append(" AND i.company_id = ?");
            args.add(String.valueOf(companyId));
        }
        sql.append(sortOrder == ORDER_BY_DATE_CHECK ? " ORDER BY i.datecheck DESC" : " ORDER BY i.title");
        if (limit > 0 || offset > 0) {
            sql.append(" LIMIT ").append(limit > 0 ? limit : -1).append(" OFFSET ").append(offset);
        }

        ArrayList<ItemCard> result = new ArrayList<>();
        Cursor cursor = mDb.rawQuery(sql.toString(), args.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                ItemCard itemCard = new ItemCard(mLang, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                fill(itemCard, cursor);
                itemCard.setCompanyLogo(cursor.getString(cursor.getColumnIndexOrThrow("company_logo")));
                result.add(itemCard);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Inserts the item, or replaces the row with its id.
     */
    public void replace(Item item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.getId());
        values.put("expo_id", item.getExpoId());
        values.put("company_id", item.getCompanyId());
        values.put("title", item.getTitle());
        values.put("title_en", item.getTitleEn());
        values.put("title_lang3", item.getTitleLang3());
        values.put("fulltext", item.getFullText());
        values.put("fulltext_en", item.getFullTextEn());
        values.put("fulltext_lang3", item.getFullTextLang3());
        values.put("image", item.getImage());
        values.put("datecheck", item.getDateCheckString());
        values.put("trash", item.isTrash() ? 1 : 0);
        values.put("search_string", item.getSearchString());
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes the item with this id.
     */
    public void delete(long id) {
        mDb.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    private static void fill(Item item, Cursor cursor) {
        item.setExpoId(cursor.getLong(cursor.getColumnIndexOrThrow("expo_id")));
        item.setCompanyId(cursor.getLong(cursor.getColumnIndexOrThrow("company_id")));
        item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        item.setTitleEn(cursor.getString(cursor.getColumnIndexOrThrow("title_en")));
        item.setTitleLang3(cursor.getString(cursor.getColumnIndexOrThrow("title_lang3")));
        item.setFullText(cursor.getString(cursor.getColumnIndexOrThrow("fulltext")));
        item.setFullTextEn(cursor.getString(cursor.getColumnIndexOrThrow("fulltext_en")));
        item.setFullTextLang3(cursor.getString(cursor.getColumnIndexOrThrow("fulltext_lang3")));
        item.setImage(cursor.getString(cursor.getColumnIndexOrThrow("image")));
        item.setDateCheck(cursor.getString(cursor.getColumnIndexOrThrow("datecheck")));
        item.setTrash(cursor.getInt(cursor.getColumnIndexOrThrow("trash")) == 1);
        item.setSearchString(cursor.getString(cursor.getColumnIndexOrThrow("search_string")));
    }
}
