/*
 * Collects another meeting participant's name, company and contacts in a DialogFragment and turns
 * them into a new Profile for the given exposition. newInstance stores the exposition id in the
 * arguments and the listener in a field; onCreateDialog inflates the form, and onStart wires the
 * save button to save. save validates the name, fills the profile with a new random card key, the
 * current time and the desired language, and passes it to the listener with a ready-made
 * confirmation message.
 */
package com.evtania.expo.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evtania.expo.R;
import com.evtania.expo.providers.Profile;
import com.evtania.expo.system.SystemUtils;
import com.evtania.expo.utils.AuxManager;

import java.util.UUID;

/**
 * Asks for the details of another person taking part in a meeting. The person gets a cart of
 * his own (a new cart key) at the exposition; the listener stores it and notes it in the feed.
 */
public class AddParticipantDialog extends DialogFragment {

    /**
     * Receives the filled profile and a localized text naming the added person, for example "F L,
     * C" for first name F, last name L and company C.
     */
    public interface AddParticipantDialogInterface {
        void onProfileSaved(Profile profile, String message);
    }

    private static final String EXPOSITION_ID = "exposition_id";

    /**
     * Not kept in the arguments, so an instance built or restored without it leaves this null and
     * save only dismisses.
     */
    private AddParticipantDialogInterface mListener;
    private View mView;

    public static AddParticipantDialog newInstance(AddParticipantDialogInterface listener, int expositionId) {
        AddParticipantDialog dialog = new AddParticipantDialog();
        dialog.mListener = listener;
        Bundle args = new Bundle();
        args.putInt(EXPOSITION_ID, expositionId);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in mView because text() looks the fields up in this view, not in the dialog.
        mView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_add_participant, null);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.participant_title)
                .setView(mView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.action_save, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here so that a form without a name keeps the dialog open.
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Without a first or last name the dialog stays open after a toast; the middle name alone does
     * not count.
     */
    private void save() {
        Profile profile = new Profile();
        profile.setLastName(text(R.id.lastNameEditText));
        profile.setFirstName(text(R.id.firstNameEditText));
        profile.setSecondName(text(R.id.secondNameEditText));
        if (TextUtils.isEmpty(profile.getLastName()) && TextUtils.isEmpty(profile.getFirstName())) {
            Toast.makeText(getContext(), R.string.participant_name_missing, Toast.LENGTH_LONG).show();
            return;
        }
        profile.setCompany(text(R.id.companyEditText));
        profile.setPost(text(R.id.postEditText));
        profile.setEmail(text(R.id.emailEditText));
        profile.setMobilePhone(text(R.id.mobilePhoneEditText));
        profile.setExpositionId(requireArguments().getInt(EXPOSITION_ID));
        // A random UUID gives every added participant a card key of his own.
        profile.setCardKey(UUID.randomUUID().toString());
        // The check time is the current SystemUtils date and time, written as, for example,
        // "2000-01-31 09:05:00".
        profile.setDateCheck(SystemUtils.dateLongToString(SystemUtils.getDateTime(), "yyyy-MM-dd HH:mm:ss"));
        profile.setLanguage(AuxManager.getInstance(getContext()).getDesiredLanguage());
        // Empty parts leave double spaces, which are collapsed and trimmed: first F, empty middle,
        // last L gives "F  L", then "F L".
        String name = String.format("%s %s %s", profile.getFirstName(), profile.getSecondName(), profile.getLastName())
                .replaceAll(" +", " ").trim();
        if (!TextUtils.isEmpty(profile.getCompany())) {
            name = name + ", " + profile.getCompany();
        }
        if (mListener != null) {
            mListener.onProfileSaved(profile, getString(R.string.participant_added, name));
        }
        // Dismissed only after the listener has been called, and only when the name check passed.
        dismiss();
    }

    /**
     * Every field is trimmed, so a field holding only spaces counts as empty in the name check.
     */
    private String text(int id) {
        return ((EditText) mView.findViewById(id)).getText().toString().trim();
    }
}
