/*
 * Binds a company's contact persons to rows of cell_company_person, one row per list element, in
 * list order. The list is kept by reference, so the caller must notify the adapter after changing
 * it. Each row's two buttons pass that row's person to the listener.
 */
package com.evtania.expo.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evtania.expo.R;
import com.evtania.expo.providers.CompanyPerson;
import com.evtania.expo.utils.AuxManager;

import java.util.ArrayList;

/**
 * The contact persons of a company: photo, name and post, with "add to address book" and
 * "make an appointment" buttons that go to the listener.
 */
public class CompanyPersonsAdapter extends RecyclerView.Adapter<CompanyPersonsAdapter.ViewHolder> {

    /**
     * Receives the person of the tapped row for each of the two buttons.
     */
    public interface CompanyPersonListener {
        void onCompanyPersonAddToAddrBookClicked(CompanyPerson companyPerson);

        void onShowMatchMakingClicked(CompanyPerson companyPerson);
    }

    private final Context mContext;
    private final ArrayList<CompanyPerson> mPersons;
    private final CompanyPersonListener mListener;

    /**
     * The list is stored as given, not copied, so getItemCount follows later changes to it.
     */
    public CompanyPersonsAdapter(Context context, ArrayList<CompanyPerson> persons, CompanyPersonListener listener) {
        mContext = context;
        mPersons = persons;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.cell_company_person, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CompanyPerson person = mPersons.get(position);
        holder.mNameTextView.setText(person.getFullName());
        holder.mPostTextView.setText(person.getPost());
        // An empty or null post hides the line instead of leaving a blank gap.
        holder.mPostTextView.setVisibility(TextUtils.isEmpty(person.getPost()) ? View.GONE : View.VISIBLE);
        // The avatar is a path on the API host, as addCompanyPersonToAddrBook loads it.
        if (TextUtils.isEmpty(person.getAvatar())) {
            // Setting the placeholder explicitly replaces any avatar left in a recycled row.
            holder.mAvatarImageView.setImageResource(R.drawable.no_image_24_circle);
        } else {
            // The URL is getApiHost() with the stored path appended directly, with no separator
            // added between them.
            Glide.with(mContext)
                    .load(AuxManager.getInstance(mContext).getApiHost() + person.getAvatar())
                    .placeholder(R.drawable.no_image_24_circle)
                    .centerCrop()
                    .into(holder.mAvatarImageView);
        }
        // Listeners are set again on each bind, so a recycled row reports the person now bound to
        // it.
        holder.mAddToAddrBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCompanyPersonAddToAddrBookClicked(person);
            }
        });
        holder.mMatchMakingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onShowMatchMakingClicked(person);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPersons.size();
    }

    /**
     * Caches the row's views once per inflated row, so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mAvatarImageView;
        final TextView mNameTextView;
        final TextView mPostTextView;
        final Button mAddToAddrBookButton;
        final Button mMatchMakingButton;

        ViewHolder(View itemView) {
            super(itemView);
            mAvatarImageView = itemView.findViewById(R.id.personAvatarImageView);
            mNameTextView = itemView.findViewById(R.id.personNameTextView);
            mPostTextView = itemView.findViewById(R.id.personPostTextView);
            mAddToAddrBookButton = itemView.findViewById(R.id.addToAddrBookButton);
            mMatchMakingButton = itemView.findViewById(R.id.personMatchMakingButton);
        }
    }
}
