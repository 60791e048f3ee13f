package com.evtania.expo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;
import com.evtania.expo.providers.ExpodatParams;
import com.evtania.expo.service.ServiceExpodatApi;
import com.evtania.expo.service.SyncDataProcessor;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.userProfile.UserProfileManager;
import com.evtania.expo.utils.DatabaseManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backendstub.BackendStub;

/**
 * The backend stand-in for tests: started once on a free port of 127.0.0.1, put back to its seed
 * data for each test, with the app's API host pointed at it; and the steps that several tests share.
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

    /** Starts the stand-in, signs Ivan in locally and syncs the stand-in's data into his local DB. */
    public static BackendStub startAsIvan() throws Exception {
        BackendStub stub = start();
        signIn(IVAN, IVAN_PASSWORD, IVAN_GUID);
        sync();
        return stub;
    }

    /** Syncs the stand-in's data into the signed-in user's local DB, as the sync service does. */
    public static void sync() throws Exception {
        new SyncDataProcessor().processCommand(RuntimeEnvironment.getApplication(),
                new Intent().putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.SYNC_DATA));
    }

    /** Signs Ivan in locally and runs the download that follows a sign-in; returns his local DB. */
    public static SQLiteDatabase downloadIvan() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn(IVAN, IVAN_PASSWORD, IVAN_GUID);
        BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
        communicator.initialize(context);
        SQLiteDatabase db = DatabaseManager.getInstance(context, IVAN_GUID).getDb();
        SyncDataProcessor.getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(true, context, "en",
                new ExpodatParams(db), communicator, db);
        return db;
    }

    /** Fetches and keeps Ivan's profile, with his id, as a sign-in over the network does. */
    public static void fetchProfile() {
        BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
        communicator.initialize(RuntimeEnvironment.getApplication());
        communicator.getUserProfile(IVAN);
        new UserProfileManager(RuntimeEnvironment.getApplication()).save();
    }

    /** Checks that the screens started the upload, and runs it. */
    public static void upload() throws Exception {
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA, upload.getStringExtra(ServiceExpodatApi.COMMAND_NAME));
        new SyncDataProcessor().processCommand(RuntimeEnvironment.getApplication(), upload);
    }

    /** Starts the command in the app's service as the screens do; returns its status broadcasts once it is over. */
    public static List<Intent> run(String command) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> intents = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                intents.add(intent);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ServiceExpodatApi.BROADCAST_ACTION), Context.RECEIVER_NOT_EXPORTED);
        Intent intent = new Intent(context, ServiceExpodatApi.class).putExtra(ServiceExpodatApi.COMMAND_NAME, command);
        Robolectric.buildService(ServiceExpodatApi.class, intent).create().startCommand(0, 1);
        await(() -> statuses(intents).contains(ServiceExpodatApi.STATUS_FINISH)
                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ServiceExpodatApi.IN_PROGRESS, false));
        context.unregisterReceiver(receiver);
        return intents;
    }

    public static List<Integer> statuses(List<Intent> intents) {
        List<Integer> statuses = new ArrayList<>();
        for (Intent intent : intents) {
            statuses.add(intent.getIntExtra(ServiceExpodatApi.PARAM_STATUS, 0));
        }
        return statuses;
    }

    /** The stand-in's first row of the table with these values: field, value, field, value... */
    public static JsonObject standInRow(String table, Object... fieldsAndValues) {
        for (JsonElement e : sStub.getData().getAsJsonArray(table)) {
            JsonObject row = e.getAsJsonObject();
            boolean match = true;
            for (int i = 0; match && i < fieldsAndValues.length; i += 2) {
                match = row.get((String) fieldsAndValues[i]).getAsString().equals(String.valueOf(fieldsAndValues[i + 1]));
            }
            if (match) {
                return row;
            }
        }
        throw new AssertionError("no " + table + " row with " + Arrays.toString(fieldsAndValues));
    }

    /** Grants the camera and lets an app of the device answer the intent (a gallery, a camera). */
    public static void answerWithApp(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.app";
        app.activityInfo.name = "App";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** Exposition 1002's main screen, the item of its menu with that title tapped, if there is one. */
    public static MainActivity mainScreen(String menuItem) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra(MainActivity.EXPOSITION_ID, 1002L)).setup().get();
        idle();
        ListView menu = main.findViewById(R.id.menuListView);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).equals(menuItem)) {
                menu.performItemClick(null, i, i);
            }
        }
        idle();
        return main;
    }

    /** The row of the company card's persons with that name. */
    public static View person(CompanyDetailsActivity activity, String name) {
        RecyclerView persons = activity.findViewById(R.id.personsRecyclerView);
        for (int i = 0; i < persons.getAdapter().getItemCount(); i++) {
            if (name.equals(text(row(persons, i), R.id.personNameTextView))) {
                return row(persons, i);
            }
        }
        throw new AssertionError(name + " is not among the persons");
    }

    /** The list's row at the position, laid out. */
    public static View row(RecyclerView list, int position) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types the text into the dialog's first field and confirms it. */
    public static void enter(Dialog dialog, String text) {
        List<View> fields = new ArrayList<>();
        find(dialog.getWindow().getDecorView(), fields);
        ((EditText) fields.get(0)).setText(text);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The edit texts and radio groups under the view, in order. */
    public static void find(View view, List<View> found) {
        if (view instanceof EditText || view instanceof RadioGroup) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Lays the screen out as a phone of 360 by 640 dp shows it. */
    public static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
    }

    /** Where the view is in its window. */
    public static Rect box(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /**
     * Checks that the screen's round button, shown, covers no item of the bottom bar, then taps the
     * item with that title and returns what the tap starts.
     */
    public static Intent tapBarItem(Activity activity, int buttonId, String title) {
        layOut(activity);
        BottomNavigationView bar = activity.findViewById(R.id.bottomNavigationView);
        View button = activity.findViewById(buttonId);
        assertEquals(View.VISIBLE, button.getVisibility());
        View tapped = null;
        for (int i = 0; i < bar.getMenu().size(); i++) {
            MenuItem item = bar.getMenu().getItem(i);
            View itemView = bar.findViewById(item.getItemId());
            assertFalse(item.getTitle() + " is under the button", Rect.intersects(box(itemView), box(button)));
            if (title.contentEquals(item.getTitle())) {
                tapped = itemView;
            }
        }
        tapped.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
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
