package com.evtania.expo.helpers;

import android.text.TextUtils;

import com.evtania.expo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A chat with an exposition's support, from the exposition's chats_visitor or chats_exhibitor
 * JSON: an array of {"type": "telegram" | "whatsapp" | any other messenger, "link": "https://..."}.
 */
public class SupportChat {

    private final String mType;
    private final String mLink;

    public SupportChat(String type, String link) {
        mType = type == null ? "" : type.toLowerCase(Locale.ROOT);
        mLink = link;
    }

    /**
     * The chats of the JSON array, skipping entries without a link; empty when the text is empty
     * or unreadable.
     */
    public static ArrayList<SupportChat> parse(String json) {
        ArrayList<SupportChat> chats = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return chats;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject chat = array.getJSONObject(i);
                String link = chat.optString("link", "");
                if (!link.isEmpty()) {
                    chats.add(new SupportChat(chat.optString("type", ""), link));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chats;
    }

    /**
     * The icon of the messenger.
     */
    public Integer getDrawable() {
        switch (mType) {
            case "telegram":
                return R.drawable.ic_support_chat_telegram;
            case "whatsapp":
                return R.drawable.ic_support_chat_whatsapp;
            default:
                return R.drawable.ic_support_chat_other;
        }
    }

    public String getLink() {
        return mLink;
    }
}
