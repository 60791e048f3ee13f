/*
 * Turns a list of programme items into list rows, keeping either all of them or only the
 * favourites of each item's own exposition. The filtered list is built once in the constructor and
 * never changes afterwards, so a change of filter or favourites needs a new adapter. Each bind
 * writes the item's start date and end time in Moscow time, its HTML-formatted name, its hall and
 * company, its favourite state and its broadcast button.
 */
package com.evtania.expo.fragments;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.R;
import com.evtania.expo.providers.ExpoProgramItem;
import com.evtania.expo.utils.AuxManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Programme items as rows of ExpoProgramItemViewHolder. In company mode the rows leave out the
 * company, which the screen already shows; in favourites mode only the favourite items are
 * listed. Positions given to the listener are those of getFilteredProgramItems.
 */
public class ExpoProgramItemAdapter extends RecyclerView.Adapter<ExpoProgramItemViewHolder> {

    private final Context mContext;
    private final AuxManager mAuxManager;
    private final ExpoProgramItemViewHolder.ExpoProgramItemListener mListener;
    /**
     * When true, the company name is not appended to the place line.
     */
    private final boolean mIsCompanyMode;
    /**
     * Filled once in the constructor; the list itself is returned by getFilteredProgramItems.
     */
    private final ArrayList<ExpoProgramItem> mFilteredProgramItems = new ArrayList<>();
    private final SimpleDateFormat mDateFormat;
    /**
     * The end shows only hours and minutes, so a row reads as the full start date, a dash, then an
     * end time such as 14:30.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public ExpoProgramItemAdapter(Context context, ArrayList<ExpoProgramItem> programItems,
                                  ExpoProgramItemViewHolder.ExpoProgramItemListener listener,
                                  boolean isCompanyMode, boolean isFavoritesOnly) {
        mContext = context;
        mAuxManager = AuxManager.getInstance(context);
        mListener = listener;
        mIsCompanyMode = isCompanyMode;
        mDateFormat = new SimpleDateFormat(context.getString(R.string.date_format), Locale.getDefault());
        // Programme times are Moscow wall-clock times, shown as such wherever the phone is.
        mDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        // Both formats must share the zone, or start and end would be shown in different times.
        mTimeFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        // In favourites mode an item is kept only if it is a favourite for its own exposition.
        for (ExpoProgramItem item : programItems) {
            if (!isFavoritesOnly || item.isFavorite(item.getExpositionId())) {
                mFilteredProgramItems.add(item);
            }
        }
    }

    /**
     * Returns the adapter's own list, so callers see the same items that positions refer to.
     */
    public List<ExpoProgramItem> getFilteredProgramItems() {
        return mFilteredProgramItems;
    }

    @NonNull
    @Override
    public ExpoProgramItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ExpoProgramItemViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.cell_expo_program_item, parent, false), mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ExpoProgramItemViewHolder holder, int position) {
        ExpoProgramItem item = mFilteredProgramItems.get(position);
        holder.mTimeTextView.setText(mDateFormat.format(new Date(item.getDateStart()))
                + " – " + mTimeFormat.format(new Date(item.getDateEnd())));
        // Names may carry HTML markup, which fromHtml turns into styled text.
        holder.mNameTextView.setText(Html.fromHtml(item.getNameLocalized(mAuxManager)));

        String place = item.getHallNameLocalized(mAuxManager);
        if (!mIsCompanyMode && item.getCompany() != null) {
            String company = item.getCompany().getNameLocalized(mAuxManager);
            // The place is the hall, then ", " and the company; with no hall it is the company
            // alone.
            place = TextUtils.isEmpty(place) ? company : place + ", " + company;
        }
        holder.mPlaceTextView.setText(Html.fromHtml(place));
        // An empty place hides the line instead of leaving a blank row.
        holder.mPlaceTextView.setVisibility(TextUtils.isEmpty(place) ? View.GONE : View.VISIBLE);
        // setChecked does not reach the listener, because the row reports only clicks on the box.
        holder.mFavoriteCheckBox.setChecked(item.isFavorite(item.getExpositionId()));
        // The broadcast button shows only for a broadcast id above 0.
        holder.mBroadcastButton.setVisibility(item.getBroadcastId() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mFilteredProgramItems.size();
    }
}
