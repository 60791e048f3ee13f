package com.evtania.expo.menu;

import android.content.Context;

import com.evtania.expo.utils.AuxManager;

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
     * The text for the language (the user's language when null), as AuxManager.getLocalizedString
     * picks it.
     */
    public String get(InterfaceLanguage language, Context context) {
        if (language == null) {
            language = InterfaceLanguage.initFromContext(context);
        }
        return AuxManager.getLocalizedString(language.name(), mRu, mEn, mLang3);
    }
}
