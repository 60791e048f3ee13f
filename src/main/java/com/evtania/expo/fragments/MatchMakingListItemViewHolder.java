/*
 * Holds the time, card and description views of one schedule row and forwards taps on the whole
 * row to a Listener as the row's adapter position.
 */
package com.evtania.expo.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.R;

public class MatchMakingListItemViewHolder extends RecyclerView.ViewHolder {
    public TextView mTimeTextView;
    public CardView mCardView;
    public TextView mDescriptionTextView;

    private Listener mCallbackListener = null;

    /**
     * Constructor for item view.
     *
     * @param itemView view
     */
    public MatchMakingListItemViewHolder(View itemView, Listener listener) {
        super(itemView);

        mCallbackListener = listener;

        // Views are looked up in whichever layout was inflated; an id missing from it leaves that
        // field null, so binders use only fields the layout has.
        mTimeTextView = (TextView) itemView.findViewById(R.id.timeTextView);
        mCardView = (CardView) itemView.findViewById(R.id.card_view);
        mDescriptionTextView = (TextView) itemView.findViewById(R.id.descriptionTextView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps are ignored; getAdapterPosition may be
                // RecyclerView.NO_POSITION while the row is being removed.
                if (mCallbackListener != null) {
                    mCallbackListener.onClick(getAdapterPosition());
                }
            }
        });
    }

    /**
     * Callback listener to send item click actions.
     */
    public interface Listener {
        void onClick(int position);
    }
}
