package com.evtania.expo.menu;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * An exposition's menu settings, parsed from its menu_params column. The JSON shape:
 * <pre>
 * {
 *   "bottom": ["MENU", "EXHIBITORS", "SCHEME", "TICKET", "CONTACTS"],
 *   "strings": {
 *     "SCHEME": {"ru": "Схема", "en": "Layout", "lang3": "Hallenplan"},
 *     "TICKET": {"ru": "Билет", "en": "Ticket", "lang3": "Ticket"}
 *   }
 * }
 * </pre>
 * "bottom" lists the bottom-bar items in their order (names of {@link MainMenuItemType});
 * "strings" gives each item's title per language. Both keys are optional; unknown item names are
 * skipped, and unreadable JSON gives empty settings.
 */
public class InterfaceSettings {

    private final Map<MainMenuItemType, InterfaceString> mInterfaceStrings = new EnumMap<>(MainMenuItemType.class);
    private final Map<MainMenuItemType, Integer> mBottomItemIndexes = new EnumMap<>(MainMenuItemType.class);

    public InterfaceSettings(String menuParamsJson) {
        JSONObject json = null;
        if (!TextUtils.isEmpty(menuParamsJson)) {
            try {
                json = new JSONObject(menuParamsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONArray bottom = json != null ? json.optJSONArray("bottom") : null;
        if (bottom != null) {
            for (int i = 0; i < bottom.length(); i++) {
                MainMenuItemType type = toType(bottom.optString(i));
                if (type != null && !mBottomItemIndexes.containsKey(type)) {
                    mBottomItemIndexes.put(type, mBottomItemIndexes.size());
                }
            }
        }

        JSONObject strings = json != null ? json.optJSONObject("strings") : null;
        for (MainMenuItemType type : MainMenuItemType.values()) {
            JSONObject texts = strings != null ? strings.optJSONObject(type.name()) : null;
            if (texts != null) {
                mInterfaceStrings.put(type, new InterfaceString(texts.optString("ru", null),
                        texts.optString("en", null), texts.optString("lang3", null)));
            } else {
                mInterfaceStrings.put(type, new InterfaceString(null, null, null));
            }
        }
    }

    private static MainMenuItemType toType(String name) {
        try {
            return MainMenuItemType.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Every item type has an entry; one without texts in menu_params gives "".
     */
    public Map<MainMenuItemType, InterfaceString> getInterfaceStrings() {
        return mInterfaceStrings;
    }

    /**
     * Position of the item in the bottom bar, or null when the bar does not show it.
     */
    public Integer getBottomItemIndex(MainMenuItemType type) {
        return mBottomItemIndexes.get(type);
    }
}
