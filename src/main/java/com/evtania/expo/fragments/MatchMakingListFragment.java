/*
 * Loads a staff member's appointments and work time from the backend on a worker thread, then
 * fills a four-column grid of slots for the selected exposition day. onCreateView builds one tab
 * per exposition day and starts the first load; a tab change only swaps the day that the shared
 * adapter shows. Taps lead to a booking dialog or a status dialog, whose server calls go through
 * runOnServer and trigger a full reload on success. Every result comes back to the UI through
 * runOnView, which drops it once the fragment is no longer added.
 */
package com.evtania.expo.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.evtania.expo.R;
import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;
import com.evtania.expo.communicator.RawApiAnswer;
import com.evtania.expo.communicator.RawAppointments;
import com.evtania.expo.providers.Appointment;
import com.evtania.expo.providers.ExpoProgramItem;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.providers.ExpositionProvider;
import com.evtania.expo.providers.WorkTime;
import com.evtania.expo.system.SystemUtils;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The time slots of a company's staff member on one day of the exposition, for booking a meeting
 * with him: free, taken, and the user's own. A free (or taken) slot is booked on the server, which
 * refuses a taken one; a tap on an appointment of the user's offers to change its status.
 */
public class MatchMakingListFragment extends Fragment implements MatchMakingListItemViewHolder.Listener {

    /**
     * Argument keys; newInstance stores the values under these keys so that a fragment re-created
     * by the system reads the same values back in onCreateView.
     */
    private static final String EXPOSITION_ID = "expositionId";
    private static final String VISITOR_ID = "visitorId";
    private static final String STAFF_ID = "staffId";
    private static final String STAFF_NAME = "staffName";
    private static final String MY_MEETINGS_MODE = "isMyMeetingsMode";
    /**
     * Length of a booked meeting; the slots of the booking grid are this far apart.
     */
    private static final int SLOT_MINUTES = 20;

    private Exposition mExposition;
    private long mVisitorId;
    private long mStaffId;
    private final ArrayList<Date> mDays = new ArrayList<>();
    private Date mSelectedDate;
    /**
     * Appointments by day (local midnight, matching the entries of mDays), then by slot title such
     * as "09:40". It starts empty, so showDay before the first load gets null for the day.
     */
    private HashMap<Date, HashMap<String, Appointment>> mAppointments = new HashMap<>();
    /**
     * Stays null until the first successful load; it is handed to the adapter only when the
     * adapter is first made.
     */
    private HashMap<Date, WorkTime> mStaffWorkTime;
    private MatchMakingListItemAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView mInfoTextView;

