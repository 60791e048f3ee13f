/*
 * Shows one meeting visitor's stored questionnaire as plain text in a scrollable alert.
 * onCreateDialog draws the card at once from the local database and, when load_cart is set, starts
 * loadCard. loadCard fetches the profile from the server on a worker thread and then calls
 * showCard again on the UI thread. getManagerMeet and getDatabaseManager are looked up anew on
 * each call, using the meeting's internal id from the arguments and the current user's database.
 * showCard decides between a "no data" text, a "not an exhibitor" text and the full card.
 */
package com.evtania.expo.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evtania.expo.MeetExtActivity;
import com.evtania.expo.R;
import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;
import com.evtania.expo.providers.CodeUserProfile;
import com.evtania.expo.providers.CodeUserProfileProvider;
import com.evtania.expo.providers.ManagerMeet;
import com.evtania.expo.providers.ManagerMeetProvider;
import com.evtania.expo.service.SyncDataProcessor;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The card of a meeting's visitor: every filled-in field of the questionnaire. Reads
 * INTERNAL_MEET_ID, visitor_mode and load_cart (fetch the card from the server first) from its
 * arguments. In visitor mode the card of someone who is not an exhibitor is not shown.
 */
public class CartDetailsDialog extends DialogFragment {

    /**
     * Created in onCreateDialog and used by showCard and loadCard. Its post() is also how the
     * worker thread gets back onto the UI thread.
     */
    private TextView mTextView;

    public static CartDetailsDialog newInstance(Bundle args) {
        CartDetailsDialog dialog = new CartDetailsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mTextView = new TextView(requireContext());
        // The padding is three times the corner-radius dimension, for example 8 px gives 24 px on
        // every side.
        int padding = getResources().getDimensionPixelSize(R.dimen.defaultCornerRadius) * 3;
        mTextView.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.addView(mTextView);
        // The local copy is drawn first, so the dialog shows something even while a load is still
        // running or after it has failed.
        showCard();
        if (requireArguments().getBoolean(MeetExtActivity.LOAD_CART_BUNDLE_KEY, false)) {
            loadCard();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.contact_title)
                .setView(scrollView)
                .setPositiveButton(R.string.yes, null)
                .create();
    }

    private ManagerMeet getManagerMeet() {
        // With no INTERNAL_MEET_ID in the arguments the id 0 is looked up.
        return new ManagerMeetProvider(getDatabaseManager().getDb()).selectByInternalId(requireArguments().getLong("INTERNAL_MEET_ID", 0));
    }

    private DatabaseManager getDatabaseManager() {
        // The database is opened per user GUID, so the card comes from the signed-in user's own
        // data.
        return DatabaseManager.getInstance(requireContext(), UserProfile.getInstance().getUserGuid());
    }

    private void loadCard() {
        final ManagerMeet meet = getManagerMeet();
        final CodeUserProfileProvider provider = new CodeUserProfileProvider(getDatabaseManager().getDb(),
                AuxManager.getInstance(getContext()).getDesiredLanguage());
        // The provider and communicator are prepared on the UI thread, since they need the
        // context, and only then used on the worker thread.
        final BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
        communicator.initialize(requireContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SyncDataProcessor.getUserProfile(provider, communicator, meet.getCartGuid(), meet.getExpositionId(), false);
                } catch (Exception e) {
                    // A failed fetch is only logged; the card is still redrawn below from whatever
                    // is stored.
                    e.printStackTrace();
                }
                mTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog may be gone by the time the fetch ends; isAdded keeps
                        // showCard from calling requireArguments on a detached fragment.
                        if (isAdded()) {
                            showCard();
                        }
                    }
                });
            }
        }).start();
    }

    private void showCard() {
        ManagerMeet meet = getManagerMeet();
        CodeUserProfile profile = meet == null ? null : new CodeUserProfileProvider(getDatabaseManager().getDb(),
                AuxManager.getInstance(getContext()).getDesiredLanguage()).select(meet.getCartGuid(), (int) meet.getExpositionId());
        boolean isVisitorMode = requireArguments().getBoolean(MeetExtActivity.VISITOR_MODE_BUNDLE_KEY, false);
        // A missing meeting, a missing profile and a profile without a message all give the same
        // "no data" text, worded for the visitor or the other mode.
        if (profile == null || profile.getMessage() == null) {
            mTextView.setText(isVisitorMode ? R.string.no_user_data_for_visitor : R.string.no_user_data);
            return;
        }
        // In visitor mode only exhibitors and profiles whose status is unknown are shown in full.
        if (isVisitorMode && !profile.isExhibitor() && !profile.isUnknownStatus()) {
            mTextView.setText(R.string.dialog_cart_details_not_exhibitor);
            return;
        }
        StringBuilder text = new StringBuilder(profile.getFullName());
        try {
            JSONObject message = new JSONObject(profile.getMessage());
            JSONObject fieldNames = message.getJSONObject("FIELDNAMES");
            JSONObject recordItems = message.getJSONObject("RECORDITEMS");
            // A record is shown only if FIELDNAMES has a label for its key and its value is not
            // empty. Name parts and the avatar are skipped because the full name already heads the
            // text; matches() needs the whole key to match, ignoring case.
            Iterator<String> keys = recordItems.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = recordItems.optString(key);
                if (fieldNames.has(key) && !value.isEmpty() && !key.matches("(?i)lastname|firstname|secondname|avatar")) {
                    // For example, RECORDITEMS {"CITY":"X"} with FIELDNAMES {"CITY":"City"}
                    // appends a blank line, then "City", then "X".
                    text.append("\n\n").append(fieldNames.getString(key)).append('\n').append(value);
                }
            }
        } catch (Exception e) {
            // A malformed message only stops the loop; the name and any fields already appended
            // are still shown.
            e.printStackTrace();
        }
        mTextView.setText(text);
        // Runs after setText, turning e-mails, phone numbers and web addresses in the values into
        // links.
        Linkify.addLinks(mTextView, Linkify.ALL);
    }
}
