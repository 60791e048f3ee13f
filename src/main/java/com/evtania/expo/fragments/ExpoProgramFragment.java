/*
 * Shows an exposition's programme as a list, either every item or only the favourites, and lets
 * the user open an item, open its broadcast or mark it as a favourite. Each reload reads the items
 * from the user's database and builds a new ExpoProgramItemAdapter, so list positions always refer
 * to the latest filtered list. Marking a favourite updates the item in memory, stores or deletes
 * its favourite row, sets or cancels its reminder through setupAlarms, and asks ServiceExpodatApi
 * to upload new data. The static setupAlarms builds the DailyReceiver broadcast for an item and
 * schedules it with AlarmManager at the item's start.
 */
package com.evtania.expo.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.LocalizedActivity;
import com.evtania.expo.R;
import com.evtania.expo.StreamingActivity;
import com.evtania.expo.VacancyDetailsActivity;
import com.evtania.expo.broadcastReceivers.DailyReceiver;
import com.evtania.expo.providers.ExpoProgramItem;
import com.evtania.expo.providers.ExpoProgramItemProvider;
import com.evtania.expo.providers.FavProgr;
import com.evtania.expo.providers.FavProgramProvider;
import com.evtania.expo.service.ServiceExpodatApi;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The programme of an exposition, all items or only the favourites. A favourite is stored, sent
 * by UPLOAD_DATA and gets a reminder at its start (setupAlarms). Opened with a programme item
 * id, the list shows that item's details at once.
 */
