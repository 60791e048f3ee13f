/*
 * Lists an exposition's exhibitors from the local database, each paired with its company.
 * mExhibitors and mCompanies are parallel lists filled in onCreateView, where index i in both is
 * row i; an exhibitor whose company is not found is left out of both. A row tap opens
 * CompanyDetailsActivity through an activity-result launcher and passes the row position. The
 * result then names the row to update or asks for the map or a new meeting.
 */
package com.evtania.expo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.CompanyDetailsActivity;
import com.evtania.expo.MainActivity;
import com.evtania.expo.MapActivity;
import com.evtania.expo.MeetsActivity;
import com.evtania.expo.R;
import com.evtania.expo.providers.Company;
import com.evtania.expo.providers.CompanyProvider;
import com.evtania.expo.providers.Exhibitor;
import com.evtania.expo.providers.ExhibitorProvider;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.util.ArrayList;

/**
 * The exhibitors of an exposition: company, stand and favourite mark. A tap opens the company
 * card, whose result updates the row (a favourite change), opens the hall map at the stand or
 * starts a new meeting.
 */
public class ExhibitorsFragment extends Fragment {

    private static final String EXPOSITION_ID_KEY = "exposition_id";

    private long mExpositionId;
    private final ArrayList<Exhibitor> mExhibitors = new ArrayList<>();
    private final ArrayList<Company> mCompanies = new ArrayList<>();
    private RecyclerView mRecyclerView;

    /**
     * Registered as a field initializer, so it exists before the fragment is created, as
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> mCompanyCardLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    onCompanyCardResult(result.getResultCode(), result.getData());
                }
            });

    public static ExhibitorsFragment newInstance(long expositionId) {
        ExhibitorsFragment fragment = new ExhibitorsFragment();
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_KEY, expositionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exhibitors, container, false);
        // The hosting activity must implement MainFragmentInterface; any other host fails this
        // cast.
        ExpositionFragment.MainFragmentInterface host = (ExpositionFragment.MainFragmentInterface) requireActivity();
        mExpositionId = requireArguments().getLong(EXPOSITION_ID_KEY);
        DatabaseManager databaseManager = DatabaseManager.getInstance(requireContext(), host.getUserGUID());
        String lang = AuxManager.getInstance(requireContext()).getDesiredLanguage();
        CompanyProvider companyProvider = new CompanyProvider(databaseManager.getDb(), lang);
        // The lists outlive the view, so they are cleared before a recreated view fills them
        // again.
        mExhibitors.clear();
        mCompanies.clear();
        for (Exhibitor exhibitor : new ExhibitorProvider(databaseManager.getDb(), lang).selectByExpositionId(mExpositionId)) {
            Company company = companyProvider.select(exhibitor.getCompanyId());
            // Only exhibitors whose company is found are kept, which keeps both lists the same
            // length.
            if (company != null) {
                mExhibitors.add(exhibitor);
                mCompanies.add(company);
            }
        }
        mRecyclerView = view.findViewById(R.id.exhibitorsRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        mRecyclerView.setAdapter(new ExhibitorsAdapter());
        view.findViewById(R.id.exhibitorsEmptyTextView).setVisibility(mCompanies.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    private void openCompanyCard(int position) {
        Intent intent = new Intent(requireContext(), CompanyDetailsActivity.class);
        intent.putExtra(CompanyDetailsActivity.COMPANY_ID_JSON_KEY, mCompanies.get(position).getId());
        intent.putExtra(CompanyDetailsActivity.EXPOSITION_ID_JSON_KEY, mExpositionId);
        // The position travels out and back, so the result can name the row without searching.
        intent.putExtra(CompanyDetailsActivity.COMPANY_POSITION_JSON_KEY, position);
        intent.putExtra(CompanyDetailsActivity.SPACE_NUMBER_BUNDLE_KEY, mExhibitors.get(position).getSpaceNumber());
        mCompanyCardLauncher.launch(intent);
    }

    private void onCompanyCardResult(int resultCode, Intent data) {
        // A result with no data, such as a plain back press, is ignored.
        if (data == null) {
            return;
        }
        if (resultCode == CompanyDetailsActivity.COMPANY_CHANGED_RESULT_CODE) {
            // A missing position reads as -1 and fails the range check, as does a position from a
            // list that has since shrunk.
            int position = data.getIntExtra(CompanyDetailsActivity.COMPANY_POSITION_JSON_KEY, -1);
            if (position >= 0 && position < mCompanies.size()) {
                Company company = mCompanies.get(position);
                // The favourite is toggled only when it differs from the returned state. With
                // local false and returned true it flips once, and the same result arriving again
                // changes nothing.
                if (company.isFavorite(mExpositionId)
                        != data.getBooleanExtra(CompanyDetailsActivity.IS_FAVORITE_STATE, false)) {
                    company.toggleFavorite(mExpositionId);
                }
                mRecyclerView.getAdapter().notifyItemChanged(position);
            }
        } else if (resultCode == Activity.RESULT_OK && data.hasExtra("map_exhibitor_id")) {
            // The card names the stand by its company; the map takes it as exhibitorId.
            Intent intent = new Intent(requireContext(), MapActivity.class);
            intent.putExtra(MapActivity.EXPOSITION_ID_BUNDLE_KEY, mExpositionId);
            intent.putExtra(MapActivity.SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY, true);
            intent.putExtra(MapActivity.EXHIBITOR_ID_BUNDLE_KEY, data.getLongExtra("map_exhibitor_id", -1));
            startActivity(intent);
        } else if (resultCode == Activity.RESULT_OK && data.getBooleanExtra(MeetsActivity.CREATE_NEW_MEET, false)) {
            startActivity(new Intent(requireContext(), MeetsActivity.class)
                    .putExtra(MainActivity.EXPOSITION_ID, mExpositionId)
                    .putExtra(MeetsActivity.CREATE_NEW_MEET, true));
        }
    }

    private class ExhibitorsAdapter extends RecyclerView.Adapter<ExhibitorViewHolder> {
        @NonNull
        @Override
        public ExhibitorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ExhibitorViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_exhibitor, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ExhibitorViewHolder holder, int position) {
            Company company = mCompanies.get(position);
            // Company names may contain HTML markup, which is rendered rather than shown as text.
            holder.mNameTextView.setText(Html.fromHtml(company.getNameLocalized(AuxManager.getInstance(requireContext()))));
            holder.mStandTextView.setText(mExhibitors.get(position).getSpaceNumber());
            // INVISIBLE keeps the mark's space, so names line up whether or not a company is a
            // favourite.
            holder.mFavoriteImageView.setVisibility(company.isFavorite(mExpositionId) ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, because the bind position can be stale
                    // after changes; NO_POSITION means the row is being removed.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        openCompanyCard(holder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCompanies.size();
        }
    }

    static class ExhibitorViewHolder extends RecyclerView.ViewHolder {
        final TextView mNameTextView;
        final TextView mStandTextView;
        final ImageView mFavoriteImageView;

        ExhibitorViewHolder(View itemView) {
            super(itemView);
            mNameTextView = itemView.findViewById(R.id.exhibitorNameTextView);
            mStandTextView = itemView.findViewById(R.id.exhibitorStandTextView);
            mFavoriteImageView = itemView.findViewById(R.id.exhibitorFavoriteImageView);
        }
    }
}
