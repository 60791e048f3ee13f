package com.evtania.expo.login;

import android.app.Fragment;
import android.os.Bundle;

/**
 * A fragment without a view that holds the LoginModel. It is retained, so a sign-in in progress
 * survives the recreation of LoginActivity.
 */
public class LoginWorkerFragment extends Fragment {

    private final LoginModel mSignInModel = new LoginModel();

    public LoginWorkerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public LoginModel getSignInModel() {
        return mSignInModel;
    }
}
