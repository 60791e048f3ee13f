/*
 * Feeds a list of Exposition objects to a spinner and shows each one's short name in both the
 * closed view and the dropdown rows. Both views reuse a recycled view when given one and look up
 * the same text view id, though they inflate different layouts. Row ids are exposition ids and are
 * declared stable. Observers are not kept, so the adapter never tells the spinner that the list
 * changed.
 */
package com.evtania.expo;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.evtania.expo.providers.Exposition;

import java.util.ArrayList;

class ExpositionSpinnerAdapter implements SpinnerAdapter {
    final ArrayList expositions;
    final MainActivity activity;

    ExpositionSpinnerAdapter(MainActivity activity, ArrayList expositions) {
        this.activity = activity;
        this.expositions = expositions;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // A non-null convertView is reused as is. Inflating with attachToRoot false leaves
        // attaching the row to the spinner.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(R.layout.title_spinner_dropdown, parent, false);
        }
        TextView titleTextView = view.findViewById(R.id.email_text_view);
        titleTextView.setText(((Exposition) expositions.get(position)).getShortName());
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return expositions.size();
    }

    @Override
    public Object getItem(int position) {
        return expositions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // An out-of-range position returns the position itself instead of throwing: position 5
        // with 3 items gives 5, and -1 gives -1.
        if (position < 0 || !(expositions.size() > position))
            return position;

        return ((Exposition) expositions.get(position)).getId();
    }

    @Override
    public boolean hasStableIds() {
        // This holds because ids come from getId rather than from the row position.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(R.layout.exposition_title_spinner_item, parent, false);
        }
        TextView titleTextView = view.findViewById(R.id.email_text_view);
        titleTextView.setText(((Exposition) expositions.get(position)).getShortName());
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return expositions.isEmpty();
    }
}
