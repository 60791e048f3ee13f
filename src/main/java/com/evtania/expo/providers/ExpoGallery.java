package com.evtania.expo.providers;

/**
 * An image of an exposition's gallery (table ExpoGallery), in a named group.
 */
public class ExpoGallery extends Gallery {

    private long mExpoId;
    private String mGroupName;

    public void setExpoId(long expoId) {
        mExpoId = expoId;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }
}
