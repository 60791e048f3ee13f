package com.evtania.expo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * App-wide settings kept in the default SharedPreferences: interface language, device key, push
 * tokens, sync dates, the first-run flag and the API host.
 * <p>
 * One instance per process. Once created, getInstance(null) returns it (converters call it
 * without a context); a non-null context refreshes the application context it reads through.
 */
public class AuxManager {

    private static final String DESIRED_LANGUAGE = "desired_language";
    private static final String DEVICE_KEY = "device_key";
    private static final String LOCAL_PUSH_TOKEN = "local_push_token";
    private static final String SERVER_PUSH_TOKEN = "server_push_token";
    private static final String DATE_START = "date_start";
    private static final String CHAT_DATE_START = "chat_date_start";
    private static final String FIRST_RUN = "first_run";
    private static final String CHANGE_LANG_TRIES = "change_lang_tries";
    private static final String API_HOST = "api_host";

    private static final String DEFAULT_API_HOST = "https://api.expo.example";

    // "ru" and "en" have their own columns everywhere; any other supported language is the third
    // one (the *_lang3 columns).
    private static final List<Locale> SUPPORTED_LOCALES =
            Arrays.asList(new Locale("ru"), new Locale("en"), new Locale("de"));

    private static AuxManager sInstance;

    private Context mContext;

    private AuxManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AuxManager getInstance(Context context) {
        if (sInstance == null) {
            if (context == null) {
                throw new IllegalStateException("AuxManager is not created yet");
            }
            sInstance = new AuxManager(context);
        } else if (context != null && context.getApplicationContext() != null) {
            sInstance.mContext = context.getApplicationContext();
        }
        return sInstance;
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public List<Locale> getSupportedLocales() {
        return SUPPORTED_LOCALES;
    }

    /**
     * The saved language, or the device language when it is supported, else English.
     */
    public String getDesiredLanguage() {
        String lang = getPrefs().getString(DESIRED_LANGUAGE, null);
        if (!TextUtils.isEmpty(lang)) {
            return lang;
        }
        String deviceLang = Locale.getDefault().getLanguage();
        for (Locale locale : SUPPORTED_LOCALES) {
            if (locale.getLanguage().equalsIgnoreCase(deviceLang)) {
                return locale.getLanguage();
            }
        }
        return "en";
    }

    /**
     * fromResumeId is the picker position the language was chosen at; only the language is kept.
     */
    public void saveDesiredLanguage(String lang, int fromResumeId) {
        getPrefs().edit().putString(DESIRED_LANGUAGE, lang).apply();
    }

    /**
     * The value for the desired language, as getLocalizedString(lang, ...) picks it.
     */
    public String getLocalizedString(String ru, String en, String lang3) {
        return getLocalizedString(getDesiredLanguage(), ru, en, lang3);
    }

    /**
     * Picks the value for the language: "ru" (or none) takes ru, "en" takes en, any other
     * language takes lang3. An empty pick falls back to en, then ru, then lang3, and "" when
     * none is set.
     */
    public static String getLocalizedString(String lang, String ru, String en, String lang3) {
        String value;
        if (TextUtils.isEmpty(lang) || "ru".equalsIgnoreCase(lang)) {
            value = ru;
        } else if ("en".equalsIgnoreCase(lang)) {
            value = en;
        } else {
            value = lang3;
        }
        for (String text : new String[]{value, en, ru, lang3}) {
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        return "";
    }

    /**
     * Generated once and kept for the life of the installation.
     */
    public synchronized String getDeviceKey() {
        String key = getPrefs().getString(DEVICE_KEY, null);
        if (TextUtils.isEmpty(key)) {
            key = UUID.randomUUID().toString();
            getPrefs().edit().putString(DEVICE_KEY, key).commit();
        }
        return key;
    }

    /**
     * The push token the device got from the messaging service.
     */
    public void saveLocalPushToken(String token) {
        getPrefs().edit().putString(LOCAL_PUSH_TOKEN, token).apply();
    }

    public String getLocalPushToken() {
        return getPrefs().getString(LOCAL_PUSH_TOKEN, null);
    }

    /**
     * The push token last accepted by the server; null means it must be sent again.
     */
    public void saveServerToken(String token) {
        getPrefs().edit().putString(SERVER_PUSH_TOKEN, token).apply();
    }

    public String getServerToken() {
        return getPrefs().getString(SERVER_PUSH_TOKEN, null);
    }

    /**
     * Start dates ("yyyy-MM-dd HH:mm:ss") of the data and chat syncs. Only the sign-out writes
     * them, with null; the data sync keeps its start as SERVER_DT in ExpodatParams.
     */
    public void saveDateStart(String dateStart) {
        getPrefs().edit().putString(DATE_START, dateStart).apply();
    }

    public void saveChatDateStart(String dateStart) {
        getPrefs().edit().putString(CHAT_DATE_START, dateStart).apply();
    }

    /**
     * Marks that the next sign-in must download all data again.
     */
    public void setFirstRun() {
        getPrefs().edit().putBoolean(FIRST_RUN, true).apply();
    }

    public boolean isFirstRun() {
        return getPrefs().getBoolean(FIRST_RUN, true);
    }

    /**
     * Called once a full download has been stored.
     */
    public void clearFirstRun() {
        getPrefs().edit().putBoolean(FIRST_RUN, false).apply();
    }

    public void increaseChangeLangTries() {
        getPrefs().edit().putInt(CHANGE_LANG_TRIES, getChangeLangTries() + 1).apply();
    }

    public int getChangeLangTries() {
        return getPrefs().getInt(CHANGE_LANG_TRIES, 0);
    }

    public void resetChangeLangTries() {
        getPrefs().edit().putInt(CHANGE_LANG_TRIES, 0).apply();
    }

    /**
     * Server address without a trailing slash, e.g. "https://api.expo.example"; relative paths
     * from the server are appended to it.
     */
    public String getApiHost() {
        String host = getPrefs().getString(API_HOST, null);
        return TextUtils.isEmpty(host) ? DEFAULT_API_HOST : host;
    }
}
