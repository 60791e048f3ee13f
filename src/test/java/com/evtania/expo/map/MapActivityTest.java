/*
 * Robolectric tests of MapActivity's hall map and directions views. Each test opens the activity
 * by intent or from the main screen's menu, then uses pageOf to wait for the HTML that the WebView
 * receives through loadDataWithBaseURL. The tests check the stand links in that HTML, the selected
 * stand, and the base64 image that the bridge object registered as "LeadER" returns. The bridge is
 * also called directly: its linkClick starts the company card, and the card's result marks a stand
 * again. Other tests edit the MobAppImages table or the api_host preference to cover a PNG
 * background, the stored scheme copy and the empty message.
 */
package com.evtania.expo.map;

import static com.evtania.expo.StandIn.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.evtania.expo.CompanyDetailsActivity;
import com.evtania.expo.MapActivity;
import com.evtania.expo.R;
import com.evtania.expo.StandIn;
import com.evtania.expo.fragments.ExpositionMapFragment;
import com.evtania.expo.providers.MobAppImage;
import com.evtania.expo.providers.MobAppImageProvider;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Issue 8: the hall map and the driving directions of an exposition of the stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Application context, used for intents, preferences and the database.
     */
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        StandIn.startAsIvan();
        // Android's own table knows .svg; Robolectric's starts empty.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("svg", "image/svg+xml");
    }

    @Test
    public void theHallMapShowsTheSchemeWithEachStandAndMarksTheChosenOne() throws Exception {
        // Exposition 1002 opens with the layout map first, and stand 503 is passed as the chosen
        // one.
        Activity activity = open(1002, true, 503);
        String page = pageOf(activity);

        // count takes a regex, so the parenthesis is escaped; exactly two anchors means two stands
        // got links.
        assertEquals(2, count(page, "<a onclick=\"linkClick\\(this,"));
        assertTrue(page.contains("linkClick(this,501)\">\n<path class=\"path0\"d=\"M 40,60 L 160,60 L 160,140 L 40,140 Z\""));
        // Only the chosen stand's path carries id="selectedPath", and the page holds a single
        // selectedMapMarker.
        assertTrue(page.contains("linkClick(this,503)\">\n<path class=\"path0\" id=\"selectedPath\" d=\"M 220,60 L 360,60"));
        assertTrue(page.contains("stroke=\"#FF00FF\" stroke-width=\"10\""));
        assertEquals(1, count(page, "id=\"selectedMapMarker\""));
        // The bridge returns a data URI; decode keeps what follows the first comma, so the SVG
        // text can be searched.
        String image = bridge(activity).getImageBase64Data();
        assertTrue(image.startsWith("data:image/svg+xml;base64,"));
        assertTrue(decode(image).contains("<title>Stroyexpo, halls 2-3</title>"));
        assertEquals("Layout", ((MapActivity) activity).getSupportActionBar().getTitle());
    }

    @Test
    public void aStandsLinkOpensTheCompanyCardWhoseShowOnMapRecentresTheMap() throws Exception {
        Activity activity = fromMainScreen("Layout");
        // Opening from the main screen passes no chosen stand, so no path is selected yet.
        assertFalse(pageOf(activity).contains("id=\"selectedPath\""));

        // Calls the bridge the way the page's script would, with the popup HTML and company id
        // 501; the card intent is expected to carry "B10" from that text as its space number.
        bridge(activity).linkClick("<p>Stroymash, stand B10</p>", 501);
        idle();

        ShadowActivity.IntentForResult card = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CompanyDetailsActivity.class.getName(), card.intent.getComponent().getClassName());
        assertEquals(501, card.intent.getLongExtra(CompanyDetailsActivity.COMPANY_ID_JSON_KEY, -1));
        assertEquals(1002, card.intent.getLongExtra(CompanyDetailsActivity.EXPOSITION_ID_JSON_KEY, -1));
        assertEquals("B10", card.intent.getStringExtra(CompanyDetailsActivity.SPACE_NUMBER_BUNDLE_KEY));

        // Feeds RESULT_OK with "map_exhibitor_id" back to the map; pageOf then returns the latest
        // load, which must mark stand 501 as selected.
        shadowOf(activity).receiveResult(card.intent, Activity.RESULT_OK, new Intent().putExtra("map_exhibitor_id", 501L));
        assertTrue(pageOf(activity).contains("linkClick(this,501)\">\n<path class=\"path0\" id=\"selectedPath\""));
    }

    @Test
    public void theDirectionsItemShowsTheDirectionsImageWithoutStands() throws Exception {
        Activity activity = fromMainScreen("Directions");
        String page = pageOf(activity);

        // The directions view must hold no stand links at all.
        assertEquals(0, count(page, "<a onclick=\"linkClick\\(this,"));
        assertTrue(decode(bridge(activity).getImageBase64Data()).contains("<title>Stroyexpo, how to get there</title>"));
        assertEquals("Directions", ((MapActivity) activity).getSupportActionBar().getTitle());
    }

    @Test
    public void aPngBackgroundIsPassedOnByteForByte() throws Exception {
        // Points row 1503 of MobAppImages at a PNG path in the local database before the map is
        // opened with showLayout false.
        ContentValues png = new ContentValues();
        png.put("image_en", "/images/expo.png");
        DatabaseManager.getInstance(mContext, StandIn.IVAN_GUID).getDb().update("MobAppImages", png, "_id = ?", new String[]{"1503"});
        Activity activity = open(1002, false, -1);
        // Called only to wait until the page has loaded; its text is not checked.
        pageOf(activity);

        String image = bridge(activity).getImageBase64Data();
        // The decoded bytes must equal the PNG file on disk, so the image reaches the page without
        // being re-encoded.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/images/expo.png")),
                Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT));
    }

    @Test
    public void theSchemeIsDownloadedOnceAndKeptAsALocalFile() throws Exception {
        pageOf(open(1002, true, -1));
        // Reads image 1502 back from the local database; a size above zero shows that a local file
        // was written by the first open.
        MobAppImage scheme = new MobAppImageProvider(DatabaseManager.getInstance(mContext, StandIn.IVAN_GUID).getDb(), "en")
                .select(1502);
        assertTrue(scheme.getImageSize(mContext, AuxManager.getInstance(mContext)) > 0);

        // With the backend out of reach the stored copy is still shown.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("api_host", "http://127.0.0.1:9").commit();
        // The second open runs with no backend reachable, yet still decodes to the scheme's title,
        // so the image can only come from the stored file.
        assertTrue(decode(bridge(open(1002, true, -1)).getImageBase64Data()).contains("halls 2-3"));
    }

    @Test
    public void anExpositionWithoutASchemeImageSaysSo() throws Exception {
        // Exposition 1003 has no scheme image, so after idle the empty text view must be visible.
        Activity activity = open(1003, true, -1);
        idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.mapEmptyTextView).getVisibility());
    }

    /**
     * Builds the activity from the three extras; the tests pass -1 as exhibitorId when no stand
     * should be marked.
     */
    private Activity open(long expoId, boolean showLayout, long exhibitorId) {
        Intent intent = new Intent(mContext, MapActivity.class)
                .putExtra(MapActivity.EXPOSITION_ID_BUNDLE_KEY, expoId)
                .putExtra(MapActivity.SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY, showLayout)
                .putExtra(MapActivity.EXHIBITOR_ID_BUNDLE_KEY, exhibitorId);
        return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    /** Taps the item of the exposition's menu on the main screen and opens what it starts. */
    private Activity fromMainScreen(String item) {
        Activity main = StandIn.mainScreen(item);
        return Robolectric.buildActivity(MapActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The page that the WebView got, once the image is downloaded. */
    private static String pageOf(Activity activity) throws InterruptedException {
        idle();
        // Waits until the WebView exists and has been loaded at least once. Because the last
        // loadDataWithBaseURL is returned, a reload after receiveResult shows up in a later call.
        StandIn.await(() -> activity.findViewById(R.id.mapWebView) != null
                && shadowOf((WebView) activity.findViewById(R.id.mapWebView)).getLastLoadDataWithBaseURL() != null);
        return shadowOf((WebView) activity.findViewById(R.id.mapWebView)).getLastLoadDataWithBaseURL().data;
    }

    private static ExpositionMapFragment.Bridge bridge(Activity activity) {
        // Fetches the object registered under "LeadER"; assertNotNull fails early if the fragment
        // never added it.
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.mapWebView)).getJavascriptInterface("LeadER");
        assertNotNull(bridge);
        return (ExpositionMapFragment.Bridge) bridge;
    }

    private static String decode(String dataUri) {
        // For "data:image/svg+xml;base64,XYZ" only XYZ is Base64-decoded, and the bytes are read
        // as UTF-8 text.
        return new String(Base64.decode(dataUri.substring(dataUri.indexOf(',') + 1), Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    private static int count(String text, String regex) {
        // Counts non-overlapping matches; a page with two stand anchors gives 2.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }
}
