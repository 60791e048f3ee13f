package com.evtania.expo.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.R;

/**
 * A row of a programme list: time, name, place and company, the favourite box and the button of
 * the item's broadcast. Taps go to the listener with the row's adapter position.
 */
public class ExpoProgramItemViewHolder extends RecyclerView.ViewHolder {

    public interface ExpoProgramItemListener {
        /**
         * The list was reloaded, successfully or not.
         */
        void onReloadResult(boolean isSuccess);

        void onClick(int position);

        void onCheckedChange(int position, boolean isChecked);

        void onBroadcastClicked(int position);
    }

    final TextView mTimeTextView;
    final TextView mNameTextView;
    final TextView mPlaceTextView;
    final CheckBox mFavoriteCheckBox;
    final Button mBroadcastButton;

    public ExpoProgramItemViewHolder(View itemView, final ExpoProgramItemListener listener) {
        super(itemView);
        mTimeTextView = itemView.findViewById(R.id.programItemTimeTextView);
        mNameTextView = itemView.findViewById(R.id.programItemNameTextView);
        mPlaceTextView = itemView.findViewById(R.id.programItemPlaceTextView);
        mFavoriteCheckBox = itemView.findViewById(R.id.programItemFavoriteCheckBox);
        mBroadcastButton = itemView.findViewById(R.id.programItemBroadcastButton);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onClick(getAdapterPosition());
                }
            }
        });
        // A click, not a checked-state listener, so that binding a row does not report a change.
        mFavoriteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onCheckedChange(getAdapterPosition(), mFavoriteCheckBox.isChecked());
                }
            }
        });
        mBroadcastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onBroadcastClicked(getAdapterPosition());
                }
            }
        });
    }
}
