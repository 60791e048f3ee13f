/*
 * Lets the user pick answers to one questionnaire item from that item's directory, narrowed by a
 * search line. onCreateDialog loads the whole directory category into mAllAnswers once. On each
 * text change, showAnswers rebuilds mShownAnswers and the list adapter. The click handler maps the
 * tapped row back through mShownAnswers. Choices are written into the question's temporary id list
 * and directory list, which are always added to or removed from together. The question and
 * listener live only in fields set by newInstance, so a dialog the system rebuilds closes itself
 * at once.
 */
package com.evtania.expo.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evtania.expo.R;
import com.evtania.expo.SelfRegistrationAdapter;
import com.evtania.expo.providers.Anket;
import com.evtania.expo.providers.Directory;
import com.evtania.expo.providers.DirectoryProvider;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Picks the answers of a question with a long directory: a search field filters the entries by
 * title. A tap on an entry of a single-choice question makes it the answer and closes the dialog;
 * on a multiple-choice question it adds or removes the entry. The listener hears of each change.
 */
public class SelectSearchDialogFragment extends DialogFragment {

    /**
     * Called after each tap that changes the temporary selection; a single-choice dialog calls it
     * before it dismisses itself.
     */
    public interface SelectSearchDialogListener {
        void onChanged();
    }

    private Anket mAnket;
    private SelectSearchDialogListener mListener;
    /**
     * Every entry of the question's directory category, filled once in onCreateDialog; searching
     * never changes it.
     */
    private final ArrayList<Directory> mAllAnswers = new ArrayList<>();
    /**
     * The entries now listed, in row order, so a row position indexes this list and not
     * mAllAnswers.
     */
    private final ArrayList<Directory> mShownAnswers = new ArrayList<>();
    private ListView mListView;

    /**
     * Only the extras go into the arguments; the question and the listener are set straight on the
     * instance, so neither survives recreation by the system.
     */
    public static SelectSearchDialogFragment newInstance(Bundle extras, Anket anket, SelectSearchDialogListener listener) {
        SelectSearchDialogFragment fragment = new SelectSearchDialogFragment();
        fragment.setArguments(extras);
        fragment.mAnket = anket;
        fragment.mListener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mAnket == null) {
            // Recreated by the system without its question: nothing to choose from.
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        final AuxManager auxManager = AuxManager.getInstance(requireContext());
        DirectoryProvider directoryProvider = new DirectoryProvider(
                DatabaseManager.getInstance(requireContext(), UserProfile.getInstance().getUserGuid()).getDb(),
                auxManager.getDesiredLanguage());
        // The second argument is the title column that getLocalizedString picks from the three
        // names passed.
        mAllAnswers.addAll(directoryProvider.selectAllFromCategory(mAnket.getDirectoryId(),
                auxManager.getLocalizedString("title", "title_en", "title_lang3")));
        // Any question type other than TYPE_MULTI_CHOICE is handled as single choice.
        final boolean multiChoice = mAnket.getType() == SelfRegistrationAdapter.TYPE_MULTI_CHOICE;

        EditText searchEditText = new EditText(requireContext());
        searchEditText.setHint(R.string.self_registration_search);
        searchEditText.setSingleLine(true);
        mListView = new ListView(requireContext());
        // The choice mode must match the row layout chosen in showAnswers, so the radio or check
        // marks work.
        mListView.setChoiceMode(multiChoice ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(searchEditText);
        layout.addView(mListView);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters again from the full list, so deleting characters brings
                // entries back.
                showAnswers(s.toString(), multiChoice);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions refer to the filtered rows, so the entry comes from mShownAnswers.
                Directory directory = mShownAnswers.get(position);
                // For single choice, clearing first leaves at most the tapped entry. Tapping the
                // current answer again clears it, then finds nothing to remove and adds it back,
                // so it stays chosen.
                if (!multiChoice) {
                    mAnket.getTempSelectedAnswerIds().clear();
                    mAnket.getTempSelectedAnswerDirectories().clear();
                }
                // A successful removal means the entry was already chosen, so the tap unchecks it;
                // the directory list drops the same entry to stay in step with the ids.
                if (mAnket.getTempSelectedAnswerIds().remove(directory.getId())) {
                    mAnket.getTempSelectedAnswerDirectories().remove(directory);
                } else {
                    mAnket.getTempSelectedAnswerIds().add(directory.getId());
                    mAnket.getTempSelectedAnswerDirectories().add(directory);
                }
                mListener.onChanged();
                // Multiple choice stays open for more taps; the ListView choice mode already
                // toggled the row's check mark.
                if (!multiChoice) {
                    dismiss();
                }
            }
        });
        // An empty search matches every entry with a non-null title, since every string contains
        // the empty string.
        showAnswers("", multiChoice);

        // The positive button has no listener, so it only closes the dialog; the choices were
        // already stored on each tap.
        return new AlertDialog.Builder(requireContext())
                .setTitle(mAnket.getTitleLocalized(auxManager))
                .setView(layout)
                .setPositiveButton(R.string.yes, null)
                .create();
    }

    /**
     * The entries whose title holds the text, ignoring case, with the chosen ones checked.
     */
    private void showAnswers(String text, boolean multiChoice) {
        AuxManager auxManager = AuxManager.getInstance(requireContext());
        // The search text and each title are both lowered with the default locale, so " Ab" finds
        // "CABIN".
        String search = text.trim().toLowerCase(Locale.getDefault());
        mShownAnswers.clear();
        ArrayList<String> titles = new ArrayList<>();
        for (Directory directory : mAllAnswers) {
            String title = directory.getTitleLocalized(auxManager);
            if (title != null && title.toLowerCase(Locale.getDefault()).contains(search)) {
                mShownAnswers.add(directory);
                titles.add(title);
            }
        }
        // A new adapter each call resets the row check states, which the loop below restores.
        mListView.setAdapter(new ArrayAdapter<>(requireContext(), multiChoice
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice, titles));
        // Rows are checked by id from the temporary selection, so choices made under an earlier
        // filter stay marked.
        for (int i = 0; i < mShownAnswers.size(); i++) {
            mListView.setItemChecked(i, mAnket.getTempSelectedAnswerIds().contains(mShownAnswers.get(i).getId()));
        }
    }
}
