package com.evtania.expo.helpers;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The support phone of an exposition, from its contact_info columns: each one a JSON object
 * {"text": "label shown above the number", "phone": "+7 495 000-00-00"} in the exposition's
 * first language (contact_info), in English (contact_info_en) and in its third language
 * (contact_info_lang3).
 */
public class SupportPhone {

    private final String[] mTexts = new String[3];
    private final String[] mPhones = new String[3];
    private final String mLang3;

    /**
     * lang3 names the exposition's third language (e.g. "de"), or is empty.
     */
    public SupportPhone(String contactInfo, String contactInfoEn, String contactInfoLang3, String lang3) {
        mLang3 = lang3;
        String[] columns = {contactInfo, contactInfoEn, contactInfoLang3};
        for (int i = 0; i < columns.length; i++) {
            if (TextUtils.isEmpty(columns[i])) {
                continue;
            }
            try {
                JSONObject json = new JSONObject(columns[i]);
                mTexts[i] = json.optString("text", "");
                mPhones[i] = json.optString("phone", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No column gives a phone number.
     */
    public boolean isEmpty() {
        for (String phone : mPhones) {
            if (!TextUtils.isEmpty(phone)) {
                return false;
            }
        }
        return true;
    }

    public String getTextLocalized(String lang) {
        return mTexts[column(lang)];
    }

    public String getPhoneLocalized(String lang) {
        return mPhones[column(lang)];
    }

    /**
     * The column of the language when it gives a number, else the English one, else the first.
     */
    private int column(String lang) {
        int column = 0;
        if (!TextUtils.isEmpty(mLang3) && mLang3.equalsIgnoreCase(lang)) {
            column = 2;
        } else if ("en".equalsIgnoreCase(lang)) {
            column = 1;
        }
        if (TextUtils.isEmpty(mPhones[column])) {
            column = TextUtils.isEmpty(mPhones[1]) ? 0 : 1;
        }
        return column;
    }
}
