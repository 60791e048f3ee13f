/*
 * Shows one exhibit item. onCreate reads the item id from the launching intent, loads the item,
 * then its exposition, company and attachments from the per-user database through language-aware
 * providers, and bindViews fills the screen from them. If the item is not found the activity
 * finishes before any view is bound, so bindViews can rely on mItem but treats the exposition,
 * company and attachment list as possibly absent. Attachments are listed through the inner
 * FileAdapter, and tapping one opens its link in an external viewer. The toolbar's up arrow closes
 * the screen.
 */
package com.evtania.expo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evtania.expo.providers.Attach;
import com.evtania.expo.providers.AttachProvider;
import com.evtania.expo.providers.Company;
import com.evtania.expo.providers.CompanyProvider;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.providers.ExpositionProvider;
import com.evtania.expo.providers.Item;
import com.evtania.expo.providers.ItemProvider;
import com.evtania.expo.system.SystemUtils;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class ItemDetailsActivity extends LocalizedActivity{

	/**
	 * Intent extra key for the item's id, read as a long; ItemsActivity puts the tapped card's id
	 * under it.
	 */
	public static final String ITEM_ID_BUNDLE_KEY = "itemId";

	private DatabaseManager mDatabaseManager;

	private Item mItem;
	private Exposition mExposition;
	private Company mCompany;
	/**
	 * Attachments of the item; bindViews hides the whole files block when this is null or empty.
	 */
	private ArrayList<Attach> mAttaches;

	private RecyclerView mRecyclerView;

	private ImageView mItemImageView;
	private TextView mItemNameTextView;
	private TextView mCompanyNameTextView;
	private TextView mItemDateCheckTextView;
	private TextView mExpoNameTextView;
	private TextView mItemDescriptionTextView;

	/**
	 * Container around the attachment list, shown or hidden as a whole by bindViews.
	 */
	private LinearLayout mFilesListBlock;
	private ListView     mFilesListView;

//////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_details);

//////////////

		Toolbar toolbar = findViewById(R.id.toolbar);
		mItemImageView = findViewById(R.id.itemImageView);
		mItemNameTextView = findViewById(R.id.itemNameTextView);
		mCompanyNameTextView = findViewById(R.id.companyNameTextView);
		mItemDateCheckTextView = findViewById(R.id.itemDateCheckTextView);
		mExpoNameTextView = findViewById(R.id.expoNameTextView);
		mItemDescriptionTextView = findViewById(R.id.itemDescriptionTextView);
		mFilesListBlock = findViewById(R.id.filesListBlock);
		mFilesListView = findViewById(R.id.filesList);

		setSupportActionBar(toolbar);

////////////////////////////////////////////////

		ActionBar actionBar = getSupportActionBar();
		// Must follow setSupportActionBar; the up arrow enabled here arrives in
		// onOptionsItemSelected as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);

////////////////////////////////////////////////

		mDatabaseManager = DatabaseManager.getInstance(ItemDetailsActivity.this, mUserProfile.getUserGuid());

////////////////////////////////////////////////

		Intent activityIntent = getIntent();
		// -1 stands for "no id" when the intent or the extra is missing; it is passed to
		// selectById unchanged, and a null result there ends the screen.
		long itemId = -1;
		if(activityIntent != null){
			itemId = activityIntent.getLongExtra(ITEM_ID_BUNDLE_KEY, -1);
		}

////////////////////////////////////////////////

		ExpositionProvider expoProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(ItemDetailsActivity.this).getDesiredLanguage());
		// Every provider is built on the same per-user database and the language chosen in
		// AuxManager, so the item and its related rows are read in the same language.
		CompanyProvider companyProvider = new CompanyProvider(mDatabaseManager.getDb(), AuxManager.getInstance(ItemDetailsActivity.this).getDesiredLanguage());
		ItemProvider itemProvider = new ItemProvider(mDatabaseManager.getDb(), AuxManager.getInstance(ItemDetailsActivity.this).getDesiredLanguage());
		AttachProvider attachProvider = new  AttachProvider(mDatabaseManager.getDb(), AuxManager.getInstance(ItemDetailsActivity.this).getDesiredLanguage());

		//Item
		mItem = itemProvider.selectById(itemId);
		// Without an item nothing can be shown, so the activity closes; returning here also skips
		// bindViews, which dereferences mItem throughout.
		if(mItem == null){
			finish();
			return;
		}

		//Exposition
		mExposition = expoProvider.select(mItem.getExpoId());

		//Company
		mCompany = companyProvider.select(mItem.getCompanyId());

		//Attaches
		mAttaches = attachProvider.selectByItemId(mItem.getId());

