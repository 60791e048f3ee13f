/*
 * Routes the app launch: it loads the stored profile, opens the exposition list for a signed-in
 * user or the sign-in screen otherwise, then finishes itself.
 */
package com.evtania.expo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtania.expo.login.LoginActivity;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.userProfile.UserProfileManager;

/**
 * The launcher. A stored signed-in profile opens the exposition list, anything else the sign-in
 * screen.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the UserProfile singleton from storage before it is read below.
        new UserProfileManager(this).load();
        UserProfile userProfile = UserProfile.getInstance();
        Intent intent;
        // Both a login and a user GUID must be non-empty. A profile with only one of them goes to
        // sign-in.
        if (!TextUtils.isEmpty(userProfile.getLogin()) && !TextUtils.isEmpty(userProfile.getUserGuid())) {
            intent = new Intent(this, ExpositionsActivity.class);
            // Tells the exposition list that it was opened from the launcher.
            intent.putExtra("init_from_start", true);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        // Finishes the launcher, so Back from the next screen does not return to it.
        finish();
    }
}
