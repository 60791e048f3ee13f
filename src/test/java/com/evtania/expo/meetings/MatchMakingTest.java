package com.evtania.expo.meetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.CompanyDetailsActivity;
import com.evtania.expo.MatchMakingActivity;
import com.evtania.expo.R;
import com.evtania.expo.StandIn;
import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;
import com.evtania.expo.service.ServiceExpodatApi;
import com.evtania.expo.service.SyncDataProcessor;
import com.evtania.expo.userProfile.UserProfileManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import backendstub.BackendStub;

/**
 * Issue 9: Ivan books a meeting with Maria (106) of Stroymash at Stroyexpo (1002). Today the
 * demo visitor has asked her for 10:40, and Ivan's own meeting with her at 11:00 is confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchMakingTest {

    private Context mContext;
    private BackendStub mStub;
    private RecyclerView mSlots;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mStub = StandIn.start();
        StandIn.signIn(StandIn.IVAN, StandIn.IVAN_PASSWORD, StandIn.IVAN_GUID);
        // The sign-in also fetches the user's profile, with his id.
        BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
        communicator.initialize(mContext);
        communicator.getUserProfile(StandIn.IVAN);
        new UserProfileManager(mContext).save();
        new SyncDataProcessor().processCommand(mContext, new Intent().putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.SYNC_DATA));
        Intent card = new Intent(mContext, CompanyDetailsActivity.class)
                .putExtra(CompanyDetailsActivity.COMPANY_ID_JSON_KEY, 501L)
                .putExtra(CompanyDetailsActivity.EXPOSITION_ID_JSON_KEY, 1002L);
        CompanyDetailsActivity company = Robolectric.buildActivity(CompanyDetailsActivity.class, card).setup().get();
        RecyclerView persons = company.findViewById(R.id.personsRecyclerView);
        for (int i = 0; i < persons.getAdapter().getItemCount(); i++) {
            if ("Sidorova Maria".equals(((TextView) row(persons, i).findViewById(R.id.personNameTextView)).getText().toString())) {
                row(persons, i).findViewById(R.id.personMatchMakingButton).performClick();
            }
        }
        MatchMakingActivity matchMaking = Robolectric.buildActivity(MatchMakingActivity.class,
                shadowOf(company).getNextStartedActivity()).setup().get();
        mSlots = matchMaking.findViewById(R.id.timeSlotsRecyclerView);
        StandIn.await(() -> mSlots.getAdapter() != null);
    }

    @Test
    public void theStaffMembersSlotsShowFreeTakenAndOwnConfirmedOnes() {
        assertEquals(mContext.getColor(R.color.color_white), color(slot("10:00")));
        assertEquals(mContext.getColor(R.color.matchMakingMyAppointment), color(slot("10:40")));
        assertEquals(mContext.getColor(R.color.matchMakingConfirmedAppointment), color(slot("11:00")));
        assertTrue(icon(slot("11:00")));
        assertTrue(!icon(slot("10:40")));
    }

    @Test
    public void aFreeSlotIsBookedAndShownAsMine() throws Exception {
        book("10:20");
        StandIn.await(() -> icon(slot("10:20")));
        assertEquals(mContext.getString(R.string.matchmaking_booked), ShadowToast.getTextOfLatestToast());
        assertEquals(mContext.getColor(R.color.matchMakingMyAppointment), color(slot("10:20")));
        JsonObject booking = appointment("10:20:00");
        assertEquals(101, booking.get("user").getAsLong());
        assertEquals("Samples", booking.get("comments").getAsString());
    }

    @Test
    public void aTakenSlotIsRefusedByTheStandIn() throws Exception {
        book("10:40");
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The time 10:40 is already taken", ShadowToast.getTextOfLatestToast());
        assertEquals(103, appointment("10:40:00").get("user").getAsLong());
    }

    private void book(String time) {
        slot(time).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        field(dialog.getWindow().getDecorView()).setText("Samples");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText field = field(((ViewGroup) view).getChildAt(i));
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    private View slot(String time) {
        for (int i = 0; i < mSlots.getAdapter().getItemCount(); i++) {
            View view = row(mSlots, i);
            if (time.equals(((TextView) view.findViewById(R.id.timeTextView)).getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no slot " + time);
    }

    private static int color(View slot) {
        return ((CardView) slot.findViewById(R.id.card_view)).getCardBackgroundColor().getDefaultColor();
    }

    private static boolean icon(View slot) {
        return ((TextView) slot.findViewById(R.id.timeTextView)).getCompoundDrawablesRelative()[0] != null;
    }

    private JsonObject appointment(String sTime) {
        for (JsonElement e : mStub.getData().getAsJsonArray("APPOINTMENTS")) {
            if (e.getAsJsonObject().get("sTime").getAsString().equals(sTime)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no appointment at " + sTime);
    }


    private static View row(RecyclerView list, int position) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
