/*
 * Lists the items of one exposition. onCreate reads the exposition id from the intent, loads the
 * exposition and finishes if it is missing; setupRecyclerView then queries that exposition's item
 * cards ordered by check date and shows them through ItemsAdapter. Tapping a card starts
 * ItemDetailsActivity with that card's id, and an empty-state view appears when the query returns
 * no cards. The nested DataLoader task obtains the database manager and an item provider in
 * doInBackground.
 */
package com.evtania.expo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.providers.Exposition;
import com.evtania.expo.providers.ExpositionProvider;
import com.evtania.expo.providers.ItemCard;
import com.evtania.expo.providers.ItemProvider;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.util.ArrayList;

public class ItemsActivity extends LocalizedActivity {

	/**
	 * Extra key for the exposition id, read as a long; a missing extra yields -1.
	 */
	public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";

	private DatabaseManager mDatabaseManager;
	private ConstraintLayout mEmptyView;

	private Exposition mExposition;

	private RecyclerView mRecyclerView;
	private ItemsAdapter mItemsAdapter;

//////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_items);

//////////////

		Toolbar toolbar = findViewById(R.id.toolbar);
		mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);

		setSupportActionBar(toolbar);

////////////////////////////////////////////////

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

////////////////////////////////////////////////
		mDatabaseManager = DatabaseManager.getInstance(ItemsActivity.this, mUserProfile.getUserGuid());

////////////////////////////////////////////////

		Intent activityIntent = getIntent();
		// -1 is passed to select when no id was supplied; a null result closes the screen before
		// any view setup.
		long expositionId = -1;
		if(activityIntent != null){
			expositionId = activityIntent.getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1);
		}

////////////////////////////////////////////////

		ExpositionProvider expoProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(ItemsActivity.this).getDesiredLanguage());

		mExposition = expoProvider.select(expositionId);
		// Closing here also skips setupRecyclerView, which reads the exposition's id and name.
		if(mExposition == null){
			finish();
			return;
		}

////////////////////////////////////////////////

		setTitle(mExposition.getNameLocalized(mAuxManager));

////////////////////////////////////////////////

		mEmptyView = (ConstraintLayout)findViewById(R.id.empty);

		setupRecyclerView();
	}

//////////////////////////////////////////////////////////////////////////////////////////////

	private void setupRecyclerView(){

		// Vertical and not reversed: cards run top to bottom in the order the query returns them.
		LinearLayoutManager layoutManager = new LinearLayoutManager(ItemsActivity.this, LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(layoutManager);

		ItemProvider itemProvider = new ItemProvider(mDatabaseManager.getDb(), AuxManager.getInstance(ItemsActivity.this).getDesiredLanguage());
		// Queries this exposition's cards sorted by ItemProvider.ORDER_BY_DATE_CHECK; the other
		// arguments are fixed literals, and the returned list becomes the adapter's backing list.
		ArrayList<ItemCard> itemCards = itemProvider.search(false, "", mExposition.getId(), 0, false, 0, 0, ItemProvider.ORDER_BY_DATE_CHECK);

		mItemsAdapter = new ItemsAdapter(ItemsActivity.this, itemCards, mExposition.getNameLocalized(mAuxManager), new ItemViewHolder.ItemCallbackListener() {
			@Override
			public void onClicked(int position) {

				Intent intent = new Intent(ItemsActivity.this, ItemDetailsActivity.class);
				// Maps the position through the adapter's current list to the card id;
				// mItemsAdapter is assigned before setAdapter, so it is set by the time any row
				// can be tapped.
				intent.putExtra(ItemDetailsActivity.ITEM_ID_BUNDLE_KEY, mItemsAdapter.getItemCards().get(position).getId());
				startActivity(intent);
			}
		});

		mRecyclerView.setAdapter(mItemsAdapter);

		// Emptiness is checked once, right after the adapter is attached; this class does not
		// update the empty view again.
		if(mItemsAdapter.getItemCount() == 0){
			mEmptyView.setVisibility(View.VISIBLE);
		}
		else{
			mEmptyView.setVisibility(View.GONE);
		}
	}

//////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_back, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();

		switch(id){
			case android.R.id.home:{
				finish();
				break;
			}
		}

		// Every menu selection is reported as handled; only the up arrow acts, finishing this
		// screen.
		return true;
	}

//////////////////////////////////////////////////////////////////////////////////////////////

	private class DataLoader extends AsyncTask<Void, Void, Void>{

		ArrayList<ItemCard> mNewData;

		public DataLoader() {}

		@Override
		protected Void doInBackground(Void... params) {

			Log.i("DataLoader", "start");

			// Replaces the activity's mDatabaseManager field from the background thread, using the
			// same per-user getInstance call as onCreate.
			mDatabaseManager = DatabaseManager.getInstance(ItemsActivity.this, mUserProfile.getUserGuid());

			ItemProvider itemProvider = new ItemProvider(mDatabaseManager.getDb(), AuxManager.getInstance(ItemsActivity.this).getDesiredLanguage());

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			mNewData.clear();

		}

	}

//////////////////////////////////////////////////////////////////////////////////////////////
}