public class ExpoProgramFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String EXPOSITION_ID_KEY = "exposition_id";
    private static final String EXPO_PROGRAM_ID_KEY = "expo_program_id";

    /**
     * The hosting activity, cast in onCreateView; it gives the user GUID for the database and the
     * demo-mode flag that blocks clicks and favourites.
     */
    private ExpositionFragment.MainFragmentInterface mHost;
    private long mExpositionId;
    private ExpoProgramItemProvider mExpoProgramItemProvider;
    private FavProgramProvider mFavProgramProvider;
    /**
     * Replaced by every loadList, so the listener always looks up positions in the current
     * adapter's filtered list.
     */
    private ExpoProgramItemAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private CheckBox mFavoritesOnlyCheckBox;
    private View mEmptyView;

    /**
     * Reloads the list when a details screen reports a change.
     */
    private final ActivityResultLauncher<Intent> mDetailsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK reloads; a cancelled details screen leaves the list as it is.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        loadList();
                    }
                }
            });

    /**
     * An expoProgramId above 0 opens that item's details on first creation; 0 or a negative id
     * opens nothing.
     */
    public static ExpoProgramFragment newInstance(long expositionId, long expoProgramId) {
        ExpoProgramFragment fragment = new ExpoProgramFragment();
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_KEY, expositionId);
        args.putLong(EXPO_PROGRAM_ID_KEY, expoProgramId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expo_program, container, false);
        // The activity must implement MainFragmentInterface, or this cast throws
        // ClassCastException.
        mHost = (ExpositionFragment.MainFragmentInterface) requireActivity();
        mExpositionId = requireArguments().getLong(EXPOSITION_ID_KEY);
        // Each user GUID has its own database, so both providers read that user's data in the
        // chosen language.
        DatabaseManager databaseManager = DatabaseManager.getInstance(requireContext(), mHost.getUserGUID());
        String lang = AuxManager.getInstance(requireContext()).getDesiredLanguage();
        mExpoProgramItemProvider = new ExpoProgramItemProvider(databaseManager.getDb(), lang);
        mFavProgramProvider = new FavProgramProvider(databaseManager.getDb(), lang);

        mRecyclerView = view.findViewById(R.id.programRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        mEmptyView = view.findViewById(R.id.programEmptyTextView);
        mFavoritesOnlyCheckBox = view.findViewById(R.id.favoritesOnlyCheckBox);
        // Toggling the box rebuilds the whole adapter with the new favourites filter rather than
        // filtering in place.
        mFavoritesOnlyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                loadList();
            }
        });
        // Must run before the lookup below, which reads mAdapter.
        loadList();

        // The check on savedInstanceState keeps details from reopening after a configuration
        // change. The id is searched in the filtered list, so an item hidden by the favourites
        // filter is not found and nothing opens.
        long expoProgramId = requireArguments().getLong(EXPO_PROGRAM_ID_KEY, -1);
        if (savedInstanceState == null && expoProgramId > 0) {
            List<ExpoProgramItem> items = mAdapter.getFilteredProgramItems();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getId() == expoProgramId) {
                    mRecyclerView.scrollToPosition(i);
                    openDetails(items.get(i));
                }
            }
        }
        return view;
    }

    /**
     * Reads all items of the exposition and hands them to a new adapter, which keeps only
     * favourites when the box is checked. The empty view shows when the filtered list has no rows.
     */
    private void loadList() {
        ArrayList<ExpoProgramItem> items = mExpoProgramItemProvider.selectByExpositionId(mExpositionId);
        mAdapter = new ExpoProgramItemAdapter(requireContext(), items, mListener, false, mFavoritesOnlyCheckBox.isChecked());
        mRecyclerView.setAdapter(mAdapter);
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The details screen gets the item and exposition ids; its result comes back through
     * mDetailsLauncher.
     */
    private void openDetails(ExpoProgramItem item) {
        Intent intent = new Intent(requireContext(), VacancyDetailsActivity.class);
        intent.putExtra("expo_program_item_id", item.getId());
        intent.putExtra("exposition_id", mExpositionId);
        mDetailsLauncher.launch(intent);
    }

    /**
     * Positions passed in are adapter positions of the current mAdapter's filtered list.
     */
    private final ExpoProgramItemViewHolder.ExpoProgramItemListener mListener = new ExpoProgramItemViewHolder.ExpoProgramItemListener() {
        @Override
        public void onReloadResult(boolean isSuccess) {
        }

        @Override
        public void onClick(int position) {
            // In demo mode the alert replaces the details screen.
            if (mHost.isDemoMode()) {
                ((LocalizedActivity) requireActivity()).showNotAuthorizedAlert();
                return;
            }
            openDetails(mAdapter.getFilteredProgramItems().get(position));
        }

        @Override
        public void onCheckedChange(final int position, boolean isChecked) {
            if (mHost.isDemoMode()) {
                ((LocalizedActivity) requireActivity()).showNotAuthorizedAlert();
                // The tap has already toggled the box on screen; rebinding the row restores it
                // from the item's stored state.
                mAdapter.notifyItemChanged(position);
                return;
            }
            ExpoProgramItem item = mAdapter.getFilteredProgramItems().get(position);
            // Updating the item itself lets the row keep the new state without a reload.
            item.setFavorite(mExpositionId, isChecked);
            if (isChecked) {
                mFavProgramProvider.replace(new FavProgr(mExpositionId, item.getId()));
            } else {
                mFavProgramProvider.deleteByExpoProgramId(mExpositionId, item.getId());
            }
            // showMessage is true here, so setting a reminder shows a toast with its time.
            setupAlarms(requireContext(), mExpoProgramItemProvider, item, isChecked, true);
            // Starting a service can throw when the app is not allowed to start one, for example
            // from the background on newer Android versions; the failure is printed and the
            // favourite stays stored locally.
            try {
                requireContext().startService(new Intent(requireContext(), ServiceExpodatApi.class)
                        .putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // In favourites-only mode an unchecked item must drop out of the list, so the list is
            // rebuilt; otherwise only the row's box changed.
            if (mFavoritesOnlyCheckBox.isChecked()) {
                loadList();
            }
        }

        @Override
        public void onBroadcastClicked(int position) {
            Intent intent = new Intent(requireContext(), StreamingActivity.class);
            intent.putExtra(StreamingActivity.BROADCAST_ID_BUNDLE_KEY,
                    mAdapter.getFilteredProgramItems().get(position).getBroadcastId());
            startActivity(intent);
        }
    };

    /**
     * Sets the reminder of a favourite item, or cancels it when the item is no longer a
     * favourite. The reminder fires DailyReceiver at the item's start, which posts the
     * notification; an item that has already started gets none. With showMessage, a toast tells
     * the time of the reminder that was set.
     */
    public static void setupAlarms(Context context, ExpoProgramItemProvider expoProgramItemProvider,
                                   ExpoProgramItem item, boolean isFavorite, boolean showMessage) {
        // Needs only a Context, so it can run outside the fragment.
        AuxManager auxManager = AuxManager.getInstance(context);
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format), Locale.getDefault());
        // Same Moscow wall-clock formatting as the list rows, so toast and notification match the
        // list.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        String when = dateFormat.format(new Date(item.getDateStart()));
        String hall = item.getHallNameLocalized(auxManager);

        Intent intent = new Intent(context, DailyReceiver.class);
        intent.putExtra("expositionId", item.getExpositionId());
        intent.putExtra("expoProgramId", item.getId());
        intent.putExtra("notificationTitle", item.getNameLocalized(auxManager));
        // With a hall, the description is the date followed by ", " and the hall name; without one
        // it is the date alone.
        intent.putExtra("notificationDesc", TextUtils.isEmpty(hall) ? when : when + ", " + hall);
        intent.putExtra("notificationWhen", item.getDateStart());
        // One alarm per item: the item's id is the request code.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The broadcast with this request code and the same DailyReceiver intent is the same
        // PendingIntent each time, so cancel below removes an earlier reminder and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) item.getId(), intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // An item starting at or before the current millisecond counts as started, so its reminder
        // is cancelled rather than set.
        if (!isFavorite || item.getDateStart() <= System.currentTimeMillis()) {
            alarmManager.cancel(pendingIntent);
            return;
        }
        // RTC_WAKEUP fires at the wall-clock time in milliseconds and wakes the device; on newer
        // Android versions set is inexact, so delivery may be a little late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, item.getDateStart(), pendingIntent);
        if (showMessage) {
            // The toast shows the same formatted start time as the notification.
            Toast.makeText(context, context.getString(R.string.program_reminder_set, when), Toast.LENGTH_SHORT).show();
        }
    }
}
