/*
 * Robolectric test that finds the app's only launcher activity in the manifest, starts
 * StartActivity with that intent and checks which screen it hands on to. With no saved profile
 * that is the sign-in screen, and after a local sign-in it is the expositions list. Along the way
 * the sign-in screen's visible texts are printed and the screen is drawn into a PNG.
 */
package com.evtania.expo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtania.expo.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: the manifest's launcher, run against the backend stand-in. Also the README's start
 * command: it prints the screen shown and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void launcherOpensSignInWithoutProfileAndExpositionsWithOne() throws Exception {
        Intent launch = launcherIntent();
        // The screen StartActivity handed on to is built with no intent and set up, so its views
        // exist for print.
        Activity screen = Robolectric.buildActivity(nextStarted(launch), null).setup().get();
        assertEquals(LoginActivity.class, screen.getClass());
        print(screen);

        // signIn saves a profile through UserProfileManager, so the second start of the launcher
        // finds a stored profile.
        StandIn.signIn(StandIn.IVAN, StandIn.IVAN_PASSWORD, StandIn.IVAN_GUID);
        assertEquals(ExpositionsActivity.class, nextStarted(launch));
    }

    private static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher activity has to resolve; otherwise the test fails here.
        assertEquals(1, found.size());
        return main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    /** Starts the launcher as Android would and returns the screen it hands on to. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> nextStarted(Intent launch) throws ClassNotFoundException {
        // StartActivity is built directly from the launcher intent, and the intent it fires names
        // the class that is loaded next.
        Activity launcher = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
    }

    private static void print(Activity screen) throws Exception {
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen shown: " + screen.getClass().getName() + texts);
        View root = screen.getWindow().getDecorView();
        // 720 by 1280 pixels is the 360 by 640 dp screen of the @Config qualifiers at xhdpi, where
        // one dp is two pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // Creates the target directory when it is missing; the relative path resolves against the
        // working directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Invisible views and everything under them are skipped, so only text a user could see is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
