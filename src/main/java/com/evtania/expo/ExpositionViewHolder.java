package com.evtania.expo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Exposition card of ExpositionsRecycleViewAdapter. The Evtania cell holds only the logo, so the
 * text fields are null there.
 */
public class ExpositionViewHolder extends RecyclerView.ViewHolder {
    public ImageView logoImageView;
    public TextView durationTextView;
    public TextView requestAccessTextView;
    public TextView endedTextView;
    public TextView nameTextView;
    public TextView descriptionTextView;

    public ExpositionViewHolder(View itemView) {
        super(itemView);
        logoImageView = itemView.findViewById(R.id.logoImageView);
        durationTextView = itemView.findViewById(R.id.durationTextView);
        requestAccessTextView = itemView.findViewById(R.id.requestAccessTextView);
        endedTextView = itemView.findViewById(R.id.endedTextView);
        nameTextView = itemView.findViewById(R.id.nameTextView);
        descriptionTextView = itemView.findViewById(R.id.descriptionTextView);
    }
}
