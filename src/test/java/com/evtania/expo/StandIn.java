package com.evtania.expo;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;

import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.userProfile.UserProfileManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backendstub.BackendStub;

/**
 * The backend stand-in for tests: started once on a free port of 127.0.0.1, put back to its seed
 * data for each test, with the app's API host pointed at it.
 */
public final class StandIn {

    public static final String IVAN = "ivan.petrov@expo.example";
    public static final String IVAN_PASSWORD = "Petrov-2024";
    public static final String IVAN_GUID = "7d0c5a4e-2b1f-4c3a-9e8d-101000000101";

    private static BackendStub sStub;

    private StandIn() {
    }

    /**
     * The running stand-in with its seed data, the app's "api_host" setting pointing at it.
     */
    public static synchronized BackendStub start() throws IOException {
        if (sStub == null) {
            sStub = BackendStub.start(0);
        }
        sStub.reset();
        clearFileProviderRoots();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_host", "http://127.0.0.1:" + sStub.getPort()).commit();
        return sStub;
    }

    /**
     * FileProvider keeps the roots it first read for the whole process, while each test gets its
     * own files directories: forget them, so that every test's files can be shared.
     */
    private static void clearFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs the user in locally, as a successful sign-in leaves the profile.
     */
    public static void signIn(String login, String password, String guid) {
        Context context = RuntimeEnvironment.getApplication();
        UserProfile profile = UserProfile.getInstance();
        profile.setLogin(login);
        profile.setPassword(password);
        profile.setUserGuid(guid);
        new UserProfileManager(context).save();
    }

    /**
     * Runs the main looper until the condition holds, while the app's background threads work.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
