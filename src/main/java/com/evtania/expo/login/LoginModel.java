package com.evtania.expo.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;
import com.evtania.expo.userProfile.UserProfile;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Signs in off the main thread through the BackendCommunicator and reports to its observers on
 * the main thread. A successful sign-in leaves the login, password, e-mail and user GUID in
 * UserProfile (the communicator's signIn fills them). A signIn while one runs is ignored.
 */
public class LoginModel {

    public interface Observer {
        void onSignInStarted(LoginModel model);

        void onSignInSucceeded(LoginModel model);

        void onSignInFailed(LoginModel model, String errorMessage, boolean retry);
    }

    private final ArrayList<Observer> mObservers = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private Context mContext;
    private boolean mIsWorking;
    /**
     * Counts the sign-ins, so the result of a stopped one is dropped.
     */
    private int mSignInNumber;

    /**
     * The observers are the sign-in screens; the first one's application context serves the
     * communicator. An observer that comes while a sign-in runs is told it has started.
     */
    public void registerObserver(Observer observer) {
        if (mContext == null && observer instanceof Context) {
            mContext = ((Context) observer).getApplicationContext();
        }
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
        if (mIsWorking) {
            observer.onSignInStarted(this);
        }
    }

    public void unregisterObserver(Observer observer) {
        mObservers.remove(observer);
    }

    public void signIn(final String login, final String password, final String deviceKey) {
        if (mIsWorking) {
            return;
        }
        mIsWorking = true;
        final int signInNumber = ++mSignInNumber;
        for (Observer observer : new ArrayList<>(mObservers)) {
            observer.onSignInStarted(this);
        }
        final Context context = mContext;
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                boolean succeeded = false;
                String errorMessage = null;
                boolean retry = false;
                try {
                    communicator.initialize(context);
                    communicator.setDeviceKey(deviceKey);
                    succeeded = communicator.signIn(login, password);
                    if (succeeded) {
                        // The rest of the profile (the user's id above all) comes with it.
                        communicator.getUserProfile(UserProfile.getInstance().getEmail());
                    } else {
                        errorMessage = communicator.getLastErrorMessage();
                    }
                } catch (RuntimeException e) {
                    // No answer from the server: an empty message tells the screen there is no
                    // connection, and the user may retry.
                    e.printStackTrace();
                    retry = true;
                } catch (Exception e) {
                    errorMessage = communicator.getLastErrorMessage();
                }
                final boolean result = succeeded;
                final String message = errorMessage;
                final boolean canRetry = retry;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (signInNumber != mSignInNumber || !mIsWorking) {
                            return;
                        }
                        mIsWorking = false;
                        for (Observer observer : new ArrayList<>(mObservers)) {
                            if (result) {
                                observer.onSignInSucceeded(LoginModel.this);
                            } else {
                                observer.onSignInFailed(LoginModel.this, message, canRetry);
                            }
                        }
                    }
                });
            }
        });
    }

    public void stopSignIn() {
        mIsWorking = false;
    }
}