    public static MatchMakingListFragment newInstance(Long expositionId, long visitorId, long staffId, String staffName,
                                                      boolean isMyMeetingsMode) {
        MatchMakingListFragment fragment = new MatchMakingListFragment();
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID, expositionId);
        args.putLong(VISITOR_ID, visitorId);
        args.putLong(STAFF_ID, staffId);
        args.putString(STAFF_NAME, staffName);
        args.putBoolean(MY_MEETINGS_MODE, isMyMeetingsMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_matchmaking_list, container, false);
        // requireArguments throws if the fragment was made without newInstance.
        Bundle args = requireArguments();
        mVisitorId = args.getLong(VISITOR_ID);
        mStaffId = args.getLong(STAFF_ID);
        ((TextView) view.findViewById(R.id.staffNameTextView)).setText(args.getString(STAFF_NAME));
        mInfoTextView = view.findViewById(R.id.matchmakingInfoTextView);
        mRecyclerView = view.findViewById(R.id.timeSlotsRecyclerView);
        // Four time slots per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        DatabaseManager databaseManager = DatabaseManager.getInstance(requireContext(), UserProfile.getInstance().getUserGuid());
        mExposition = new ExpositionProvider(databaseManager.getDb(), AuxManager.getInstance(getContext()).getDesiredLanguage())
                .select(args.getLong(EXPOSITION_ID));
        TabLayout daysTabLayout = view.findViewById(R.id.daysTabLayout);
        mDays.clear();
        if (mExposition != null) {
            // Every day of the exposition, at local midnight as the appointments are grouped.
            Calendar day = startOfDay(mExposition.getStartDate());
            Date today = startOfDay(new Date()).getTime();
            while (!day.getTime().after(mExposition.getFinishDate())) {
                mDays.add(day.getTime());
                TabLayout.Tab tab = daysTabLayout.newTab().setText(SystemUtils.dateLongToString(day.getTimeInMillis(), "dd.MM"));
                // A tab is selected only if it is today, so when the exposition does not include
                // today no tab is selected.
                daysTabLayout.addTab(tab, day.getTime().equals(today));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        if (mDays.isEmpty()) {
            showInfo(getString(R.string.matchmaking_no_days));
            return view;
        }
        // getSelectedTabPosition gives -1 when no tab is selected, so Math.max falls back to the
        // first day.
        mSelectedDate = mDays.get(Math.max(0, daysTabLayout.getSelectedTabPosition()));
        // The listener is added after the tabs, so the selection made while adding them does not
        // call showDay before any data has arrived.
        daysTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mSelectedDate = mDays.get(tab.getPosition());
                showDay();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        loadAppointments();
        return view;
    }

    /**
     * Clears the time fields in the device's time zone, so dates from the same local day compare
     * equal as map keys.
     */
    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private void showInfo(String text) {
        // An empty or null text hides the info line, so a successful load clears any earlier
        // error.
        mInfoTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        mInfoTextView.setText(text);
    }

    private BackendCommunicator createCommunicator() {
        BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
        communicator.initialize(requireContext());
        return communicator;
    }

    /**
     * Fetches the staff member's appointments and work time, then shows the selected day.
     */
    private void loadAppointments() {
        final BackendCommunicator communicator = createCommunicator();
        // Read on the UI thread before the worker starts.
        final long expositionId = mExposition.getId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                RawAppointments answer = null;
                try {
                    answer = communicator.getAppointmentsUser(expositionId, mStaffId);
                    // A reply whose RES is not OK_RESULT counts as a failure, and its MESSAGE
                    // becomes the text shown.
                    if (!BackendCommunicator.OK_RESULT.equals(answer.RES)) {
                        error = answer.MESSAGE;
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                }
                final String errorText = error;
                // Data is passed on only when there was no error, so a failed reload keeps the
                // previous grid and shows the error above it.
                final RawAppointments appointments = error == null ? answer : null;
                runOnView(new Runnable() {
                    @Override
                    public void run() {
                        showInfo(errorText);
                        if (appointments != null) {
                            // Both maps are replaced as a whole rather than merged, so slots freed
                            // on the server disappear.
                            mAppointments = appointments.toAppointmentsHashMap();
                            mStaffWorkTime = appointments.toWorkTimeHashMap();
                            showDay();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Posting to the RecyclerView moves the work onto the UI thread. The isAdded check drops
     * results that arrive after the fragment is detached, where getContext would be null and
     * requireContext would throw.
     */
    private void runOnView(final Runnable runnable) {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * The first call makes the adapter; later calls only pass it the new day and that day's
     * appointments, which may be null for a day with none.
     */
    private void showDay() {
        HashMap<String, Appointment> appointments = mAppointments.get(mSelectedDate);
        if (mAdapter == null) {
            mAdapter = new MatchMakingListItemAdapter(getContext(), mSelectedDate, mExposition, null, mStaffWorkTime,
                    new ArrayList<ExpoProgramItem>(), appointments, null, mVisitorId,
                    requireArguments().getBoolean(MY_MEETINGS_MODE), false, this);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setSelectedDate(mSelectedDate, appointments, null);
        }
    }

    @Override
    public void onClick(int position) {
        // A negative position, for example from a holder no longer bound, or a tap before the
        // first load is ignored.
        if (position < 0 || mAdapter == null) {
            return;
        }
        MatchMakingListItemAdapter.TimeSlot timeSlot = mAdapter.getTimeSlots().get(position);
        // Dividers and exposition program items are not bookable.
        if (timeSlot.isDivider || timeSlot.expoProgramItem != null) {
            return;
        }
        // Appointments are looked up by slot title. A slot with no appointment, or one the user
        // cannot read, goes to booking, and the server then decides whether it is free.
        Appointment appointment = mAdapter.getAppointments() == null ? null : mAdapter.getAppointments().get(timeSlot.title);
        if (appointment != null && appointment.isReadableByUser(mVisitorId)) {
            showStatusDialog(appointment, timeSlot.title);
        } else {
            showBookingDialog(timeSlot.title);
        }
    }

    /**
     * Asks for the meeting's topic and books the slot.
     */
    private void showBookingDialog(final String time) {
        final EditText messageEditText = new EditText(requireContext());
        messageEditText.setHint(R.string.hint_message);
        new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.matchmaking_book_title, requireArguments().getString(STAFF_NAME),
                        SystemUtils.dateLongToString(mSelectedDate.getTime(), "dd.MM") + " " + time))
                .setView(messageEditText)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.matchmaking, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        book(time, messageEditText.getText().toString().trim());
                    }
                })
                .show();
    }

    private void book(String time, final String message) {
        String day = SystemUtils.dateLongToString(mSelectedDate.getTime(), "yyyy-MM-dd");
        // The server receives local date-times as "yyyy-MM-dd HH:mm:ss".
        final String dtStart = day + " " + time + ":00";
        String[] hourMinute = time.split(":");
        // The end is the slot start plus SLOT_MINUTES, carried into hours: "09:40" gives
        // 9*60+40+20 = 600 minutes, so dtEnd ends in "10:00:00".
        int endMinutes = Integer.parseInt(hourMinute[0]) * 60 + Integer.parseInt(hourMinute[1]) + SLOT_MINUTES;
        final String dtEnd = day + String.format(Locale.US, " %02d:%02d:00", endMinutes / 60, endMinutes % 60);
        runOnServer(new ServerCall() {
            @Override
            public RawApiAnswer call(BackendCommunicator communicator) {
                return communicator.addAppointmentUser(mExposition.getId(), mStaffId, dtStart, dtEnd, 0, 0, message);
            }
        }, getString(R.string.matchmaking_booked));
    }

    /**
     * The user's side of the appointment may cancel it; the staff member's side may confirm or
     * decline it.
     */
    private void showStatusDialog(final Appointment appointment, String time) {
        final boolean isCreatedByUser = appointment.isCreatedByUser(mVisitorId);
        // The creator gets a single item, Cancel. The staff member's side gets Confirm at index 0
        // and Reject at index 1, which the click handler maps back by index.
        String[] items = isCreatedByUser ? new String[]{getString(R.string.matchmaking_cancel)}
                : new String[]{getString(R.string.matchmaking_confirm), getString(R.string.matchmaking_reject)};
        new AlertDialog.Builder(requireContext())
                .setTitle(time)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final int status = isCreatedByUser ? Appointment.STATUS_CANCELED
                                : which == 0 ? Appointment.STATUS_CONFIRMED : Appointment.STATUS_REJECTED;
                        runOnServer(new ServerCall() {
                            @Override
                            public RawApiAnswer call(BackendCommunicator communicator) {
                                return communicator.setAppointmentStatus(mExposition.getId(), appointment.getId(), status);
                            }
                        }, null);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * One backend request that runOnServer runs off the UI thread with a new communicator.
     */
    private interface ServerCall {
        RawApiAnswer call(BackendCommunicator communicator);
    }

    /**
     * Runs the call in the background; on success shows doneText (if any) and reloads the slots,
     * else shows the server's message.
     */
    private void runOnServer(final ServerCall serverCall, final String doneText) {
        final BackendCommunicator communicator = createCommunicator();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text;
                boolean isDone = false;
                try {
                    RawApiAnswer answer = serverCall.call(communicator);
                    isDone = BackendCommunicator.OK_RESULT.equals(answer.RES);
                    // On success the text is doneText, which may be null. A null exception message
                    // also leaves the text empty, and then no toast is shown.
                    text = isDone ? doneText : answer.MESSAGE;
                } catch (Exception e) {
                    text = e.getMessage();
                }
                final String toastText = text;
                final boolean reload = isDone;
                runOnView(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(toastText)) {
                            Toast.makeText(getContext(), toastText, Toast.LENGTH_LONG).show();
                        }
                        // Only a confirmed change reloads, so a failed booking leaves the grid as
                        // it was.
                        if (reload) {
                            loadAppointments();
                        }
                    }
                });
            }
        }).start();
    }
}
