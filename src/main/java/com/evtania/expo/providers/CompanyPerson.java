/*
 * Reads one contact person from a JSON object into final fields once, in the constructor, and
 * exposes them through getters; getFullName joins the name parts anew on each call.
 */
package com.evtania.expo.providers;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A contact person of a company, read from one object of the company's persons_json.
 */
public class CompanyPerson {

    private final long mUserId;
    private final String mLastName, mFirstName, mSecondName;
    private final String mAvatar, mPost, mEmail, mPhone, mMobilePhone;

    CompanyPerson(JSONObject json) {
        // optLong yields 0 when user_id is missing or not a number.
        mUserId = json.optLong("user_id");
        mLastName = text(json, "lastname");
        mFirstName = text(json, "firstname");
        mSecondName = text(json, "secondname");
        mAvatar = text(json, "avatar");
        mPost = text(json, "post");
        mEmail = text(json, "email");
        mPhone = text(json, "phone");
        mMobilePhone = text(json, "mobilephone");
    }

    /**
     * isNull is true for a missing key and for JSON null, so both become Java null rather than the
     * text optString would give.
     */
    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public long getUserId() {
        return mUserId;
    }

    /**
     * Last, first and second name, separated by spaces; empty parts are left out.
     */
    public String getFullName() {
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{mLastName, mFirstName, mSecondName}) {
            // TextUtils.isEmpty skips null and empty parts, and the space goes in only between
            // kept parts, so parts "A", empty, "C" give "A C".
            if (!TextUtils.isEmpty(part)) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getPost() {
        return mPost;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }
}
