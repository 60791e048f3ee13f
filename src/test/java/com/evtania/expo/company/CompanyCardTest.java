/*
 * Robolectric tests that drive the exhibitors list on the main screen and the company card
 * (CompanyDetailsActivity) against the data StandIn.startAsIvan loads before every test. They
 * check what the card shows, which intents it starts with which extras, and what it writes as
 * favourites and contacts. A test reaches the card in one of two ways: through the list, by
 * clicking a row and building the card from the intent started for a result, or directly through
 * card(). When a screen was opened for a result, returnResult hands the result back, and the
 * caller's views are only checked after that. Contacts are read from the operations the shadow
 * content resolver records, flattened into text by contactValues.
 */
package com.evtania.expo.company;

import static com.evtania.expo.StandIn.idle;
import static com.evtania.expo.StandIn.person;
import static com.evtania.expo.StandIn.row;
import static com.evtania.expo.StandIn.standInRow;
import static com.evtania.expo.StandIn.text;
import static com.evtania.expo.StandIn.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evtania.expo.CompanyDetailsActivity;
import com.evtania.expo.ImageUrlActivity;
import com.evtania.expo.MainActivity;
import com.evtania.expo.MapActivity;
import com.evtania.expo.MatchMakingActivity;
import com.evtania.expo.MeetsActivity;
import com.evtania.expo.R;
import com.evtania.expo.StandIn;
import com.evtania.expo.TicketActivity;
import com.evtania.expo.VacancyDetailsActivity;
import com.evtania.expo.menu.MainMenuItemType;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.utils.DatabaseManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Issue 5: the exhibitors of the main screen and the company card, against the stand-in's data
 * (Ivan at Stroyexpo, 1002; Stroymash, 501, at stand B10).
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyCardTest {

    /**
     * Application context set in setUp. It is used for string resources, the content resolver, the
     * database and building intents.
     */
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Every id asserted below comes from the data this call loads: exposition 1002, company
        // 501 and user 101.
        StandIn.startAsIvan();
    }

    @Test
    public void theExhibitorsOpenTheCardWhoseFavouriteIsUploadedAndShownInTheList() throws Exception {
        // exhibitors() switches the bottom bar to the exhibitors tab and idles, so the list has
        // rows before any are read.
        MainActivity main = exhibitors();
        RecyclerView list = main.findViewById(R.id.exhibitorsRecyclerView);
        assertEquals("Stroymash", text(row(list, 0), R.id.exhibitorNameTextView));
        assertEquals("B10", text(row(list, 0), R.id.exhibitorStandTextView));
        // Row 0 (Stroymash) starts without the favourite icon while row 1 shows it. The final
        // assertion needs row 0's icon to become visible, which proves the list rebinds from the
        // card's result.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.exhibitorFavoriteImageView).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.exhibitorFavoriteImageView).getVisibility());

        row(list, 0).performClick();
        // The list starts the card for a result, so the request is taken from the shadow's
        // for-result queue. The same request is passed back later in returnResult.
        ShadowActivity.IntentForResult card = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(501, card.intent.getLongExtra(CompanyDetailsActivity.COMPANY_ID_JSON_KEY, -1));
        assertEquals(1002, card.intent.getLongExtra(CompanyDetailsActivity.EXPOSITION_ID_JSON_KEY, -1));
        // The position extra is the index of the clicked row, 0 here.
        assertEquals(0, card.intent.getIntExtra(CompanyDetailsActivity.COMPANY_POSITION_JSON_KEY, -1));
        assertEquals("B10", card.intent.getStringExtra(CompanyDetailsActivity.SPACE_NUMBER_BUNDLE_KEY));

        // The card is built from the exact intent the list sent, so it runs with the four extras
        // just checked.
        CompanyDetailsActivity activity = Robolectric.buildActivity(CompanyDetailsActivity.class, card.intent).setup().get();
        activity.findViewById(R.id.checkBox).performClick();
        upload();
        // standInRow finds the FAV_COMP row by user 101 and company 501. It is read only after
        // upload() has run following the click.
        JsonObject favourite = standInRow("FAV_COMP", "user_id", 101, "company_id", 501);
        assertEquals(1002, favourite.get("exposition_id").getAsLong());
        // Trash 0 marks an active favourite. In ProgrammeTest, unmarking a favourite sets trash to
        // 1.
        assertEquals(0, favourite.get("trash").getAsInt());

        // Delivering the card's result code and intent to the main screen, then idling, is what
        // makes row 0 show the favourite icon.
        returnResult(main, card, activity);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.exhibitorFavoriteImageView).getVisibility());
    }

    @Test
    public void theCardShowsTheCompanyWithItsPersonsGalleryRubricatorsAndVacancies() {
        // card() opens company 501 at exposition 1002 with stand B10 directly, skipping the list,
        // and idles so the lists inside the card are filled.
        CompanyDetailsActivity activity = card();

        assertEquals("Stroymash", text(activity, R.id.companyNameTextView));
        assertEquals("B10", text(activity, R.id.spaceNumberTextView));
        assertEquals("Road machinery", text(activity, R.id.companyDescriptionTextView));
        assertEquals("info@stroymash.example", text(activity, R.id.emailTextView));
        assertEquals(View.GONE, activity.findViewById(R.id.presContainer).getVisibility());
        // Persons and gallery are counted through their adapters' item counts, not through the
        // child views laid out on screen.
        assertEquals(2, count(activity, R.id.personsRecyclerView));
        assertEquals(2, count(activity, R.id.compGalleryRecyclerView));
        // The chip group has no R.id and is found by the literal id 13211. Its single chip's text
        // is only required to end with "Machinery".
        ChipGroup chips = activity.findViewById(13211);
        assertEquals(1, chips.getChildCount());
        assertTrue(((TextView) chips.getChildAt(0)).getText().toString().endsWith("Machinery"));
        RecyclerView vacancies = activity.findViewById(R.id.vacanciesRecyclerView);
        assertEquals(1, vacancies.getAdapter().getItemCount());
        assertEquals("New machines", text(row(vacancies, 0), R.id.programItemNameTextView));
    }

    @Test
    public void aPersonIsAddedToTheAddressBookOnceAllowedAndOpensMatchmaking() throws Exception {
        CompanyDetailsActivity activity = card();
        // The same row view for Maria is reused for both the address-book tap and the matchmaking
        // tap below.
        View maria = person(activity, "Sidorova Maria");

        maria.findViewById(R.id.addToAddrBookButton).performClick();
        // The first tap only requests WRITE_CONTACTS. The empty operation list on the next line
        // shows nothing is written before the permission result arrives.
        assertEquals(Manifest.permission.WRITE_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(shadowOf(mContext.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
        // Granting through the shadow does not call back into the activity. The permission result
        // is therefore delivered by hand with request code 0 and PERMISSION_GRANTED, and that
        // delivery is what writes Maria's contact.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // contactValues joins every recorded operation's values, so each field is checked as a
        // substring: name, phone, email, company and position.
        String contact = contactValues();
        for (String value : new String[]{"Sidorova Maria", "+7 900 111-11-12", "maria.sidorova@stroymash.example", "Stroymash", "Engineer"}) {
            assertTrue(value, contact.contains(value));
        }
        assertEquals(mContext.getString(R.string.contact_saved), ShadowToast.getTextOfLatestToast());

        // Ivan has a photo: his contact is written once the stand-in's photo has loaded, with it.
        person(activity, "Petrov Ivan Sergeevich").findViewById(R.id.addToAddrBookButton).performClick();
        StandIn.await(() -> contactValues().contains("Petrov Ivan Sergeevich"));
        // The Photo MIME type among the values shows that an image data row was part of Ivan's
        // batch.
        assertTrue(contactValues().contains(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE));

        maria.findViewById(R.id.personMatchMakingButton).performClick();
        Intent matchmaking = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchMakingActivity.class.getName(), matchmaking.getComponent().getClassName());
        // The matchmaking intent carries exposition 1002, the signed-in visitor's id from
        // UserProfile, and Maria's staff id 106 with her name.
        assertEquals(1002, matchmaking.getLongExtra("expositionId", -1));
        assertEquals(UserProfile.getInstance().getId(), matchmaking.getLongExtra("visitorId", -1));
        assertEquals(106, matchmaking.getLongExtra("staffId", -1));
        assertEquals("Sidorova Maria", matchmaking.getStringExtra("staffName"));
    }

    @Test
    public void aPersonWhosePhotoFailsToLoadIsAddedWithoutIt() throws Exception {
        // Replacing "person.png" with "none.png" in company 501's persons_json before the card
        // opens makes Ivan's photo fail to load.
        DatabaseManager.getInstance(mContext, StandIn.IVAN_GUID).getDb().execSQL("UPDATE Companies SET persons_json"
                + " = replace(persons_json, ?, ?) WHERE _id = ?", new Object[]{"person.png", "none.png", 501});
        // Granting before the card opens lets the tap write the contact straight away, with no
        // permission round trip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        CompanyDetailsActivity activity = card();

        person(activity, "Petrov Ivan Sergeevich").findViewById(R.id.addToAddrBookButton).performClick();
        StandIn.await(() -> contactValues().contains("Petrov Ivan Sergeevich"));
        // The contact is still written and the toast still shown, but no Photo row is included.
        assertFalse(contactValues().contains(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE));
        assertEquals(mContext.getString(R.string.contact_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGalleryImageOpensFullScreenAtThatImage() {
        CompanyDetailsActivity activity = card();
        // Row 1 is the second of the two gallery images.
        row(activity.findViewById(R.id.compGalleryRecyclerView), 1).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageUrlActivity.class.getName(), intent.getComponent().getClassName());
        ImageUrlActivity viewer = Robolectric.buildActivity(ImageUrlActivity.class, intent).setup().get();
        // Idling lets the pager apply its starting page before it is read.
        idle();
        assertEquals(1, ((ViewPager2) viewer.findViewById(R.id.imageViewPager)).getCurrentItem());
        assertEquals("Stroymash", viewer.getSupportActionBar().getTitle());
        // The subtitle joins the image caption with its 1-based position and the total. Tapping
        // row 1 of 2 gives "(2/2)".
        assertEquals("Excavator (2/2)", viewer.getSupportActionBar().getSubtitle());
    }

    @Test
    public void aVacancyOpensItsDetailsWhoseFavouriteBoxRefreshesTheCard() {
        CompanyDetailsActivity activity = card();
        RecyclerView vacancies = activity.findViewById(R.id.vacanciesRecyclerView);
        // Vacancy 7003 starts ticked because it is already among Ivan's favourites.
        assertTrue(((CheckBox) row(vacancies, 0).findViewById(R.id.programItemFavoriteCheckBox)).isChecked());
        row(vacancies, 0).performClick();

        ShadowActivity.IntentForResult details = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VacancyDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals(7003, details.intent.getLongExtra("expo_program_item_id", -1));
        VacancyDetailsActivity vacancy = Robolectric.buildActivity(VacancyDetailsActivity.class, details.intent).setup().get();
        idle();
        vacancy.findViewById(R.id.vacancyFavoriteCheckBox).performClick();
        // Unticking in the details screen and finishing it leaves a result. Once that result is
        // returned, the card's box for the same row must be unchecked.
        vacancy.finish();

        returnResult(activity, details, vacancy);
        assertFalse(((CheckBox) row(vacancies, 0).findViewById(R.id.programItemFavoriteCheckBox)).isChecked());
    }

    @Test
    public void showOnMapOpensTheMapAtThatStandAndNewMeetingStartsOne() {
        MainActivity main = exhibitors();
        // fromCard shows that the map is started by the main screen after it gets the card's
        // result, not by the card, which only finishes.
        Intent map = fromCard(main, R.id.showOnMapContainer);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1002, map.getLongExtra(MapActivity.EXPOSITION_ID_BUNDLE_KEY, -1));
        assertEquals(501, map.getLongExtra(MapActivity.EXHIBITOR_ID_BUNDLE_KEY, -1));

        // A fresh card is opened from the same list. The new-meet intent carries CREATE_NEW_MEET
        // set to true.
        Intent meet = fromCard(main, R.id.fabImageButton);
        assertEquals(MeetsActivity.class.getName(), meet.getComponent().getClassName());
        assertTrue(meet.getBooleanExtra(MeetsActivity.CREATE_NEW_MEET, false));
    }

    @Test
    public void theCardsBarOpensTheHallMapBesideItsRoundButton() {
        // tapBarItem is given the card, its round button id and the label "Layout". It returns the
        // MainActivity intent whose MAIN_MENU_ITEM extra is "SCHEME".
        Intent main = StandIn.tapBarItem(card(), R.id.fabImageButton, "Layout");
        assertEquals("SCHEME", main.getStringExtra(MainActivity.MAIN_MENU_ITEM));

        Activity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // A main screen built from that intent starts MapActivity straight away during setup.
        assertEquals(MapActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpositionWithoutMenuSettingsOpensItsCardMatchmakingVacancyAndTicket() {
        ContentValues noMenu = new ContentValues();
        noMenu.put("menu_params", "");
        // Exposition 1003 gets an empty menu_params. Each of the four screens below is then built
        // for it and must not finish itself during setup.
        DatabaseManager.getInstance(mContext, StandIn.IVAN_GUID).getDb().update("Expositions", noMenu, "_id = ?", new String[]{"1003"});

        // Company 502 is opened at exposition 1003 with no stand extra.
        assertFalse(Robolectric.buildActivity(CompanyDetailsActivity.class, new Intent(mContext, CompanyDetailsActivity.class)
                .putExtra(CompanyDetailsActivity.COMPANY_ID_JSON_KEY, 502L)
                .putExtra(CompanyDetailsActivity.EXPOSITION_ID_JSON_KEY, 1003L)).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(MatchMakingActivity.class, new Intent(mContext, MatchMakingActivity.class)
                .putExtra("expositionId", 1003L)).setup().get().isFinishing());
        // Vacancy screen for programme item 7004 of exposition 1003.
        assertFalse(Robolectric.buildActivity(VacancyDetailsActivity.class, new Intent(mContext, VacancyDetailsActivity.class)
                .putExtra("exposition_id", 1003L).putExtra("expo_program_item_id", 7004L)).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(TicketActivity.class, new Intent(mContext, TicketActivity.class)
                .putExtra(TicketActivity.EXPOSITION_ID_BUNDLE_KEY, 1003L)).setup().get().isFinishing());
    }

    /** Opens Stroymash's card from the list, taps the view, and returns what the list starts. */
    private Intent fromCard(MainActivity main, int viewId) {
        // Row 0 is Stroymash, so the card opens for company 501.
        row(main.findViewById(R.id.exhibitorsRecyclerView), 0).performClick();
        ShadowActivity.IntentForResult card = shadowOf(main).getNextStartedActivityForResult();
        CompanyDetailsActivity activity = Robolectric.buildActivity(CompanyDetailsActivity.class, card.intent).setup().get();
        activity.findViewById(viewId).performClick();
        // Tapping the given view must finish the card. The intent checked by the caller is started
        // afterwards by the main screen.
        assertTrue(activity.isFinishing());
        returnResult(main, card, activity);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theDemoUserIsAskedToSignInAndNoFavouriteIsKept() throws Exception {
        // Signs in as the demo account and syncs, replacing Ivan's session before the card opens.
        StandIn.signIn("demo@expo.example", "DEMO_PASSWORD", "7d0c5a4e-2b1f-4c3a-9e8d-103000000103");
        StandIn.sync();
        CompanyDetailsActivity activity = card();

        activity.findViewById(R.id.checkBox).performClick();
        // Tapping the favourite box shows the not-authorized dialog, found by the text of its
        // message view.
        assertEquals(mContext.getString(R.string.dialog_not_authorized_text),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBox)).isChecked());
        // The box stays unchecked, the card's result stays RESULT_CANCELED and no service is
        // started, so nothing about the favourite changes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private MainActivity exhibitors() {
        MainActivity main = StandIn.mainScreen(null);
        BottomNavigationView bar = main.findViewById(R.id.bottomNavigationView);
        // Bottom bar item ids are the ordinals of MainMenuItemType. The assertion after idling
        // confirms the exhibitors item was accepted as selected.
        bar.setSelectedItemId(MainMenuItemType.EXHIBITORS.ordinal());
        idle();
        assertEquals(MainMenuItemType.EXHIBITORS.ordinal(), bar.getSelectedItemId());
        return main;
    }

    /**
     * Same extras the list sends for Stroymash, built by hand so a test can start on the card.
     */
    private CompanyDetailsActivity card() {
        Intent intent = new Intent(mContext, CompanyDetailsActivity.class)
                .putExtra(CompanyDetailsActivity.COMPANY_ID_JSON_KEY, 501L)
                .putExtra(CompanyDetailsActivity.EXPOSITION_ID_JSON_KEY, 1002L)
                .putExtra(CompanyDetailsActivity.SPACE_NUMBER_BUNDLE_KEY, "B10");
        CompanyDetailsActivity activity = Robolectric.buildActivity(CompanyDetailsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The values of the contact written, one operation a line. */
    private String contactValues() {
        // Holds every contacts operation recorded since the test began, so after two taps both
        // Maria's and Ivan's operations are present.
        List<ContentProviderOperation> ops = shadowOf(mContext.getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY);
        // A single result pointing at raw contact 1 stands for the raw contact insert at index 0,
        // so the data rows' back references to it resolve.
        ContentProviderResult[] rawContact = {new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/1"))};
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < ops.size(); i++) {
            // Operation i is allowed back references below i. The raw contact insert at 0 needs
            // none, and later rows refer to 0.
            values.append(ops.get(i).resolveValueBackReferences(rawContact, i)).append('\n');
        }
        return values.toString();
    }

    private static void returnResult(Activity caller, ShadowActivity.IntentForResult request, Activity callee) {
        // Hands the callee's result code and result intent to the caller's result handler, then
        // idles so any refresh it starts has finished.
        shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    private static int count(Activity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }
}
