package com.evtania.expo.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes table Visitors. Visitors read here get the provider's language.
 */
public class VisitorProvider {

    private static final String TABLE = "Visitors";

    private final SQLiteDatabase mDb;
    private final String mLang;

    public VisitorProvider(SQLiteDatabase db, String lang) {
        mDb = db;
        mLang = lang;
    }

    /**
     * The visitor of this user, or null when there is none.
     */
    public Visitor selectByUserId(long userId) {
        return selectOne("user_id = ?", userId);
    }

    /**
     * The visitor with this id, or null when there is none.
     */
    public Visitor selectById(long id) {
        return selectOne("id = ?", id);
    }

    /**
     * The visitors of the exposition, in the server's order, whose search text contains
     * searchString (empty or null: any) and whose status is visitorStatusId (0: any).
     */
    public ArrayList<Visitor> search(long expositionId, String searchString, long visitorStatusId) {
        StringBuilder where = new StringBuilder("exposition_id = ? AND trash = 0");
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(expositionId));
        if (searchString != null && searchString.trim().length() > 0) {
            where.append(" AND search_text LIKE ?");
            args.add("%" + searchString.trim().toLowerCase() + "%");
        }
        if (visitorStatusId != 0) {
            where.append(" AND visitor_status_id = ?");
            args.add(String.valueOf(visitorStatusId));
        }
        ArrayList<Visitor> result = new ArrayList<>();
        Cursor cursor = mDb.query(TABLE, null, where.toString(), args.toArray(new String[0]), null, null, "order_id, id");
        try {
            while (cursor.moveToNext()) {
                result.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private Visitor selectOne(String where, long value) {
        Cursor cursor = mDb.query(TABLE, null, where, new String[]{String.valueOf(value)}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private Visitor read(Cursor cursor) {
        Visitor visitor = new Visitor(mLang, cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        visitor.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
        visitor.setExpositionId(cursor.getInt(cursor.getColumnIndexOrThrow("exposition_id")));
        visitor.setVisitorStatusId(cursor.getInt(cursor.getColumnIndexOrThrow("visitor_status_id")));
        visitor.setOrderId(cursor.getInt(cursor.getColumnIndexOrThrow("order_id")));
        visitor.setTrash(cursor.getInt(cursor.getColumnIndexOrThrow("trash")) == 1);
        visitor.setLastName(text(cursor, "lastname"));
        visitor.setFirstName(text(cursor, "firstname"));
        visitor.setSecondName(text(cursor, "secondname"));
        visitor.setCompany(text(cursor, "company"));
        visitor.setPost(text(cursor, "post"));
        visitor.setLastNameEn(text(cursor, "lastname_en"));
        visitor.setFirstNameEn(text(cursor, "firstname_en"));
        visitor.setSecondNameEn(text(cursor, "secondname_en"));
        visitor.setCompanyEn(text(cursor, "company_en"));
        visitor.setPostEn(text(cursor, "post_en"));
        visitor.setLastNameLang3(text(cursor, "lastname_lang3"));
        visitor.setFirstNameLang3(text(cursor, "firstname_lang3"));
        visitor.setSecondNameLang3(text(cursor, "secondname_lang3"));
        visitor.setCompanyLang3(text(cursor, "company_lang3"));
        visitor.setPostLang3(text(cursor, "post_lang3"));
        visitor.setEmail(text(cursor, "email"));
        visitor.setMobilePhone(text(cursor, "mobilephone"));
        visitor.setCountry(text(cursor, "country"));
        visitor.setCity(text(cursor, "city"));
        visitor.setAvatar(text(cursor, "avatar"));
        visitor.setWhatsApp(text(cursor, "whatsapp"));
        visitor.setPhone(text(cursor, "phone"));
        visitor.setTelegram(text(cursor, "telegram"));
        visitor.setViewContacts(text(cursor, "view_contacts"));
        visitor.setSearchText(text(cursor, "search_text"));
        return visitor;
    }

    /**
     * Inserts the visitor, or replaces the row with its id.
     */
    public void replace(Visitor visitor) {
        ContentValues values = new ContentValues();
        values.put("id", visitor.getId());
        values.put("user_id", visitor.getUserId());
        values.put("exposition_id", visitor.getExpositionId());
        values.put("visitor_status_id", visitor.getVisitorStatusId());
        values.put("order_id", visitor.getOrderId());
        values.put("trash", visitor.isTrash() ? 1 : 0);
        values.put("lastname", visitor.getLastName());
        values.put("firstname", visitor.getFirstName());
        values.put("secondname", visitor.getSecondName());
        values.put("company", visitor.getCompany());
        values.put("post", visitor.getPost());
        values.put("lastname_en", visitor.getLastNameEn());
        values.put("firstname_en", visitor.getFirstNameEn());
        values.put("secondname_en", visitor.getSecondNameEn());
        values.put("company_en", visitor.getCompanyEn());
        values.put("post_en", visitor.getPostEn());
        values.put("lastname_lang3", visitor.getLastNameLang3());
        values.put("firstname_lang3", visitor.getFirstNameLang3());
        values.put("secondname_lang3", visitor.getSecondNameLang3());
        values.put("company_lang3", visitor.getCompanyLang3());
        values.put("post_lang3", visitor.getPostLang3());
        values.put("email", visitor.getEmail());
        values.put("mobilephone", visitor.getMobilePhone());
        values.put("country", visitor.getCountry());
        values.put("city", visitor.getCity());
        values.put("avatar", visitor.getAvatar());
        values.put("whatsapp", visitor.getWhatsApp());
        values.put("phone", visitor.getPhone());
        values.put("telegram", visitor.getTelegram());
        values.put("view_contacts", visitor.getViewContacts());
        values.put("search_text", visitor.getSearchText());
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes the visitor with this id.
     */
    public void delete(int id) {
        mDb.delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
