/*
 * Holds the views of one item card row and turns a tap anywhere on the row into a position
 * callback. ItemsAdapter creates it with the inflated cell and a listener, fills the public view
 * fields on bind, and the listener maps the position back to a card.
 */
package com.evtania.expo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder{

	public interface ItemCallbackListener{
		void onClicked(int position);
	}

	public TextView  mItemTitleTextView;
	public ImageView mItemImageView;
	public ImageView mCompanyLogoImageView;
	public TextView  mItemDateCheckTextView;
	public TextView  mExpoNameTextView;
	public TextView  mItemFullTextTextView;

	private ItemCallbackListener mItemCallbackListener;

////////////////////////////////////////////////////////////////////////////////////////////

	public ItemViewHolder(View itemView, ItemCallbackListener itemCallbackListener){
		super(itemView);

		mItemCallbackListener = itemCallbackListener;

		mItemTitleTextView = (TextView)itemView.findViewById(R.id.itemTitleTextView);
		mItemImageView = (ImageView)itemView.findViewById(R.id.itemImageView);
		mCompanyLogoImageView = (ImageView)itemView.findViewById(R.id.companyLogoImageView);
		mItemDateCheckTextView = (TextView)itemView.findViewById(R.id.itemDateCheckTextView);
		mExpoNameTextView = (TextView)itemView.findViewById(R.id.expoNameTextView);
		mItemFullTextTextView = (TextView)itemView.findViewById(R.id.itemFullTextTextView);

		itemView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With no listener the row still takes taps but does nothing.
				if(mItemCallbackListener != null){
					// The position is read at tap time rather than stored at bind time, so a
					// recycled holder reports the row it currently shows.
					int position = getAdapterPosition();
					mItemCallbackListener.onClicked(position);
				}
			}
		});

	}//ItemViewHolder
}
