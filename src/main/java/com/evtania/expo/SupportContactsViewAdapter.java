/*
 * Feeds the support chat grid. Each SupportChat becomes one cell showing its drawable with rounded
 * corners through Glide. Tapping the image passes that chat's link to the CallbackListener
 * supplied by the caller, which decides how to open it.
 */
package com.evtania.expo;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.evtania.expo.helpers.SupportChat;

import java.util.ArrayList;

public class SupportContactsViewAdapter extends RecyclerView.Adapter<SupportContactsViewHolder> {
    private static final String TAG = "SupportContactsViewAdapter";

    private ArrayList<SupportChat> mSupportChats;

    private Context mContext;
    private CallbackListener mCallbackListener;

    /**
     * Receives the link of the tapped chat. The adapter does not open the link itself.
     */
    public interface CallbackListener {
        void onClick(String link);
    }

    public SupportContactsViewAdapter(Context context, ArrayList<SupportChat> supportChats, CallbackListener callbackListener) {
        mContext = context;
        mCallbackListener = callbackListener;
        mSupportChats = supportChats;
        // Converts 7 dp to pixels and truncates the result. For example, a density of 2.0 gives 14
        // px. This value replaces the field's initial 7, because field initializers run before the
        // constructor body.
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());
        this.cornerRadius = Float.valueOf(cornerRadius).intValue();
    }

    @Override
    public int getItemViewType(int position) {
        // Every item uses the same view type, so one layout serves all cells.
        return -1;
    }

    @Override
    public SupportContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_support_chart, parent, false);
        SupportContactsViewHolder viewHolder = new SupportContactsViewHolder(view);
        return viewHolder;
    }

    int cornerRadius = 7;

    @Override
    public void onBindViewHolder(SupportContactsViewHolder holder, int position) {
        final SupportChat supportChat = mSupportChats.get(position);

        Integer drawable = supportChat.getDrawable();

        // The drawable resource id is loaded through Glide with the corner radius computed in the
        // constructor.
        Glide.with(mContext).load(drawable).transform(new RoundedCorners(cornerRadius)).into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the chat bound at this position, and rebinding a recycled
                // holder replaces it.
                mCallbackListener.onClick(supportChat.getLink());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSupportChats.size();
    }
}
