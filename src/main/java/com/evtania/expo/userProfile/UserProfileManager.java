package com.evtania.expo.userProfile;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

/**
 * Stores the UserProfile singleton as JSON in its own SharedPreferences file. Loading writes
 * every field into the existing instance, so references to it held elsewhere stay valid.
 */
public class UserProfileManager implements UserProfileManagerInterface {

    private static final String PREFS_NAME = "user_profile";
    private static final String PROFILE_KEY = "profile";

    // Nulls are written out so that loading also clears fields that were empty when saved.
    private static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(UserProfile.class, new InstanceCreator<UserProfile>() {
                @Override
                public UserProfile createInstance(Type type) {
                    return UserProfile.getInstance();
                }
            })
            .create();

    private final SharedPreferences mPrefs;

    public UserProfileManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void load() {
        String json = mPrefs.getString(PROFILE_KEY, null);
        if (json == null) {
            // nothing stored: back to an empty profile
            json = GSON.toJson(new UserProfile());
        }
        GSON.fromJson(json, UserProfile.class);
    }

    @Override
    public void save() {
        mPrefs.edit().putString(PROFILE_KEY, GSON.toJson(UserProfile.getInstance())).commit();
    }

    /**
     * Forgets the stored profile and empties UserProfile.getInstance() (logout).
     */
    public void clear() {
        mPrefs.edit().remove(PROFILE_KEY).commit();
        load();
    }
}