////////////////////////////////////////////////

		setTitle(Html.fromHtml(mItem.getTitleLocalized(mAuxManager)));

////////////////////////////////////////////////

		bindViews();
	}

//////////////////////////////////////////////////////////////////////////////////////////////

	private void bindViews(){

		// Stored image paths are appended to the API host by plain string concatenation, so the
		// path is used exactly as stored after the host.
		String apiHost = AuxManager.getInstance(ItemDetailsActivity.this).getApiHost();

		//Item image

		Glide
			.with(ItemDetailsActivity.this)
			.load(apiHost + mItem.getImage())
			.addListener(new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					// Returning false lets Glide carry on with its own failure handling for the
					// target.
					return false;
				}
				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					try {
						// Once the image is in place the surrounding scroll view is reset to the
						// top; any failure finding or scrolling it is only logged, so a missing
						// scrollView cannot stop the image from showing.
						View scrollView = findViewById(R.id.scrollView);
						scrollView.scrollTo(0, 0);
					}
					catch (Exception ex){
						ex.printStackTrace();
					}

					// False so Glide still puts the drawable into mItemImageView after this
					// callback.
					return false;
				}
			})
			.placeholder(R.drawable.no_image)
			.fitCenter()
			.into(mItemImageView);

		//Item name
		mItemNameTextView.setText( Html.fromHtml(mItem.getTitleLocalized(mAuxManager)) );

		//Company name
		if(mCompany != null){
			// Company and exposition are null when their rows are not found; the matching text
			// view is then removed from the layout with GONE rather than left blank.
			mCompanyNameTextView.setText(Html.fromHtml(mCompany.getNameLocalized(mAuxManager)));
		}
		else{
			mCompanyNameTextView.setVisibility(View.GONE);
		}

		//Item DateCheck
		mItemDateCheckTextView.setText(mItem.getDateCheckString());

		//Expo Name
		if(mExposition != null){
			mExpoNameTextView.setText(Html.fromHtml(mExposition.getNameLocalized(mAuxManager)));
		}
		else{
			mExpoNameTextView.setVisibility(View.GONE);
		}

		//Item Description
		String fullText = mItem.getFullTextLocalized(mAuxManager);
		// Html.fromHtml treats a plain newline as whitespace, so line breaks in the stored text
		// become <br> tags first; e.g. "Size\nWeight" renders on two lines instead of one.
		if(fullText != null)
			fullText =  fullText.replaceAll("\n", "<br>");

		mItemDescriptionTextView.setText(Html.fromHtml(fullText));

		//Attaches
		if((mAttaches != null)&&(mAttaches.size() > 0)){
			// The adapter and click handling are set up only when there is at least one
			// attachment; otherwise the files block is hidden.
			FileAdapter mFileAdapter = new FileAdapter(ItemDetailsActivity.this, mAttaches);

			mFilesListView.setAdapter(mFileAdapter);

			mFilesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					// The tapped row's Attach is read back from the list view; an attachment with
					// an empty link does nothing.
					Attach clickedAttach = (Attach) mFilesListView.getItemAtPosition(position);
					if(!clickedAttach.getLink().isEmpty()){
						Uri linkUri = null;
						// time-based query parameter so the link is not served from cache; it joins a
						// query the link already has with '&'
						int randomNum = (int)(System.currentTimeMillis() & (long)0x0FFFFFFF);
						// Example: a link "docs/a.pdf?v=2" already has a query, so the result ends
						// "?v=2&R=n", while "docs/a.pdf" gets "?R=n". The mask keeps the low 28
						// bits of the clock, so n is never negative.
						String separator = clickedAttach.getLink().contains("?") ? "&" : "?";
						if(clickedAttach.getLink().toLowerCase().startsWith("http://") || clickedAttach.getLink().toLowerCase().startsWith("https://")){
							linkUri = Uri.parse(String.format("%s%sR=%d", clickedAttach.getLink(), separator, randomNum));
						}
						else{
							linkUri = Uri.parse(String.format("https://exhibitor.example".concat("%s%sR=%d"), clickedAttach.getLink(), separator, randomNum));
						}
						// ACTION_VIEW hands the URI to whichever installed app handles it.
						Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);

						Log.i("Hyperlink clicked is ::", linkUri.toString());

						try {
							// startActivity throws when no app can handle the URI; the catch turns
							// that into a short toast instead of a crash.
							startActivity(intent);
						}
						catch (Exception ex_for_sure){
							ex_for_sure.printStackTrace();
							Toast toast = Toast.makeText(ItemDetailsActivity.this, getResources().getString(R.string.no_suitable_application_is_installed), Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				}
			});

			// Runs after setAdapter, so the list view already has the attachment rows that
			// SystemUtils.setListViewHeightBasedOnChildren works from.
			SystemUtils.setListViewHeightBasedOnChildren(mFilesListView);

			mFilesListBlock.setVisibility(View.VISIBLE);
		}//if
		else{
			mFilesListBlock.setVisibility(View.GONE);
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

	private class FileAdapter extends ArrayAdapter<Attach> {

		/**
		 * Lists attachments with one file_item row each, showing the localized title or the file
		 * name, plus an icon chosen from the file extension.
		 */
		public FileAdapter(Context context, List<Attach> files) {
			super(context, R.layout.file_item, files);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Attach file = getItem(position);

			// Recycled rows are reused as they are; new rows are inflated without a parent, so the
			// row layout's root layout attributes are not applied.
			if(convertView == null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.file_item, null);
			}

			TextView mFileName = convertView.findViewById(R.id.fileName);
			String fileTitle = file.getTitleLocalized(mAuxManager);
			// TextUtils.isEmpty covers both null and empty titles, e.g. a title of "" shows the
			// stored filename instead.
			mFileName.setText(TextUtils.isEmpty(fileTitle) ? file.getFilename() : fileTitle);

			ImageView  mFileIcon = convertView.findViewById(R.id.fileIcon);
			updateFileIcon(mFileIcon, file.getFileExt());

			return convertView;
		}//getView

		/**
		 * Matches the extension exactly and case-sensitively, so "pdf" gets the PDF icon while
		 * "PDF" or "jpeg" fall through to the error icon.
		 */
		void updateFileIcon(ImageView imageView, String ext){
			if (ext.equals("7z")) {
				imageView.setImageResource(R.drawable.ic_action_7z);
			}
			else if(ext.equals("avi")){
				imageView.setImageResource(R.drawable.ic_action_avi);
			}
			else if (ext.equals("doc")) {
				imageView.setImageResource(R.drawable.ic_action_doc);
			}
			else if (ext.equals("docx")) {
				imageView.setImageResource(R.drawable.ic_action_docx);
			}
			else if (ext.equals("gif")) {
				imageView.setImageResource(R.drawable.ic_action_gif);
			}
			else if (ext.equals("gz")) {
				imageView.setImageResource(R.drawable.ic_action_gz);
			}
			else if (ext.equals("jpg")) {
				imageView.setImageResource(R.drawable.ic_action_jpg);
			}
			else if(ext.equals("mp3")){
				imageView.setImageResource(R.drawable.ic_action_mp3);
			}
			else if(ext.equals("mp4")){
				imageView.setImageResource(R.drawable.ic_action_mp4);
			}
			else if(ext.equals("mpg")){
				imageView.setImageResource(R.drawable.ic_action_mpg);
			}
			else if(ext.equals("pdf")){
				imageView.setImageResource(R.drawable.ic_action_pdf);
			}
			else if(ext.equals("png")){
				imageView.setImageResource(R.drawable.ic_action_png);
			}
			else if(ext.equals("ppt")){
				imageView.setImageResource(R.drawable.ic_action_ppt);
			}
			else if(ext.equals("pptx")){
				imageView.setImageResource(R.drawable.ic_action_pptx);
			}
			else if(ext.equals("rar")){
				imageView.setImageResource(R.drawable.ic_action_rar);
			}
			else if(ext.equals("txt")){
				imageView.setImageResource(R.drawable.ic_action_txt);
			}
			else if(ext.equals("wav")){
				imageView.setImageResource(R.drawable.ic_action_wav);
			}
			else if(ext.equals("xls")){
				imageView.setImageResource(R.drawable.ic_action_xls);
			}
			else if(ext.equals("xlsx")){
				imageView.setImageResource(R.drawable.ic_action_xlsx);
			}
			else if(ext.equals("zip")){
				imageView.setImageResource(R.drawable.ic_action_zip);
			}
			else{
				// Any extension not listed above, including an empty one, shows the generic error
				// icon.
				imageView.setImageResource(R.drawable.ic_action_err);
			}
		}//updateFileIcon
	}

//////////////////////////////////////////////////////////////////////////////////////////////

}
