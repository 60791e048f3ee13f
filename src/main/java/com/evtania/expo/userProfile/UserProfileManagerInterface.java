package com.evtania.expo.userProfile;

/**
 * Keeps UserProfile.getInstance() between runs.
 */
public interface UserProfileManagerInterface {

    /**
     * Fills UserProfile.getInstance() from storage.
     */
    void load();

    /**
     * Stores UserProfile.getInstance().
     */
    void save();
}
