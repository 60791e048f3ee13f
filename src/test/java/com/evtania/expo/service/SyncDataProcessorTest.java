/*
 * Runs ServiceExpodatApi commands against the backend stub and checks both the status broadcasts
 * and the tables left in the signed-in user's database. StandIn.run returns one command's
 * broadcast intents, statuses takes their status codes, and standInRow reads back a row the stub
 * received. Each test therefore compares the local side and the backend side of a sync or upload.
 * When a command reaches the backend its statuses run from 100 to 200, with a 300 carrying
 * ERROR_TEXT between them for a refused item. Without a network only 300 and 200 arrive.
 */
package com.evtania.expo.service;

import static com.evtania.expo.StandIn.run;
import static com.evtania.expo.StandIn.standInRow;
import static com.evtania.expo.StandIn.statuses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.evtania.expo.R;
import com.evtania.expo.StandIn;
import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;
import com.evtania.expo.providers.AddMessage;
import com.evtania.expo.providers.AddMessageProvider;
import com.evtania.expo.providers.CompanyProvider;
import com.evtania.expo.providers.ExhibitorProvider;
import com.evtania.expo.providers.ExpositionProvider;
import com.evtania.expo.providers.FavComp;
import com.evtania.expo.providers.FavCompProvider;
import com.evtania.expo.providers.FavProgr;
import com.evtania.expo.providers.FavProgramProvider;
import com.evtania.expo.providers.ManagerMeetProvider;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncDataProcessorTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        StandIn.start();
        // Signs in with the correct password; tests that need a refusal sign in again with a
        // different one.
        StandIn.signIn(StandIn.IVAN, StandIn.IVAN_PASSWORD, StandIn.IVAN_GUID);
    }

    @Test
    public void syncFillsTheTablesAndLaterSyncsFetchOnlyWhatChanged() throws Exception {
        assertEquals(Arrays.asList(100, 200), statuses(run(ServiceExpodatApi.SYNC_DATA)));
        // The database is chosen by user GUID, the same one the service fills.
        SQLiteDatabase db = db();
        assertNotNull(new ExpositionProvider(db, "en").select(1003));
        assertEquals(2, new ExhibitorProvider(db, "en").selectByExpositionId(1002).size());
        // Company 503's first person is user 105, so contacts arrive together with the company.
        assertEquals(105, new CompanyProvider(db, "en").select(503).getCompanyPersons().get(0).getUserId());
        assertEquals("Anna Olegovna Smirnova",
                new ManagerMeetProvider(db).selectMeetCards(1002).get(1).getVisitorFullName());

        // Another device of the user adds a favourite; here the exhibitors are dropped.
        BackendCommunicator otherDevice = CommunicatorFactory.createBackendCommunicator();
        otherDevice.initialize(mContext);
        // This communicator writes the favourite to the backend directly, as a second device of
        // the same user would.
        otherDevice.updFavCompany(1002, "501", 1);
        db.delete("Exhibitors", null, null);
        // An ordinary sync brings the new favourite but does not refill the locally deleted
        // exhibitors, which did not change on the backend.
        run(ServiceExpodatApi.SYNC_DATA);
        assertTrue(new CompanyProvider(db, "en").select(501).isFavorite(1002));
        assertEquals(0, new ExhibitorProvider(db, "en").selectByExpositionId(1002).size());

        // RELOAD_DATA fetches everything again and restores both exhibitors.
        run(ServiceExpodatApi.RELOAD_DATA);
        assertEquals(2, new ExhibitorProvider(db, "en").selectByExpositionId(1002).size());
    }

    @Test
    public void refreshNextExpositionsOnlyStoresOnlyTheExpositions() throws Exception {
        assertEquals(Arrays.asList(100, 200), statuses(run(ServiceExpodatApi.REFRESH_NEXT_EXPOSITIONS_ONLY)));
        assertNotNull(new ExpositionProvider(db(), "en").select(1002));
        // Only expositions are stored; the exhibitor table stays empty.
        assertEquals(0, new ExhibitorProvider(db(), "en").selectByExpositionId(1002).size());
    }

    @Test
    public void uploadDataSendsWhatTheScreensQueuedAndClearsIt() throws Exception {
        run(ServiceExpodatApi.SYNC_DATA);
        SQLiteDatabase db = db();
        // These changes are only queued locally; nothing reaches the backend until the upload
        // command runs.
        new FavCompProvider(db, "en").replace(new FavComp(1002, 501));
        new FavProgramProvider(db, "en").deleteByExpoProgramId(1002, 7003);
        AddMessage message = new AddMessage();
        message.setMessage("Where is hall 3?");
        new AddMessageProvider(db, "en").insert(message);
        // The local token is what gets uploaded and, once accepted, becomes the server token.
        AuxManager.getInstance(mContext).saveLocalPushToken("push-token-1");

        assertEquals(Arrays.asList(100, 200), statuses(run(ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA)));

        assertEquals(0, standInRow("FAV_COMP", "user_id", 101, "company_id", 501).get("trash").getAsInt());
        // The locally deleted programme favourite is not removed on the backend but marked trash
        // 1.
        assertEquals(1, standInRow("FAV_PROGR", "user_id", 101, "program_id", 7003).get("trash").getAsInt());
        assertEquals("Where is hall 3?", standInRow("MESSAGES", "user_id", 101).get("msg").getAsString());
        assertEquals("push-token-1", standInRow("DEVICE_TOKENS", "user_id", 101, "exposition_id", 1002).get("token").getAsString());
        for (FavComp fav : new FavCompProvider(db, "en").selectAll()) {
            // Each uploaded favourite receives a backend id above zero.
            assertTrue(fav.getApiId() > 0);
        }
        for (FavProgr fav : new FavProgramProvider(db, "en").selectAll()) {
            assertTrue(fav.getProgramId() != 7003);
        }
        assertTrue(new AddMessageProvider(db, "en").selectAll().isEmpty());
        assertEquals("push-token-1", AuxManager.getInstance(mContext).getServerToken());
    }

    @Test
    public void aFavouriteTheStandInRefusesGivesItsMessageAndStaysQueued() throws Exception {
        // Company 501 is not part of exposition 1003, so the backend refuses this favourite; no
        // sync runs beforehand.
        new FavCompProvider(db(), "en").replace(new FavComp(1003, 501));

        List<Intent> intents = run(ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA);

        assertEquals(Arrays.asList(100, 300, 200), statuses(intents));
        assertEquals("company_id 501 is not in exposition 1003", intents.get(1).getStringExtra(ServiceExpodatApi.ERROR_TEXT));
        // The refused favourite keeps api id 0, as it had before the upload.
        assertEquals(0, new FavCompProvider(db(), "en").selectAll().get(0).getApiId());
    }

    @Test
    public void aMeetingStatusTheStandInRefusesStaysQueued() throws Exception {
        run(ServiceExpodatApi.SYNC_DATA);
        // A meeting card exists only after the sync above, so this test must sync first.
        long internalMeetId = new ManagerMeetProvider(db()).selectMeetCards(1002).get(0).getInternalMeetId();
        ContentValues unknownMeet = new ContentValues();
        unknownMeet.put("meet_id", 9999);
        // Pointing the local meeting at id 9999 makes the backend reject the status change.
        db().update("ManagerMeets", unknownMeet, "_id = ?", new String[]{String.valueOf(internalMeetId)});
        ContentValues status = new ContentValues();
        status.put("internal_meet_id", internalMeetId);
        status.put("status_id", 2);
        status.put("datecheck", System.currentTimeMillis());
        // A queued status row for that meeting, as a screen would add it.
        db().insert("SetMeetStatuses", null, status);

        List<Intent> intents = run(ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA);

        assertEquals(Arrays.asList(100, 300, 200), statuses(intents));
        assertEquals("Meeting 9999 not found", intents.get(1).getStringExtra(ServiceExpodatApi.ERROR_TEXT));
        // The rejected status is kept in SetMeetStatuses.
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "SetMeetStatuses"));
    }

    @Test
    public void withoutNetworkTheErrorCarriesTheNoConnectionText() throws Exception {
        // With no active network no request is made, so no 100 status is broadcast.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        List<Intent> intents = run(ServiceExpodatApi.SYNC_DATA);

        assertEquals(Arrays.asList(300, 200), statuses(intents));
        assertEquals(mContext.getString(R.string.error_no_inet_connection),
                intents.get(0).getStringExtra(ServiceExpodatApi.ERROR_TEXT));
    }

    @Test
    public void aUserTheStandInNoLongerAcceptsEndsInTheLogoutStatus() throws Exception {
        // Signing in again with a password other than IVAN_PASSWORD makes the backend refuse this
        // user.
        StandIn.signIn(StandIn.IVAN, "Petrov-2023", StandIn.IVAN_GUID);

        List<Intent> intents = run(ServiceExpodatApi.SYNC_DATA);

        // -77 comes where a refusal would otherwise give 300, and no exposition is stored
        // afterwards.
        assertEquals(Arrays.asList(100, -77, 200), statuses(intents));
        assertEquals("Not authorized: wrong login or password",
                intents.get(1).getStringExtra(ServiceExpodatApi.ERROR_TEXT));
        assertNull(new ExpositionProvider(db(), "en").select(1002));
    }

    @Test
    public void aCommandStartedWhileAnotherRunsLeavesEachItsOwnNameInItsStatuses() throws Exception {
        List<String> statuses = new ArrayList<>();
        // The receiver records each broadcast as the command name followed by its status.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                statuses.add(intent.getStringExtra(ServiceExpodatApi.COMMAND_NAME) + " " + intent.getIntExtra(ServiceExpodatApi.PARAM_STATUS, 0));
            }
        }, new IntentFilter(ServiceExpodatApi.BROADCAST_ACTION), Context.RECEIVER_NOT_EXPORTED);
        ServiceExpodatApi service = Robolectric.setupService(ServiceExpodatApi.class);
        service.onStartCommand(new Intent().putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.SYNC_DATA), 0, 1);
        // The second command is started before the first has broadcast anything; startIds 1 and 2
        // tell the two calls apart.
        service.onStartCommand(new Intent().putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA), 0, 2);

        StandIn.await(() -> statuses.size() == 4);
        // All upload broadcasts come after the sync's 200, so the commands run one after the
        // other, and ONLY_UPLOAD_NEW_DATA reports under the name UPLOAD_DATA.
        assertEquals(Arrays.asList("SYNC_DATA 100", "SYNC_DATA 200", "UPLOAD_DATA 100", "UPLOAD_DATA 200"), statuses);
    }

    private SQLiteDatabase db() {
        return DatabaseManager.getInstance(mContext, StandIn.IVAN_GUID).getDb();
    }
}
