/*
 * Keeps the image view of one support chat cell, found once when the holder is created so the
 * adapter can reuse it on each bind.
 */
package com.evtania.expo;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class SupportContactsViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public SupportContactsViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
    }
}
