/*
 * Lists an exposition's visitors, filtered by the host's search text and a category spinner.
 * onCreateView fills the spinner from the host's visitor categories and sets the listeners. reload
 * queries VisitorProvider with the exposition id from the arguments, the search string and the
 * chosen status id, then replaces the list adapter. reload runs on each resume and each spinner
 * selection. onResume shows the host's search field and onPause hides it, so the search field is
 * shown only while this list is on screen.
 */
package com.evtania.expo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evtania.expo.R;
import com.evtania.expo.VisitorDetailsActivity;
import com.evtania.expo.providers.Directory;
import com.evtania.expo.providers.Visitor;
import com.evtania.expo.providers.VisitorProvider;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.util.ArrayList;

/**
 * The visitors of an exposition on the main screen, filtered by the host's search text and by
 * the category (visitor status) chosen here. A tap opens the visitor's card.
 */
public class VisitorsFragment extends Fragment {

    /**
     * Key of the exposition id in the arguments; reload reads it on every query.
     */
    private static final String EXPOSITION_ID_KEY = "exposition_id";

    /**
     * Set in onCreateView and used later by reload, onResume and onPause. The activity must
     * implement the interface, or the cast throws.
     */
    private ExpositionFragment.MainFragmentInterface mHost;
    /**
     * Category i sits at spinner position i + 1, because position 0 is the "all" entry.
     */
    private ArrayList<Directory> mCategories;
    private Spinner mCategorySpinner;
    private ListView mListView;
    private TextView mEmptyTextView;

    public static VisitorsFragment newInstance(long expositionId) {
        VisitorsFragment fragment = new VisitorsFragment();
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_KEY, expositionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitors, container, false);
        mHost = (ExpositionFragment.MainFragmentInterface) requireActivity();
        mCategorySpinner = view.findViewById(R.id.visitorCategorySpinner);
        mListView = view.findViewById(R.id.visitorsListView);
        mEmptyTextView = view.findViewById(R.id.visitorsEmptyTextView);

        // The first entry shows every category.
        mCategories = mHost.getVisitorCategories();
        // Two categories A and B give the spinner [All, A, B]. Picking B, at position 2, selects
        // mCategories.get(1).
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.visitor_category_all));
        for (Directory category : mCategories) {
            titles.add(category.getTitleLocalized(AuxManager.getInstance(requireContext())));
        }
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, titles);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCategorySpinner.setAdapter(categoryAdapter);
        // With no categories, the spinner is hidden and only "all" exists, so the status id stays
        // 0.
        mCategorySpinner.setVisibility(mCategories.isEmpty() ? View.GONE : View.VISIBLE);
        // A Spinner also reports its first selection after layout, so reload can run here as well
        // as in onResume.
        mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                reload();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Each row holds a Visitor, and its user id is sent to the details screen as a
                // long extra.
                Visitor visitor = (Visitor) parent.getItemAtPosition(position);
                Intent intent = new Intent(requireContext(), VisitorDetailsActivity.class);
                intent.putExtra(VisitorDetailsActivity.USER_ID_JSON_KEY, (long) visitor.getUserId());
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload picks up any change in the search text or the data since the list was last shown.
        mHost.setSearchVisibility(true);
        reload();
    }

    @Override
    public void onPause() {
        // The search field is hidden before the fragment stops being visible.
        mHost.setSearchVisibility(false);
        super.onPause();
    }

    /**
     * Lists the visitors again with the current search text and category.
     */
    public void reload() {
        // Without a view there are no spinner or list to fill. This covers a call before
        // onCreateView or after the view is destroyed.
        if (getView() == null) {
            return;
        }
        int position = mCategorySpinner.getSelectedItemPosition();
        // Position 0 ("all") and -1 (nothing selected) both give 0, which is passed as no status.
        // Position 2 uses the id of mCategories.get(1).
        long statusId = position > 0 ? mCategories.get(position - 1).getId() : 0;
        ArrayList<Visitor> visitors = new VisitorProvider(
                DatabaseManager.getInstance(requireContext(), mHost.getUserGUID()).getDb(),
                AuxManager.getInstance(requireContext()).getDesiredLanguage())
                .search(requireArguments().getLong(EXPOSITION_ID_KEY), mHost.getVisitorSearchString(), statusId);
        // Each reload sets a new adapter over fresh results rather than updating the old one.
        mListView.setAdapter(new VisitorsAdapter(visitors));
        // The empty message is shown only when the query returns no visitor.
        mEmptyTextView.setVisibility(visitors.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Rows show the name, then the company and post on a second line.
     */
    private class VisitorsAdapter extends ArrayAdapter<Visitor> {

        VisitorsAdapter(ArrayList<Visitor> visitors) {
            super(requireContext(), R.layout.cell_visitor, visitors);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is refilled; a new row is inflated only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_visitor, parent, false);
            }
            Visitor visitor = getItem(position);
            ((TextView) convertView.findViewById(R.id.visitorNameTextView)).setText(visitor.getFullName());
            TextView companyTextView = convertView.findViewById(R.id.visitorCompanyTextView);
            String company = visitor.getCompanyLocalized();
            String post = visitor.getPostLocalized();
            // Both values give "Acme, Manager", and one value alone is shown on its own. Neither
            // gives an empty text, which the next lines hide.
            String text = TextUtils.isEmpty(post) ? company : TextUtils.isEmpty(company) ? post : company + ", " + post;
            companyTextView.setText(text);
            companyTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
