/*
 * Robolectric tests of TicketActivity for exposition 1002: the screen is opened through the main
 * screen's menu items "Ticket", "Ticket (PDF)" and "Business card", or built directly with an
 * exposition id. The barcode bitmap is decoded with ZXing, the PDF is checked in the exposition's
 * local ticket file, and the intents the screen starts are read from its shadow. A test first
 * edits the exposition row through ExpositionProvider on the downloaded database when it needs a
 * different visitor code. The two nested shadows stand in for PdfRenderer and its Page: the
 * renderer keeps the whole file as text, pages take their size from its first MediaBox, and
 * rendering only paints white.
 */
package com.evtania.expo.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtania.expo.MainActivity;
import com.evtania.expo.R;
import com.evtania.expo.StandIn;
import com.evtania.expo.TicketActivity;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.providers.ExpositionProvider;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TicketActivityTest.ShadowPdfRenderer.class, TicketActivityTest.ShadowPdfPage.class})
public class TicketActivityTest {

    private Context mContext;
    // The database returned by the StandIn download in setUp; tests build ExpositionProvider on it
    // with language "en" to read and rewrite exposition rows before opening the screen.
    private SQLiteDatabase mDb;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // The calls must run in this order: the StandIn is started before the download, and the
        // profile is fetched after it.
        StandIn.start();
        // What follows a sign-in: the download, and the user's profile fetched by the profile screen.
        mDb = StandIn.downloadIvan();
        StandIn.fetchProfile();
    }

    @Test
    public void theTicketShowsTheVisitorsBarcodeAndName() throws Exception {
        TicketActivity ticket = openFromMenu("Ticket");

        Bitmap barcode = bitmap(ticket, R.id.touchImageView);
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        // getPixels fills the array row by row with a stride equal to the width, which is the
        // packed ARGB layout RGBLuminanceSource expects.
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        // If ZXing finds no code in the bitmap, decode throws and the test fails with that
        // exception instead of an assertion.
        String code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)))).getText();
        assertEquals("2100200001017", code);
        assertEquals("Petrov Ivan Sergeevich", ((TextView) ticket.findViewById(R.id.fullNameTextView)).getText().toString());
        assertEquals("Stroymash", ((TextView) ticket.findViewById(R.id.companyTextView)).getText().toString());
    }

    @Test
    public void theTicketPdfShowsItsFirstPageAndOpensInAViewer() throws Exception {
        TicketActivity ticket = openFromMenu("Ticket (PDF)");

        View page = ticket.findViewById(R.id.fullScreenTouchImageView);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The expected 300 by 200 comes through ShadowPdfPage, which takes the page size from the
        // file's MediaBox, so the page bitmap is expected at the page's own size.
        assertEquals(300, bitmap(ticket, R.id.fullScreenTouchImageView).getWidth());
        assertEquals(200, bitmap(ticket, R.id.fullScreenTouchImageView).getHeight());
        ExpositionProvider provider = new ExpositionProvider(mDb, "en");
        Exposition exposition = provider.select(1002);
        // ISO-8859-1 maps each byte to exactly one char, so the binary parts of the PDF read
        // without decoding errors while literal strings such as "(…)" stay searchable.
        String pdf = new String(Files.readAllBytes(exposition.getTicketLocalFile(mContext).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.contains("(Petrov Ivan)") && pdf.contains("(Code 210020000101)"));

        StandIn.layOut(ticket);
        View button = ticket.findViewById(R.id.ticketButton);
        // The button must have a laid-out height and its box must not overlap the page view's box.
        assertTrue(button.getHeight() > 0 && !Rect.intersects(StandIn.box(page), StandIn.box(button)));
        button.performClick();
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        Intent viewer = shadowOf(ticket).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The viewer gets a content URI under the app's provider authority rather than a file
        // path.
        assertEquals("com.evtania.expo.provider", viewer.getData().getAuthority());

        // Another visitor's code gets that visitor's own ticket.
        exposition.setVisitorCode("210020000102");
        // The test reuses the same Exposition object afterwards, so the assertion below needs the
        // ticket at the same local path to be rewritten for the new code.
        provider.replace(exposition);
        openFromMenu("Ticket (PDF)");
        pdf = new String(Files.readAllBytes(exposition.getTicketLocalFile(mContext).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.contains("(Smirnova Anna)") && pdf.contains("(Code 210020000102)"));
    }

    @Test
    public void aPdfTheStandInDoesNotGiveOpensItsAddressInstead() throws Exception {
        ExpositionProvider provider = new ExpositionProvider(mDb, "en");
        Exposition exposition = provider.select(1002);
        // According to the test's name, no PDF is served for this code, so the screen is expected
        // to finish and start a VIEW intent that carries method get_vcard and the code in its
        // query.
        exposition.setVisitorCode("999999999999");
        provider.replace(exposition);

        TicketActivity ticket = openFromMenu("Business card");

        assertTrue(ticket.isFinishing());
        Intent browser = shadowOf(ticket).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("get_vcard", browser.getData().getQueryParameter("method"));
        assertEquals("999999999999", browser.getData().getQueryParameter("code"));
    }

    @Test
    public void anExpositionWithoutAVisitorCodeClosesTheTicket() {
        ExpositionProvider provider = new ExpositionProvider(mDb, "en");
        Exposition exposition = provider.select(1003);
        exposition.setVisitorCode(null);
        provider.replace(exposition);

        // The id is given as a long; after setup the activity must already be finishing because
        // the row has no visitor code.
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class,
                new Intent(mContext, TicketActivity.class).putExtra(TicketActivity.EXPOSITION_ID_BUNDLE_KEY, 1003L)).setup().get();

        assertTrue(ticket.isFinishing());
    }

    /** Taps the item of the main screen's menu of exposition 1002 and opens the screen it starts. */
    private TicketActivity openFromMenu(String title) throws Exception {
        MainActivity main = StandIn.mainScreen(title);
        // A one-element array lets the lambda store the intent, since a lambda can capture only
        // effectively final locals.
        Intent[] next = new Intent[1];
        // The intent is kept inside the condition itself; calling getNextStartedActivity again
        // afterwards would return the next intent, or null.
        StandIn.await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the caller reads them.
        return Robolectric.buildActivity(TicketActivity.class, next[0]).setup().get();
    }

    private static Bitmap bitmap(Activity activity, int id) {
        // The casts require an ImageView holding a BitmapDrawable; any other view or drawable
        // fails the test with a ClassCastException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Stands in for the PDF engine (pdfium), which Robolectric lacks: page count and page size. */
    @Implements(PdfRenderer.class)
    public static class ShadowPdfRenderer {
        @RealObject
        private PdfRenderer mRealRenderer;
        private String mPdf;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws java.io.IOException {
            // The whole file is read once into a string, so the page count and page sizes are
            // regex matches over that text.
            mPdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        }

        @Implementation
        protected int getPageCount() {
            // The negative lookahead counts "/Type /Page" objects but skips the "/Type /Pages"
            // tree node; a file with one Pages node and two Page objects gives 2.
            Matcher pages = Pattern.compile("/Type\\s*/Page(?!s)").matcher(mPdf);
            int count = 0;
            while (pages.find()) {
                count++;
            }
            return count;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Calls the real Page(PdfRenderer, int) constructor, which Robolectric routes to
            // ShadowPdfPage.__constructor__.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, mRealRenderer), ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPdfPage {
        private int mWidth;
        private int mHeight;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            ShadowPdfRenderer document = Shadow.extract(renderer);
            // Every page index gets the first MediaBox that starts at 0 0; for "/MediaBox [0 0 300
            // 200]" the width is 300 and the height 200. If nothing matches, group() throws
            // IllegalStateException.
            Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*0 0 (\\d+) (\\d+)").matcher(document.mPdf);
            box.find();
            mWidth = Integer.parseInt(box.group(1));
            mHeight = Integer.parseInt(box.group(2));
        }

        @Implementation
        protected int getWidth() {
            return mWidth;
        }

        @Implementation
        protected int getHeight() {
            return mHeight;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // Clip, matrix and mode are ignored and the whole bitmap turns white, so tests can
            // check the page size but not its content.
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }
}
