package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static com.evtania.expo.providers.ExpositionProvider.text;

/**
 * Reads and writes the Directories table. Lists hold only published, untrashed entries.
 */
public class DirectoryProvider {

    private static final String TABLE = "Directories";
    private static final String SHOWN = "published = 1 AND trash = 0";
    private static final List<String> ORDER_COLUMNS = Arrays.asList("_id", "title", "title_en", "title_lang3");

    private final SQLiteDatabase mDb;
    private final String mLang;

    public DirectoryProvider(SQLiteDatabase db, String lang) {
        mDb = db;
        mLang = lang;
    }

    /**
     * The entry with that id, or null.
     */
    public Directory select(long id) {
        ArrayList<Directory> directories = query("_id = ?", String.valueOf(id), null);
        return directories.isEmpty() ? null : directories.get(0);
    }

    /**
     * The category with that alias (e.g. "country"), or null.
     */
    public Directory selectCategory(String alias) {
        ArrayList<Directory> directories = query("alias = ?", alias, "_id");
        return directories.isEmpty() ? null : directories.get(0);
    }

    /**
     * Every entry under the category, at any depth, each followed by its own entries; siblings
     * are sorted by orderColumn (_id or one of the title columns).
     */
    public ArrayList<Directory> selectAllFromCategory(long categoryId, String orderColumn) {
        return selectAllFromCategory(categoryId, orderColumn, null);
    }

    /**
     * As above, keeping only the entries whose ids are in onlyIds (all when it is null).
     */
    public ArrayList<Directory> selectAllFromCategory(long categoryId, String orderColumn, Set<Long> onlyIds) {
        ArrayList<Directory> directories = new ArrayList<>();
        addChildren(directories, categoryId, 0, ORDER_COLUMNS.contains(orderColumn) ? orderColumn : "_id", onlyIds);
        return directories;
    }

    private void addChildren(ArrayList<Directory> result, long parentId, int level, String orderColumn, Set<Long> onlyIds) {
        for (Directory child : query("parent_id = ? AND " + SHOWN, String.valueOf(parentId), orderColumn)) {
            child.mLevel = level;
            if (onlyIds == null || onlyIds.contains(child.getId())) {
                result.add(child);
            }
            if (child.getId() != parentId) {
                addChildren(result, child.getId(), level + 1, orderColumn, onlyIds);
            }
        }
    }

    /**
     * Inserts the entry, or replaces the row with the same id.
     */
    public void replace(Directory directory) {
        ContentValues values = new ContentValues();
        values.put("_id", directory.getId());
        values.put("parent_id", directory.getParentId());
        values.put("alias", directory.getAlias());
        values.put("title", directory.getTitleRu());
        values.put("title_en", directory.getTitleEn());
        values.put("title_lang3", directory.getTitleLang3());
        values.put("published", directory.isPublished() ? 1 : 0);
        values.put("trash", directory.isTrash() ? 1 : 0);
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Drops the entry with that id, as when the server reports it trashed.
     */
    public void delete(long id) {
        mDb.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    private ArrayList<Directory> query(String where, String arg, String orderBy) {
        ArrayList<Directory> directories = new ArrayList<>();
        Cursor c = mDb.query(TABLE, null, where, new String[]{arg}, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                Directory directory = new Directory(mLang, c.getLong(c.getColumnIndexOrThrow("_id")),
                        c.getLong(c.getColumnIndexOrThrow("parent_id")), text(c, "alias"), text(c, "title"));
                directory.setTitleEn(text(c, "title_en"));
                directory.setTitleLang3(text(c, "title_lang3"));
                directory.setPublished(c.getInt(c.getColumnIndexOrThrow("published")) == 1);
                directory.setTrash(c.getInt(c.getColumnIndexOrThrow("trash")) == 1);
                directories.add(directory);
            }
        } finally {
            c.close();
        }
        return directories;
    }
}
