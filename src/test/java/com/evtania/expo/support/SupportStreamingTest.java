/*
 * Checks the support screen and the broadcast viewer under Robolectric, on data loaded for IVAN by
 * StandIn.startAsIvan(). Support tests follow a message from the edit box into the local database,
 * read back through AddMessageProvider, and on to the stub's MESSAGES array after
 * StandIn.upload(); they also check the phone and chat entries shown for an exposition and the
 * contacts rule for the demo user. Broadcast tests open StreamingActivity by broadcast id and
 * inspect what its WebView was asked to load: a URL, a page of markup, or nothing.
 */
package com.evtania.expo.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.MainActivity;
import com.evtania.expo.R;
import com.evtania.expo.StandIn;
import com.evtania.expo.StreamingActivity;
import com.evtania.expo.SupportActivity;
import com.evtania.expo.providers.AddMessage;
import com.evtania.expo.providers.AddMessageProvider;
import com.evtania.expo.utils.DatabaseManager;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

import backendstub.BackendStub;

/**
 * Issue 15: the support screen of an exposition and its broadcasts, on the stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportStreamingTest {

    /**
     * Demo account login and guid, passed to StandIn.signIn when a test runs as the demo user.
     */
    private static final String DEMO = "demo@expo.example";
    private static final String DEMO_GUID = "7d0c5a4e-2b1f-4c3a-9e8d-103000000103";

    /**
     * The Robolectric application, used for strings, Intents and each user's database.
     */
    private Context mContext;
    /**
     * Returned by startAsIvan; its MESSAGES array shows what an upload delivered.
     */
    private BackendStub mStub;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mStub = StandIn.startAsIvan();
    }

    @Test
    public void supportFromTheMainScreenShowsThePhoneAndChatsAndSendsAMessage() throws Exception {
        // Opens the main screen and picks its Support entry; the Intent that entry starts is used
        // to build SupportActivity.
        MainActivity main = StandIn.mainScreen("Support");
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets posted work finish before the phone and chat views are read.
        StandIn.idle();

        assertEquals("Support service", ((TextView) support.findViewById(R.id.phoneTextView)).getText().toString());
        Button phone = support.findViewById(R.id.phoneButton);
        phone.performClick();
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 495 000-00-20", dial.getDataString());
        // The user manages an exhibitor of 1002, so the exhibitors' chats are offered.
        RecyclerView chats = support.findViewById(R.id.chatsRecyclerView);
        assertEquals(2, chats.getAdapter().getItemCount());
        // The second chat row's icon opens a viber link whose number has the plus sign
        // percent-encoded as %2B.
        chats.getChildAt(1).findViewById(R.id.imageView).performClick();
        assertEquals("viber://chat?number=%2B74950000022", shadowOf(support).getNextStartedActivity().getDataString());
        // For IVAN the contacts field stays hidden; only the demo case below requires contacts.
        assertEquals(View.GONE, support.findViewById(R.id.contactsEditText).getVisibility());

        ((TextView) support.findViewById(R.id.messageEditText)).setText("Where is hall 3?");
        support.findViewById(R.id.submitButton).performClick();

        // Sending thanks the user with a toast and closes the screen.
        assertEquals(mContext.getString(R.string.add_message_thanks), ShadowToast.getTextOfLatestToast());
        assertTrue(support.isFinishing());
        // After upload the stub holds exactly one message: the typed text followed by Name,
        // Platform and Version lines.
        StandIn.upload();
        JsonArray messages = mStub.getData().getAsJsonArray("MESSAGES");
        assertEquals(1, messages.size());
        String sent = messages.get(0).getAsJsonObject().get("msg").getAsString();
        assertTrue(sent, sent.startsWith("Where is hall 3?\nName: "));
        assertTrue(sent, sent.contains("\nPlatform: Android\n") && sent.endsWith("\nVersion: 1.0"));
        // Nothing is left in IVAN's local message table after the upload.
        assertTrue(messages(StandIn.IVAN_GUID).isEmpty());
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        // Opened for exposition 1002 with no text typed.
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class,
                new Intent(mContext, SupportActivity.class).putExtra(SupportActivity.EXPOSITION_ID_BUNDLE_KEY, 1002L)).setup().get();

        support.findViewById(R.id.submitButton).performClick();

        // Blank text is refused silently: the screen stays open, nothing is stored and no service
        // is started.
        assertFalse(support.isFinishing());
        assertTrue(messages(StandIn.IVAN_GUID).isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void theDemoUserMustLeaveContactsBeforeTheMessageIsStored() throws Exception {
        StandIn.signIn(DEMO, "DEMO_PASSWORD", DEMO_GUID);
        // From the exposition list's menu: no exposition, so no phone and no chats.
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class,
                new Intent(mContext, SupportActivity.class)).setup().get();
        assertEquals(View.GONE, support.findViewById(R.id.phoneButton).getVisibility());
        assertEquals(View.GONE, support.findViewById(R.id.chatsRecyclerView).getVisibility());

        ((TextView) support.findViewById(R.id.messageEditText)).setText("Is the demo free?");
        support.findViewById(R.id.submitButton).performClick();
        // Without contacts the demo message is refused with a toast and not stored.
        assertEquals(mContext.getString(R.string.add_message_no_contacts_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(messages(DEMO_GUID).isEmpty());

        ((TextView) support.findViewById(R.id.contactsEditText)).setText("+7 900 000-00-00");
        support.findViewById(R.id.submitButton).performClick();
        // Once contacts are given, the stored message ends with a Contacts line holding them.
        assertTrue(messages(DEMO_GUID).get(0).getMessage().endsWith("\nContacts: +7 900 000-00-00"));
    }

    @Test
    public void aBroadcastLinkIsLoadedInTheWebView() {
        StreamingActivity streaming = openBroadcast(1201);

        // Broadcast 1201 has a link, so its title goes to the action bar and the link is loaded as
        // a URL.
        assertEquals("Hall 2", streaming.getSupportActionBar().getTitle());
        assertEquals("https://video.example/live/1", shadowOf(webView(streaming)).getLastLoadedUrl());
    }

    @Test
    public void anEmbedCodeIsShownAsAPageAsWrittenAndNoLinkPlaysNothing() {
        WebView embed = webView(openBroadcast(1203));
        // A link value that is markup is not loaded as a URL but handed over as page data.
        assertNull(shadowOf(embed).getLastLoadedUrl());
        assertEquals("<iframe src=\"https://video.example/embed/3\"></iframe>", shadowOf(embed).getLastLoadDataWithBaseURL().data);

        ContentValues markup = new ContentValues();
        // A percent sign, a hash and a non-ASCII dash check that the markup reaches the WebView
        // unchanged, with utf-8 as its encoding.
        markup.put("link_en", "<p>Hall 4 — 100% #live</p>");
        DatabaseManager.getInstance(mContext, StandIn.IVAN_GUID).getDb().update("Broadcasts", markup, "_id = ?", new String[]{"1203"});
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView(openBroadcast(1203))).getLastLoadDataWithBaseURL();
        assertEquals("<p>Hall 4 — 100% #live</p>", page.data);
        assertEquals("utf-8", page.encoding);

        // Broadcast 1204 has no link, so the WebView is given nothing to load by any of the three
        // methods.
        WebView none = webView(openBroadcast(1204));
        assertNull(shadowOf(none).getLastLoadedUrl());
        assertNull(shadowOf(none).getLastLoadData());
        assertNull(shadowOf(none).getLastLoadDataWithBaseURL());
    }

    /**
     * Builds StreamingActivity through its full lifecycle with the broadcast id as its only extra.
     */
    private StreamingActivity openBroadcast(long broadcastId) {
        return Robolectric.buildActivity(StreamingActivity.class, new Intent(mContext, StreamingActivity.class)
                .putExtra(StreamingActivity.BROADCAST_ID_BUNDLE_KEY, broadcastId)).setup().get();
    }

    private static WebView webView(StreamingActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * Reads every message row stored locally for the given user guid, through a provider opened
     * with language en.
     */
    private ArrayList<AddMessage> messages(String guid) {
        return new AddMessageProvider(DatabaseManager.getInstance(mContext, guid).getDb(), "en").selectAll();
    }
}
