package com.evtania.expo.providers;

import android.text.TextUtils;

import com.evtania.expo.utils.AuxManager;

/**
 * Picks one of the three stored translations of a text. The plain column holds the default
 * ("RU") text, the _en column the English one and the _lang3 column the third language. An
 * empty choice falls back to the English text, then to the default one.
 */
final class Localized {

    private Localized() {
    }

    /**
     * Chooses by the language the entity was read in: "RU" (or none) gives ru, "EN" gives en,
     * any other language gives lang3.
     */
    static String pick(String lang, String ru, String en, String lang3) {
        String value;
        if (TextUtils.isEmpty(lang) || "RU".equalsIgnoreCase(lang)) {
            value = ru;
        } else if ("EN".equalsIgnoreCase(lang)) {
            value = en;
        } else {
            value = lang3;
        }
        return fallback(value, ru, en);
    }

    /**
     * Chooses by the app's desired language, as AuxManager.getLocalizedString does.
     */
    static String pick(AuxManager auxManager, String ru, String en, String lang3) {
        return fallback(auxManager.getLocalizedString(ru, en, lang3), ru, en);
    }

    static String fallback(String value, String ru, String en) {
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        if (!TextUtils.isEmpty(en)) {
            return en;
        }
        return TextUtils.isEmpty(ru) ? "" : ru;
    }
}
