/*
 * Robolectric tests for an exposition's product list and a product's card, run on the data StandIn
 * serves after setUp signs in. The list is reached by tapping the main screen's "Products" item
 * and replaying the intent that MainActivity fired. A tapped row starts ItemDetailsActivity with
 * an item id. The card's files list either fires ACTION_VIEW or, when no activity can take it,
 * shows a toast. The details screens and the empty-list case are built directly from intents that
 * carry the id extras.
 */
package com.evtania.expo.items;

import static com.evtania.expo.StandIn.idle;
import static com.evtania.expo.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.ItemDetailsActivity;
import com.evtania.expo.ItemsActivity;
import com.evtania.expo.MainActivity;
import com.evtania.expo.R;
import com.evtania.expo.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 7: the products of an exposition and a product's card, on the stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemsActivityTest {

    /**
     * Application context, used to build intents and to resolve string resources for comparison.
     */
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Signs in before each test, so that every activity built afterwards reads that user's
        // data.
        StandIn.startAsIvan();
    }

    @Test
    public void theMainScreenOpensTheProductsOfItsExposition() {
        MainActivity main = StandIn.mainScreen("Products");
        // The intent that the main screen started is fed into a new ItemsActivity, so the extras
        // checked are exactly the ones MainActivity put there.
        ItemsActivity items = Robolectric.buildActivity(ItemsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();

        RecyclerView list = items.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, items.findViewById(R.id.empty).getVisibility());
        assertEquals("Stroyexpo", items.getTitle().toString());
        // Titles are joined with ";" and checked by containment, so the test passes in whichever
        // order the adapter lays out the two rows; only children the RecyclerView has laid out are
        // visited.
        String titles = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            titles += ((TextView) list.getChildAt(i).findViewById(R.id.itemTitleTextView)).getText() + ";";
            assertEquals("Stroyexpo", ((TextView) list.getChildAt(i).findViewById(R.id.expoNameTextView)).getText().toString());
        }
        assertTrue(titles, titles.contains("Excavator EX-200;") && titles.contains("Vacancy: engineer;"));

        // Which product sits first is not fixed, so the extra is only checked to be at least 901;
        // the default of -1 makes a missing extra fail.
        list.getChildAt(0).performClick();
        Intent details = shadowOf(items).getNextStartedActivity();
        assertEquals(ItemDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getLongExtra(ItemDetailsActivity.ITEM_ID_BUNDLE_KEY, -1) >= 901);
    }

    @Test
    public void aProductShowsItsCardAndItsFileOpensInAViewer() {
        ItemDetailsActivity details = openDetails(901);

        assertEquals("Excavator EX-200", text(details, R.id.itemNameTextView));
        assertEquals("Stroymash", text(details, R.id.companyNameTextView));
        assertEquals("Stroyexpo", text(details, R.id.expoNameTextView));
        assertEquals("Crawler excavator", text(details, R.id.itemDescriptionTextView));
        ListView files = details.findViewById(R.id.filesList);
        assertEquals(View.VISIBLE, details.findViewById(R.id.filesListBlock).getVisibility());
        assertEquals(1, files.getCount());
        // Calling getView with a null convertView inflates a fresh row, so its name and icon can
        // be read without waiting for the ListView's layout.
        View row = files.getAdapter().getView(0, null, files);
        assertEquals("Catalogue", ((TextView) row.findViewById(R.id.fileName)).getText().toString());
        // getCreatedFromResId reports which drawable resource the icon was inflated from.
        assertEquals(R.drawable.ic_action_txt,
                shadowOf(((ImageView) row.findViewById(R.id.fileIcon)).getDrawable()).getCreatedFromResId());
        // WRAP_CONTENT and MATCH_PARENT are negative constants, so a positive height means the
        // list was given a concrete pixel height.
        assertTrue(files.getLayoutParams().height > 0);

        files.performItemClick(row, 0, 0);
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The regex accepts any host before the path but needs a "?R=" query made only of digits
        // at the end.
        assertTrue(view.getDataString(), view.getDataString().matches(".*/files/catalogue\\.txt\\?R=\\d+"));
    }

    @Test
    public void aFileNothingCanOpenGivesTheNoApplicationMessage() {
        ItemDetailsActivity details = openDetails(902);
        // With checkActivities(true), starting an intent that no registered activity resolves
        // throws ActivityNotFoundException, so the file tap below is expected to end in the
        // no-application toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        ListView files = details.findViewById(R.id.filesList);
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);

        assertEquals(mContext.getString(R.string.no_suitable_application_is_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpositionWithoutProductsShowsTheEmptyState() {
        // Exposition 1003 is opened directly; an adapter count of zero together with a visible
        // empty view is the empty state being tested.
        ItemsActivity items = Robolectric.buildActivity(ItemsActivity.class,
                new Intent(mContext, ItemsActivity.class).putExtra(ItemsActivity.EXPOSITION_ID_BUNDLE_KEY, 1003L)).setup().get();

        assertEquals(0, ((RecyclerView) items.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, items.findViewById(R.id.empty).getVisibility());
    }

    /**
     * Builds and sets up a card screen for one item id, skipping the list.
     */
    private ItemDetailsActivity openDetails(long itemId) {
        return Robolectric.buildActivity(ItemDetailsActivity.class,
                new Intent(mContext, ItemDetailsActivity.class).putExtra(ItemDetailsActivity.ITEM_ID_BUNDLE_KEY, itemId)).setup().get();
    }
}
