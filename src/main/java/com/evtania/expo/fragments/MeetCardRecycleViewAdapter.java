/*
 * Shows MeetCard entries one per row, all inflated from the single layout id given to the
 * constructor. onBindViewHolder fills the date, name, company and post views and stores the row's
 * position and card in its ViewHolder. The holder's click handler reports both to the
 * OnItemActionListener set through setOnItemTouchListener.
 */
package com.evtania.expo.fragments;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.R;
import com.evtania.expo.providers.MeetCard;
import com.evtania.expo.system.SystemUtils;

import java.util.ArrayList;
import java.util.Locale;

public class MeetCardRecycleViewAdapter extends RecyclerView.Adapter<MeetCardRecycleViewAdapter.ViewHolder> {
    public class ViewHolder extends RecyclerView.ViewHolder {
        public int mIndex;
        public TextView mVisitorName;
        public TextView mVisitorCompany;
        public TextView mVisitorPost;
        public TextView mMeetDate;
        public MeetCard mMeetCard;
        public int mIsArchived;

        public ViewHolder(View view) {
            super(view);
            mVisitorName = (TextView) view.findViewById(R.id.visitorName);
            mVisitorPost = (TextView) view.findViewById(R.id.visitorPost);
            mVisitorCompany = (TextView) view.findViewById(R.id.visitorCompany);
            mMeetDate = (TextView) view.findViewById(R.id.meetDate);

            // Handle item Click
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is used without a null check, so setOnItemTouchListener must be
                    // called before any row can be tapped; mIndex and mMeetCard are the values
                    // stored at the last bind.
                    mOnItemActionListener.onActionTapCard(mIndex, mMeetCard);
                }
            });
        }
    }

    private static final String TAG = "recyclerViewAdapter";
    private static final boolean SHOW_DEBUG_INFO = false;

    private final Context mContext;
    private ArrayList<MeetCard> mItems;
    private int mItemLayout;
    private OnItemActionListener mOnItemActionListener;
    private boolean mIsVisitorMode;
    private boolean mForSearch;

    public ArrayList<MeetCard> getItems() {
        return mItems;
    }

    public MeetCard getMeetCardByPosition(int index) {
        // Returns null for a null list or an index at or past its size, for example index 3 on a
        // three-item list.
        if(mItems != null && mItems.size() > index) {
            return mItems.get(index);
        }
        return null;
    }

    public MeetCardRecycleViewAdapter(Context context, ArrayList<MeetCard> items, int itemLayout, boolean forSearch, boolean isVisitorMode) {
        mContext = context;
        mItems = items;
        mItemLayout = itemLayout;
        mForSearch = forSearch;
        mIsVisitorMode = isVisitorMode;
    }

    public void setOnItemTouchListener(OnItemActionListener listener) {
        mOnItemActionListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is ignored; the layout must provide the visitorName, visitorPost,
        // visitorCompany and meetDate ids.
        View view = LayoutInflater.from(parent.getContext()).inflate(mItemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        MeetCard meetCard = mItems.get(position);
        holder.mIndex = position;
        holder.mMeetCard = meetCard;

        String meetNum = meetCard.getMeetNum();
        // Without a meet number the date is shown relative to now at minute resolution, switching
        // to an absolute date once it is more than three days away; with one, it is the number
        // followed by the date in the date_format string.
        if(meetNum == null || meetNum.length() == 0) {
            holder.mMeetDate.setText(String.format(Locale.US, "%s", DateUtils.getRelativeDateTimeString(mContext, meetCard.getDate(), DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 3, 0)));
        } else {
            holder.mMeetDate.setText(String.format(Locale.US, "%s %s", meetNum, SystemUtils.dateLongToString(meetCard.getDate(), mContext.getString(R.string.date_format))));
        }

        String visitorFullName = meetCard.getVisitorFullName();
        // A missing name is replaced by one of two resource strings chosen by visitor mode.
        if (visitorFullName == null) {
            if (mIsVisitorMode) {
                visitorFullName = mContext.getResources().getString(R.string.dialog_cart_details_not_exhibitor);
            } else {
                visitorFullName = mContext.getResources().getString(R.string.barcode_not_recognized);
            }
        }

        // An empty name, or one that is exactly a single space, hides the view; visibility is set
        // in both branches so recycled rows don't keep an earlier state.
        if (visitorFullName != null && visitorFullName.length() != 0 && !visitorFullName.equals(" ")) {
            holder.mVisitorName.setVisibility(View.VISIBLE);
            holder.mVisitorName.setText(visitorFullName);
        } else {
            holder.mVisitorName.setVisibility(View.GONE);
        }

        // Company and post follow the same rule and are hidden when null or empty.
        if(meetCard.getVisitorCompany() != null && meetCard.getVisitorCompany().length() > 0) {
            holder.mVisitorCompany.setVisibility(View.VISIBLE);
            holder.mVisitorCompany.setText(meetCard.getVisitorCompany());
        } else{
            holder.mVisitorCompany.setVisibility(View.GONE);
        }

        if(meetCard.getVisitorPost() != null && meetCard.getVisitorPost().length() > 0) {
            holder.mVisitorPost.setVisibility(View.VISIBLE);
            holder.mVisitorPost.setText(meetCard.getVisitorPost());
        } else{
            holder.mVisitorPost.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // mItems must be non-null here, unlike in getMeetCardByPosition.
        return mItems.size();
    }

}
