package com.evtania.expo.menu;

import android.content.Context;
import android.text.TextUtils;

/**
 * A menu text in Russian, English and the exposition's third language.
 */
public class InterfaceString {

    private final String mRu;
    private final String mEn;
    private final String mLang3;

    public InterfaceString(String ru, String en, String lang3) {
        mRu = ru;
        mEn = en;
        mLang3 = lang3;
    }

    /**
     * The text for the language (the user's language when null); an empty one falls back to
     * English, then Russian, then the third language, and "" when none is set.
     */
    public String get(InterfaceLanguage language, Context context) {
        if (language == null) {
            language = InterfaceLanguage.initFromContext(context);
        }
        String value;
        switch (language) {
            case RU:
                value = mRu;
                break;
            case EN:
                value = mEn;
                break;
            default:
                value = mLang3;
                break;
        }
        for (String text : new String[]{value, mEn, mRu, mLang3}) {
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        return "";
    }
}
