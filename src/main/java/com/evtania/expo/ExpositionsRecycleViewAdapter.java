/*
 * Feeds a RecyclerView with expositions from two lists: the full list passed in by the caller, and
 * a filtered copy that every position indexes into. setSearchString rebuilds the filtered copy by
 * matching each exposition's search string against the lowercased query, and reloadExpositions
 * swaps the full list and reapplies the last query. Binding loads the logo with Glide. Outside
 * AppContract.isEvtaniaMode() and isRnMot(), it also fills in the name, the HTML description and a
 * formatted date range. Row clicks go to the CallbackListener.
 */
package com.evtania.expo;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evtania.expo.contracts.AppContract;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.utils.AuxManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ExpositionsRecycleViewAdapter extends RecyclerView.Adapter<ExpositionViewHolder> {
    private static final boolean SHOW_DEBUG_INFO = false;
    private static final String TAG = "recyclerViewAdapter";

    private static final int ACTIVE_EXPOSITION = 1;
    private static final int INACTIVE_EXPOSITION = 2;

    private Context mContext;

    /**
     * Kept by reference to the caller's list, not copied. Each query change filters it again.
     */
    private ArrayList<Exposition> mAllExpositions;
    /**
     * Holds what positions refer to; setSearchString clears and refills it.
     */
    private ArrayList<Exposition> mFilteredExpositions = new ArrayList<>();
    private String mSearchString;

    private AuxManager mAuxManager;
    private String mDesiredLanguage;
    private SimpleDateFormat mSimpleDateFormatMonth;
    private SimpleDateFormat mSimpleDateFormatYear;
    private SimpleDateFormat mSimpleDateFormatDay;
    /**
     * Year at adapter creation. A start date in any other year gets its year appended to the range
     * text.
     */
    private String mCurrentYear = null;
    private CallbackListener mCallbackListener;

    public interface CallbackListener {
        void onClick(Exposition exposition);
    }

    public ExpositionsRecycleViewAdapter(Context context, ArrayList<Exposition> expositions, CallbackListener listener) {
        mContext = context;

        mAllExpositions = expositions;
        mFilteredExpositions.addAll(mAllExpositions);

        mAuxManager = AuxManager.getInstance(context);

        mDesiredLanguage = AuxManager.getInstance(context).getDesiredLanguage();
        // The formatters use the device's default locale, so month names follow that locale rather
        // than mDesiredLanguage.
        mSimpleDateFormatMonth = new SimpleDateFormat("MMMM", Locale.getDefault());
        mSimpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
        mSimpleDateFormatDay = new SimpleDateFormat("dd", Locale.getDefault());
        mCurrentYear = mSimpleDateFormatYear.format(new Date());

        mCallbackListener = listener;
    }

    /**
     * A null or empty query copies the whole list. Otherwise, an exposition matches when its
     * search string contains the lowercased query; for example, the query Expo matches a search
     * string containing expo.
     */
    public void setSearchString(String searchString) {
        mSearchString = searchString;

        mFilteredExpositions.clear();

        if (!TextUtils.isEmpty(mSearchString)) {
            for (Exposition exposition : mAllExpositions) {
                if (exposition.getSearchString().contains(mSearchString.toLowerCase())) {
                    mFilteredExpositions.add(exposition);
                }
            }
        } else {
            mFilteredExpositions.addAll(mAllExpositions);
        }

        this.notifyDataSetChanged();
    }

    /**
     * Reapplies the last query to the new list, so the filter survives a reload or a tab switch.
     */
    public void reloadExpositions(ArrayList<Exposition> expositions) {
        mAllExpositions = expositions;
        setSearchString(mSearchString);
        this.notifyDataSetChanged();
    }

    @Override
    public ExpositionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Both of these modes share the evtania cell layout; every other mode uses
        // cell_exposition.
        if (AppContract.isEvtaniaMode() || AppContract.isRnMot()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_exposition_evtania, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_exposition, parent, false);
        }
        return new ExpositionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExpositionViewHolder holder, final int position) {
        final Exposition exposition = mFilteredExpositions.get(position);
        // Glide loads the localized image URL with full disk caching and shows no_image until the
        // image arrives.
        Glide.with(mContext).
                load(exposition.getImageUrlLocalized(mAuxManager)).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                placeholder(R.drawable.no_image).
                fitCenter().
                into(holder.logoImageView);

                // In these two modes only the logo and the click listener are bound; no text is
                // set.
                if (AppContract.isEvtaniaMode() || AppContract.isRnMot()) {

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCallbackListener.onClick(exposition);
                        }
                    });
                } else {
                    long dateStart = exposition.getDateStart();
                    long dateFinish = exposition.getDateFinish();
                    // Dates are epoch millis, and zero or less means unset; an unset one takes the
                    // other's value. One month of one year renders as "dd — dd MMMM"; otherwise as
                    // "dd MMMM — dd MMMM".
                    if (dateStart > 0 || dateFinish > 0) {
                        if (dateStart <= 0) dateStart = dateFinish;
                        if (dateFinish <= 0) dateFinish = dateStart;
                        String dateStartDayTest = mSimpleDateFormatDay.format(dateStart);
                        String dateStartMonthTest = mSimpleDateFormatMonth.format(dateStart);
                        String dateFinishDayTest = mSimpleDateFormatDay.format(dateFinish);
                        String dateFinishMonthTest = mSimpleDateFormatMonth.format(dateFinish);
                        // Same month and same year: start day 03 and finish day 07 give "03 — 07"
                        // followed by the month. When either differs, both days get their own
                        // month names.
                        if (!TextUtils.isEmpty(dateStartMonthTest) && dateStartMonthTest.equalsIgnoreCase(dateFinishMonthTest)
                                && mSimpleDateFormatYear.format(dateStart).equals(mSimpleDateFormatYear.format(dateFinish))) {
                            holder.durationTextView.setText(String.format(Locale.US, "%s — %s %s", dateStartDayTest, dateFinishDayTest, dateStartMonthTest));
                        } else {
                            holder.durationTextView.setText(String.format(Locale.US, "%s %s — %s %s", dateStartDayTest, dateStartMonthTest, dateFinishDayTest, dateFinishMonthTest));
                        }
                        // Only the start date's year is compared with mCurrentYear, so a range
                        // ending in a later year shows the start year alone when that differs from
                        // the current year.
                        String dateStartYearTest = mSimpleDateFormatYear.format(dateStart);
                        if (!dateStartYearTest.equalsIgnoreCase(mCurrentYear)) {
                            holder.durationTextView.setText(String.format(Locale.US, "%s %s", holder.durationTextView.getText(), dateStartYearTest));
                        }
                    } else {
                        holder.durationTextView.setText("");
                    }

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCallbackListener.onClick(exposition);
                        }
                    });
                    // Every view's visibility is set on each bind because holders are recycled;
                    // the request-access and ended labels always stay hidden here.
                    holder.requestAccessTextView.setVisibility(View.GONE);
                    holder.endedTextView.setVisibility(View.GONE);
                    holder.durationTextView.setVisibility(View.VISIBLE);
                    holder.nameTextView.setVisibility(View.VISIBLE);
                    holder.descriptionTextView.setVisibility(View.VISIBLE);

                    holder.nameTextView.setText(exposition.getNameLocalized(mAuxManager));
                    // The localized description is parsed as HTML before display.
                    holder.descriptionTextView.setText(Html.fromHtml(exposition.getLocalizedDescription(mAuxManager)));
                }
    }

    @Override
    public int getItemViewType(int position) {
        Exposition exposition = mFilteredExpositions.get(position);
        return ACTIVE_EXPOSITION;
    }

    @Override
    public int getItemCount() {
        return mFilteredExpositions.size();
    }

}
