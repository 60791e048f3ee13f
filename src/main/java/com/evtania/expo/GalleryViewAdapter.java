package com.evtania.expo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evtania.expo.providers.Gallery;
import com.evtania.expo.utils.AuxManager;

import java.util.ArrayList;

/**
 * The thumbnails of a gallery; a tap hands the image's index to the listener.
 */
public class GalleryViewAdapter extends RecyclerView.Adapter<GalleryViewAdapter.ViewHolder> {

    public interface CallbackListener {
        void onClick(int index);
    }

    private final Context mContext;
    private final ArrayList<Gallery> mItems;
    private final CallbackListener mListener;

    public GalleryViewAdapter(Context context, ArrayList<Gallery> items, CallbackListener listener) {
        mContext = context;
        mItems = items;
        mListener = listener;
    }

    /**
     * The image's address: a path on the API host unless it is an absolute http(s) URL.
     */
    static String getImageUrl(Context context, Gallery gallery) {
        String url = gallery.getUrl() == null ? "" : gallery.getUrl();
        if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
            return url;
        }
        return AuxManager.getInstance(context).getApiHost() + url;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.cell_gallery_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Glide.with(mContext)
                .load(getImageUrl(mContext, mItems.get(position)))
                .placeholder(R.drawable.no_image)
                .centerCrop()
                .into(holder.mImageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    mListener.onClick(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mImageView;

        ViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.galleryImageView);
        }
    }
}
