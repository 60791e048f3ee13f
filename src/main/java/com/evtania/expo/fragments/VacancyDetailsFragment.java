/*
 * The shown item and every favourite change go through one ExpoTourDialogInterface, which
 * newInstance keeps in a field. onCreateView reads the item from it and fills each text line.
 * Empty lines are hidden by setText. A tap on the checkbox then runs four steps in order: store
 * the flag, set the reminder alarms, start the upload service and refresh the host's list.
 */
package com.evtania.expo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evtania.expo.R;
import com.evtania.expo.dialogs.ExpoTourDialog;
import com.evtania.expo.providers.ExpoProgramItem;
import com.evtania.expo.providers.ExpoProgramItemProvider;
import com.evtania.expo.service.ServiceExpodatApi;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The details of a programme item or vacancy: name, time, place, company and text, with the
 * favourite box. A change of the box is stored through the host, gets its reminder, is sent by
 * UPLOAD_DATA and is reported to the host.
 */
public class VacancyDetailsFragment extends Fragment {

    /**
     * This is the only source of the item and the only place favourite changes go. It is set only
     * by newInstance, so it is null after the system recreates the fragment.
     */
    private ExpoTourDialog.ExpoTourDialogInterface mExpoTourDialogInterface;

    public static VacancyDetailsFragment newInstance(ExpoTourDialog.ExpoTourDialogInterface expoTourDialogInterface) {
        VacancyDetailsFragment fragment = new VacancyDetailsFragment();
        fragment.mExpoTourDialogInterface = expoTourDialogInterface;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vacancy_details, container, false);
        // A fragment restored by the system has no host interface; its activity replaces it.
        if (mExpoTourDialogInterface == null) {
            return view;
        }
        // The interface is expected to return a non-null item; its fields are used without a
        // check.
        final ExpoProgramItem item = mExpoTourDialogInterface.getExpoProgramItem();
        AuxManager auxManager = AuxManager.getInstance(requireContext());

        ((TextView) view.findViewById(R.id.vacancyNameTextView)).setText(Html.fromHtml(item.getNameLocalized(auxManager)));
        // Both formats are fixed to the Moscow time zone, so the times read the same on any
        // device. The line shows the start date in the resource's pattern, a dash, and the end
        // time. An item ending at 12:30 Moscow time always ends in "– 12:30".
        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        timeFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        ((TextView) view.findViewById(R.id.vacancyTimeTextView)).setText(dateFormat.format(new Date(item.getDateStart()))
                + " – " + timeFormat.format(new Date(item.getDateEnd())));
        // An empty hall hides its line, through setText.
        setText(view, R.id.vacancyPlaceTextView, item.getHallNameLocalized(auxManager));
        // An item with no company passes null, which hides the company line.
        setText(view, R.id.vacancyCompanyTextView,
                item.getCompany() == null ? null : item.getCompany().getNameLocalized(auxManager));
        String description = item.getDescriptionLocalized(auxManager);
        // Plain newlines would fall together as whitespace when the text is rendered as HTML, so
        // they become <br/> tags.
        setText(view, R.id.vacancyDescriptionTextView, description == null ? null : description.replace("\n", "<br/>"));

        final CheckBox favoriteCheckBox = view.findViewById(R.id.vacancyFavoriteCheckBox);
        // The box starts from the item's favourite state for its own exposition.
        favoriteCheckBox.setChecked(item.isFavorite(item.getExpositionId()));
        favoriteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click has already toggled the box, so isChecked is the new state.
                boolean isChecked = favoriteCheckBox.isChecked();
                // The flag is stored first; the alarms, the upload and the list refresh come after
                // it.
                mExpoTourDialogInterface.setFavorite(isChecked);
                DatabaseManager databaseManager = DatabaseManager.getInstance(requireContext(),
                        UserProfile.getInstance().getUserGuid());
                // The alarms for this item follow the new state in isChecked.
                ExpoProgramFragment.setupAlarms(requireContext(),
                        new ExpoProgramItemProvider(databaseManager.getDb(), AuxManager.getInstance(requireContext()).getDesiredLanguage()),
                        item, isChecked, true);
                // A failure to start the upload service is caught and only logged, so the list
                // below is still refreshed.
                try {
                    requireContext().startService(new Intent(requireContext(), ServiceExpodatApi.class)
                            .putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The host redraws its list, so its favourite marks match the box.
                mExpoTourDialogInterface.updateRecyclerView();
            }
        });
        return view;
    }

    /**
     * A null or empty text gives an empty, hidden view; any other text is rendered as HTML and
     * made visible.
     */
    private static void setText(View view, int id, String html) {
        TextView textView = view.findViewById(id);
        textView.setText(TextUtils.isEmpty(html) ? "" : Html.fromHtml(html));
        textView.setVisibility(TextUtils.isEmpty(html) ? View.GONE : View.VISIBLE);
    }
}
