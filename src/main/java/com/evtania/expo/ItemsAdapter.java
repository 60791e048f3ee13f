/*
 * Binds a list of item cards to cell_item rows in a RecyclerView. The constructor captures the API
 * host and one exposition title for all rows; onCreateViewHolder wraps each inflated cell in an
 * ItemViewHolder with the shared click listener, and onBindViewHolder loads the item image and
 * company logo from the host and sets the localized title, text and check date. The listener
 * receives only a position, which callers map back to a card through getItemCards.
 */
package com.evtania.expo;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evtania.expo.providers.ItemCard;
import com.evtania.expo.utils.AuxManager;

import java.util.ArrayList;

public class ItemsAdapter extends RecyclerView.Adapter<ItemViewHolder>{

	private final static String LOG_TAG = "ItemsAdapter";

	private ArrayList<ItemCard> mItemCards;
	private final Context mContext;
	private AuxManager mAuxManager;
	private String mApiHost;
	private String mExpositionTitle;
	private ItemViewHolder.ItemCallbackListener mItemCallbackListener;

///////////////////////////////////////////////////////////////////////////////////////////////

	public ItemsAdapter(Context context, ArrayList<ItemCard> itemCards, String expositionTitle, ItemViewHolder.ItemCallbackListener itemCallbackListener) {
		mContext = context;
		mItemCards = itemCards;
		mAuxManager = AuxManager.getInstance(context);
		// The host is read once here, so a later host change in AuxManager does not reach rows
		// bound by this adapter.
		mApiHost = AuxManager.getInstance(context).getApiHost();
		mExpositionTitle = expositionTitle;
		mItemCallbackListener = itemCallbackListener;
	}

	/**
	 * Returns the backing list itself, the one used for binding, so a position from a click
	 * indexes the card shown in that row.
	 */
	public ArrayList<ItemCard> getItemCards() {
		return mItemCards;
	}

	public void setItemCards(ArrayList<ItemCard> itemCards) {
		// Only swaps the reference; nothing here notifies the RecyclerView, so the caller has to
		// request a refresh for the new cards to appear.
		this.mItemCards = itemCards;
	}

////////////////////////////////////////////////////////////////////////////////////////////

	@NonNull
	@Override
	public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		// Inflated against the parent but not attached, so the row gets the RecyclerView's layout
		// parameters while the RecyclerView adds the view itself.
		final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_item, parent, false);

		return new ItemViewHolder(itemView, mItemCallbackListener);
	}

	@Override
	public void onBindViewHolder(@NonNull ItemViewHolder viewHolder, int position) {
		ItemCard itemCard = mItemCards.get(position);

		// Both images use the same host prefix and placeholder; DiskCacheStrategy.ALL keeps the
		// original and the resized image on disk, so a row scrolled back into view can be served
		// from disk.
		Glide
			.with(mContext)
			.load(mApiHost + itemCard.getImage())
			.placeholder(R.drawable.no_image)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.centerInside()
			.into(viewHolder.mItemImageView);

		Glide
			.with(mContext)
			.load(mApiHost + itemCard.getCompanyLogo())
			.placeholder(R.drawable.no_image)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.centerInside()
			.into(viewHolder.mCompanyLogoImageView);

		viewHolder.mItemTitleTextView.setText( Html.fromHtml(itemCard.getTitleLocalized(mAuxManager)) );
		viewHolder.mItemFullTextTextView.setText( Html.fromHtml(itemCard.getFullTextLocalized(mAuxManager)) );
		viewHolder.mItemDateCheckTextView.setText(itemCard.getDateCheckString());
		// Every row shows the exposition title passed to the constructor, not a value from its
		// card.
		viewHolder.mExpoNameTextView.setText(mExpositionTitle);
	}

	@Override
	public int getItemCount() {
		return mItemCards.size();
	}

///////////////////////////////////////////////////////////////////////////////////////////////

}
