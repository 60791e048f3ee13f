/*
 * Robolectric tests of MatchMakingActivity's time slots for one staff member of company 501 at
 * exposition 1002. setUp signs in, fetches the profile, opens the company card and taps that
 * person's matchmaking button. It then replays the started intent into MatchMakingActivity and
 * waits for the slot list's adapter, which every test reads through mSlots. Slots are found by
 * their time text and judged by the card's background colour and a start drawable on the time.
 * Booking taps a slot and enters a comment in the dialog; the outcome is checked in the toast and
 * in the APPOINTMENTS rows that StandIn reads back.
 */
package com.evtania.expo.meetings;

import static com.evtania.expo.StandIn.idle;
import static com.evtania.expo.StandIn.row;
import static com.evtania.expo.StandIn.standInRow;
import static com.evtania.expo.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.CompanyDetailsActivity;
import com.evtania.expo.MatchMakingActivity;
import com.evtania.expo.R;
import com.evtania.expo.StandIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 9: Ivan books a meeting with Maria (106) of Stroymash at Stroyexpo (1002). Today the
 * demo visitor has asked her for 10:40, and Ivan's own meeting with her at 11:00 is confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchMakingTest {

    private Context mContext;
    /**
     * Time-slot list of the matchmaking screen, assigned once per test in setUp.
     */
    private RecyclerView mSlots;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        StandIn.startAsIvan();
        StandIn.fetchProfile();
        Intent card = new Intent(mContext, CompanyDetailsActivity.class)
                .putExtra(CompanyDetailsActivity.COMPANY_ID_JSON_KEY, 501L)
                .putExtra(CompanyDetailsActivity.EXPOSITION_ID_JSON_KEY, 1002L);
        CompanyDetailsActivity company = Robolectric.buildActivity(CompanyDetailsActivity.class, card).setup().get();
        // StandIn.person finds that person's view on the card; the button inside starts
        // MatchMakingActivity, whose intent is read next.
        StandIn.person(company, "Sidorova Maria").findViewById(R.id.personMatchMakingButton).performClick();
        MatchMakingActivity matchMaking = Robolectric.buildActivity(MatchMakingActivity.class,
                shadowOf(company).getNextStartedActivity()).setup().get();
        mSlots = matchMaking.findViewById(R.id.timeSlotsRecyclerView);
        // The adapter is only present once the slots have loaded, so slot() must not run before
        // this wait.
        StandIn.await(() -> mSlots.getAdapter() != null);
    }

    @Test
    public void theStaffMembersSlotsShowFreeTakenAndOwnConfirmedOnes() {
        // A free slot is white, a slot the user requested uses the my-appointment colour, and a
        // confirmed meeting uses the confirmed colour.
        assertEquals(mContext.getColor(R.color.color_white), color(slot("10:00")));
        assertEquals(mContext.getColor(R.color.matchMakingMyAppointment), color(slot("10:40")));
        assertEquals(mContext.getColor(R.color.matchMakingConfirmedAppointment), color(slot("11:00")));
        assertTrue(icon(slot("11:00")));
        // Only the confirmed slot carries the icon; the pending request at 10:40 has none.
        assertTrue(!icon(slot("10:40")));
    }

    @Test
    public void aFreeSlotIsBookedAndShownAsMine() throws Exception {
        book("10:20");
        // The icon appears once the booked slot is redrawn, which marks the end of the booking
        // round trip before the toast and row are checked.
        StandIn.await(() -> icon(slot("10:20")));
        assertEquals(mContext.getString(R.string.matchmaking_booked), ShadowToast.getTextOfLatestToast());
        assertEquals(mContext.getColor(R.color.matchMakingMyAppointment), color(slot("10:20")));
        // StandIn stores times with seconds, so the row is looked up as "10:20:00"; it must record
        // user 101 and the entered comment.
        JsonObject booking = standInRow("APPOINTMENTS", "sTime", "10:20:00");
        assertEquals(101, booking.get("user").getAsLong());
        assertEquals("Samples", booking.get("comments").getAsString());
    }

    @Test
    public void aTakenSlotIsRefusedByTheStandIn() throws Exception {
        book("10:40");
        // The refusal comes back as a toast; the row for 10:40 still belongs to user 103, so
        // nothing was overwritten.
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The time 10:40 is already taken", ShadowToast.getTextOfLatestToast());
        assertEquals(103, standInRow("APPOINTMENTS", "sTime", "10:40:00").get("user").getAsLong());
    }

    private void book(String time) {
        // The tap opens the comment dialog; idle lets it show before StandIn.enter fills it and
        // confirms.
        slot(time).performClick();
        idle();
        StandIn.enter(ShadowDialog.getLatestDialog(), "Samples");
    }

    private View slot(String time) {
        // Linear search over all adapter positions, matching the slot's time text exactly.
        for (int i = 0; i < mSlots.getAdapter().getItemCount(); i++) {
            View view = row(mSlots, i);
            if (time.equals(text(view, R.id.timeTextView))) {
                return view;
            }
        }
        // A missing time fails the test with its name instead of returning null.
        throw new AssertionError("no slot " + time);
    }

    private static int color(View slot) {
        // The CardView background is a ColorStateList; its default colour is the one compared.
        return ((CardView) slot.findViewById(R.id.card_view)).getCardBackgroundColor().getDefaultColor();
    }

    private static boolean icon(View slot) {
        // Index 0 of getCompoundDrawablesRelative is the start drawable, so a non-null entry means
        // the icon is shown.
        return ((TextView) slot.findViewById(R.id.timeTextView)).getCompoundDrawablesRelative()[0] != null;
    }
}
