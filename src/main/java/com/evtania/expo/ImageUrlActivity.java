package com.evtania.expo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.evtania.expo.providers.CompGalleryProvider;
import com.evtania.expo.providers.Gallery;
import com.evtania.expo.utils.DatabaseManager;

import java.util.ArrayList;

/**
 * A company's gallery image by image, full screen, opened at the image of "index". The title is
 * the company's name; the subtitle names the image shown and its place in the gallery.
 */
public class ImageUrlActivity extends LocalizedActivity {

    private ArrayList<Gallery> mItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_url);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        DatabaseManager databaseManager = DatabaseManager.getInstance(this, getIntent().getStringExtra("userGuid"));
        mItems = new CompGalleryProvider(databaseManager.getDb(), mDesiredLanguage)
                .selectByCompId(getIntent().getLongExtra("compId", -1));
        if (mItems.isEmpty()) {
            finish();
            return;
        }

        ViewPager2 viewPager = findViewById(R.id.imageViewPager);
        viewPager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.page_image_url, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Glide.with(ImageUrlActivity.this)
                        .load(GalleryViewAdapter.getImageUrl(ImageUrlActivity.this, mItems.get(position)))
                        .placeholder(R.drawable.no_image)
                        .fitCenter()
                        .into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                getSupportActionBar().setSubtitle(getString(R.string.gallery_image_subtitle,
                        mItems.get(position).getTitleLocalized(mAuxManager), position + 1, mItems.size()));
            }
        });
        int index = getIntent().getIntExtra("index", 0);
        viewPager.setCurrentItem(Math.max(0, Math.min(index, mItems.size() - 1)), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
