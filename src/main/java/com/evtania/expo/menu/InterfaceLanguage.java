package com.evtania.expo.menu;

import android.content.Context;

import com.evtania.expo.utils.AuxManager;

/**
 * Which of the three texts of an InterfaceString is shown: Russian, English or the
 * exposition's third language.
 */
public enum InterfaceLanguage {
    RU,
    EN,
    LANG3;

    /**
     * From the interface language the user chose.
     */
    public static InterfaceLanguage initFromContext(Context context) {
        String lang = AuxManager.getInstance(context).getDesiredLanguage();
        if ("ru".equalsIgnoreCase(lang)) {
            return RU;
        }
        if ("en".equalsIgnoreCase(lang)) {
            return EN;
        }
        return LANG3;
    }
}
