/*
 * Robolectric tests of the visitors list on the main screen and of VisitorDetailsActivity, run
 * after the StandIn has signed in. The list is read through its adapter items as Visitor full
 * names, each followed by ";", and is then filtered through the toolbar's SearchView and through
 * the category Spinner. A row click must start VisitorDetailsActivity with the user id as a long
 * extra. Cards are also built directly from an id, and a helper requires each checked field to be
 * visible.
 */
package com.evtania.expo.visitors;

import static com.evtania.expo.StandIn.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.evtania.expo.MainActivity;
import com.evtania.expo.R;
import com.evtania.expo.StandIn;
import com.evtania.expo.VisitorDetailsActivity;
import com.evtania.expo.providers.Visitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 11: the visitors of an exposition on the main screen, and a visitor's card.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        StandIn.startAsIvan();
    }

    @Test
    public void theVisitorsAreSearchedByNameAndOpenTheirCard() {
        MainActivity main = StandIn.mainScreen("Visitors");
        ListView list = main.findViewById(R.id.visitorsListView);
        assertEquals("Ivan Sergeevich Petrov;Anna Olegovna Smirnova;", names(list));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_visitor_search).getActionView();
        // Passing false sets the text without submitting, so the filter has to follow the text
        // change; idle() then runs the queued work before the list is read again.
        search.setQuery("smirn", false);
        idle();
        list = main.findViewById(R.id.visitorsListView);
        assertEquals("Anna Olegovna Smirnova;", names(list));

        // Position 0 of the filtered list, with no view and id 0.
        list.performItemClick(null, 0, 0);
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(VisitorDetailsActivity.class.getName(), card.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(102, card.getLongExtra(VisitorDetailsActivity.USER_ID_JSON_KEY, -1));
    }

    @Test
    public void theCategoryFilterKeepsTheVisitorsOfThatStatus() {
        MainActivity main = StandIn.mainScreen("Visitors");
        Spinner categories = main.findViewById(R.id.visitorCategorySpinner);
        assertEquals("Specialist", categories.getItemAtPosition(2));

        // Position 2 is the category checked above; after idle() only visitors of that status are
        // expected to remain.
        categories.setSelection(2);
        idle();

        assertEquals("Anna Olegovna Smirnova;", names((ListView) main.findViewById(R.id.visitorsListView)));
    }

    @Test
    public void aVisitorsCardShowsOnlyTheContactsTheVisitorShares() {
        VisitorDetailsActivity ivan = openCard(101);
        assertEquals("Ivan Sergeevich Petrov", ivan.getSupportActionBar().getTitle());
        assertEquals("Stroymash", text(ivan, R.id.visitorCompanyTextView));
        assertEquals("Sales manager", text(ivan, R.id.visitorPostTextView));
        assertEquals("Phone: +7 495 100-01-01", text(ivan, R.id.visitorPhoneTextView));
        assertEquals("Telegram: @ipetrov", text(ivan, R.id.visitorTelegramTextView));

        VisitorDetailsActivity anna = openCard(102);
        assertEquals("E-mail: anna.smirnova@expo.example", text(anna, R.id.visitorEmailTextView));
        assertEquals("Mobile: +7 900 100-01-02", text(anna, R.id.visitorMobilePhoneTextView));
        // A contact the visitor does not share is expected to be GONE rather than shown empty.
        assertEquals(View.GONE, anna.findViewById(R.id.visitorPhoneTextView).getVisibility());
    }

    private VisitorDetailsActivity openCard(long userId) {
        VisitorDetailsActivity activity = Robolectric.buildActivity(VisitorDetailsActivity.class,
                new Intent(mContext, VisitorDetailsActivity.class).putExtra(VisitorDetailsActivity.USER_ID_JSON_KEY, userId)).setup().get();
        // Runs the work queued during setup, so the card's views are filled before the caller
        // reads them.
        idle();
        return activity;
    }

    private static String names(ListView list) {
        String names = "";
        for (int i = 0; i < list.getCount(); i++) {
            // Each item must be a Visitor or the cast fails; an empty list gives "", and otherwise
            // every name ends with ";".
            names += ((Visitor) list.getItemAtPosition(i)).getFullName() + ";";
        }
        return names;
    }

    private static String text(VisitorDetailsActivity activity, int id) {
        TextView textView = activity.findViewById(id);
        // Visibility is checked first, so a field that is set but hidden still fails.
        assertEquals(View.VISIBLE, textView.getVisibility());
        return textView.getText().toString();
    }
}
