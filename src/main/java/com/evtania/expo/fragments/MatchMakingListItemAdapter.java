/*
 * Builds the day schedule for a chosen date as TimeSlot rows in a RecyclerView, each with an
 * "HH:mm" title and optionally a program item. calculateTimeSlots fills mTimeSlots from the
 * exposition hours, the selected date, the program items and the appointment map, sorts it by
 * title and notifies the view. It runs from the constructor and again from setSelectedDate.
 * getItemViewType picks a layout per row and onCreateViewHolder inflates it. onBindViewHolder
 * colours time rows from the appointment maps, which are looked up by row title.
 */
package com.evtania.expo.fragments;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.R;
import com.evtania.expo.providers.Appointment;
import com.evtania.expo.providers.ExpoProgramItem;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.providers.WorkTime;
import com.evtania.expo.utils.AuxManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

public class MatchMakingListItemAdapter extends RecyclerView.Adapter<MatchMakingListItemViewHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; they only
     * need to be distinct.
     */
    public static final int DIVIDER = 1;
    public static final int TIMESLOT = 2;
    public static final int EXPO_PROGRAM_ITEM = 3;

    private static final String LOG_TAG = "MatchMakingListItemAdapter";

    private final Context mContext;
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private MatchMakingListItemViewHolder.Listener mListener;

    private AuxManager mAuxManager;
    private String mApiHost;
    private String mDesiredLanguage;
    private long mCurrentUserId;
    private boolean mIsMyMeetingsMode = false;
    private String mSearchString;
    private Boolean mFavoritesOnlyMode;

    private Date mSelectedDate;
    private Exposition mExposition;
    private HashMap<Date, WorkTime> mMyWorkTime;
    private HashMap<Date, WorkTime> mStaffWorkTime;
    /**
     * Position n is always mTimeSlots.get(n); calculateTimeSlots clears and refills this same list
     * object, so a reference from getTimeSlots sees each rebuild.
     */
    private ArrayList<TimeSlot> mTimeSlots = new ArrayList<>();
    /**
     * Keyed by the zero-padded "HH:mm" slot title, for example "10:20", which is the string both
     * calculateTimeSlots and onBindViewHolder look up.
     */
    private HashMap<String, Appointment> mAppointments;
    /**
     * Keyed the same way, and read only in onBindViewHolder outside my-meetings mode.
     */
    private HashMap<String, Appointment> mMyConcurrentAppointments;
    private ArrayList<ExpoProgramItem> mExpoProgramItemArrayList;

    private boolean mIsSalesRepsMode;
    private HashSet<Integer> mExpandedPositions = new HashSet<>();

    /**
     * Adapter constructor.
     */
    public MatchMakingListItemAdapter(Context context,
                               final Date selectedDate,
                               Exposition exposition,
                               HashMap<Date, WorkTime> myWorkTime,
                               HashMap<Date, WorkTime> staffWorkTime,
                               ArrayList<ExpoProgramItem> expoProgramItemArrayList,
                               HashMap<String, Appointment> appointments,
                               HashMap<String, Appointment> myConcurrentAppointments,
                               long currentUserId,
                               boolean isMyMeetingsMode,
                               boolean isSalesRepsMode,
                               MatchMakingListItemViewHolder.Listener listener) {
        // Every field is assigned before calculateTimeSlots runs at the end, since it reads them;
        // mExposition must be non-null, and so must the program item list in my-meetings mode.
        mContext = context;
        mSelectedDate = selectedDate;
        mIsSalesRepsMode = isSalesRepsMode;
        mExposition = exposition;
        mAppointments = appointments;
        mListener = listener;
        mAuxManager = AuxManager.getInstance(context);
        mApiHost = mAuxManager.getApiHost();
        mDesiredLanguage = mAuxManager.getDesiredLanguage();
        mCurrentUserId = currentUserId;
        mIsMyMeetingsMode = isMyMeetingsMode;
        mMyConcurrentAppointments = myConcurrentAppointments;
        mExpoProgramItemArrayList = expoProgramItemArrayList;

        mMyWorkTime = myWorkTime;
        mStaffWorkTime = staffWorkTime;

        calculateTimeSlots();
    }

    /**
     * Getter for selected date.
     */
    public Date getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * Setter for selected date.
     */
    public void setSelectedDate(Date selectedDate, HashMap<String, Appointment> appointments,
                         HashMap<String, Appointment> myConcurrentAppointments) {
        // The new appointment maps are swapped in before recalculating because calculateTimeSlots
        // reads mAppointments; it ends with notifyDataSetChanged, so callers need not notify.
        mSelectedDate = selectedDate;
        mAppointments = appointments;
        mMyConcurrentAppointments = myConcurrentAppointments;
        calculateTimeSlots();
    }

    /**
     * Getter for time slots.
     *
     * @return time slots
     */
    public ArrayList<TimeSlot> getTimeSlots() {
        // Returns the live list rather than a copy, so changes made through it alter what the
        // adapter shows without any notification.
        return mTimeSlots;
    }

    public HashMap<String, Appointment> getAppointments() {
        return mAppointments;
    }

    public HashMap<String, Appointment> getMyConcurrentAppointments() {
        return mMyConcurrentAppointments;
    }

    /**
     * Calculate day schedule time slots. New calculation should be executed
     * when the date is changed.
     */
    private void calculateTimeSlots() {
        // Only the time of day of the exposition start and finish is used, grafted onto the
        // selected date: a 09:00 start and 18:00 finish give a 09:00 to 18:00 window on
        // mSelectedDate, whatever days the exposition spans.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mExposition.getStartDate());
        int startHour = calendar.get(Calendar.HOUR_OF_DAY);
        int startMinute = calendar.get(Calendar.MINUTE);

        calendar.setTime(mExposition.getFinishDate());
        int endHour = calendar.get(Calendar.HOUR_OF_DAY);
        int endMinute = calendar.get(Calendar.MINUTE);

        calendar.setTime(mSelectedDate);
        calendar.set(Calendar.HOUR_OF_DAY, endHour);
        calendar.set(Calendar.MINUTE, endMinute);
        Date endTime = calendar.getTime();

        calendar = Calendar.getInstance();
        calendar.setTime(mSelectedDate);
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, startMinute);

        // Iterate schedule time from start hour to end hour.
        mTimeSlots.clear();

        // Program items are added before any other rows, so under the stable sort below an item
        // keeps its place ahead of a row with an identical title.
        if (mIsMyMeetingsMode) {
            for (ExpoProgramItem expoProgramItem : mExpoProgramItemArrayList) {
                Calendar calendarTemp = Calendar.getInstance();

                // Hours and minutes are read in the Europe/Moscow zone so the shown times do not
                // depend on the device zone; the zone is then switched back to the device default
                // to find the start day.
                calendarTemp.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                calendarTemp.setTimeInMillis(expoProgramItem.getDateEnd());
                int hourEnd = calendarTemp.get(Calendar.HOUR_OF_DAY);
                int minuteEnd = calendarTemp.get(Calendar.MINUTE);
                calendarTemp.setTimeInMillis(expoProgramItem.getDateStart());
                int hourStart = calendarTemp.get(Calendar.HOUR_OF_DAY);
                int minuteStart = calendarTemp.get(Calendar.MINUTE);
                // Zeroing hour, minute and second in the default zone gives the start day's local
                // midnight, which must equal mSelectedDate exactly for the item to be shown.
                calendarTemp.setTimeZone(TimeZone.getDefault());
                calendarTemp.set(Calendar.HOUR_OF_DAY, 0);
                calendarTemp.set(Calendar.MINUTE, 0);
                calendarTemp.set(Calendar.SECOND, 0);

                if (!calendarTemp.getTime().equals(mSelectedDate)) {
                    continue;
                }

                // A zero-length item gets one "HH:mm" title; otherwise start and end go on two
                // lines, as in "10:00\n11:30", still led by the start time so the title sort stays
                // chronological.
                if (hourStart == hourEnd && minuteStart == minuteEnd) {
                    mTimeSlots.add(new TimeSlot(String.format(Locale.US, "%02d:%02d", hourStart, minuteStart), expoProgramItem));
                } else {
                    mTimeSlots.add(new TimeSlot(String.format(Locale.US, "%02d:%02d\n%02d:%02d", hourStart, minuteStart, hourEnd, minuteEnd), expoProgramItem));
                }

            }
        }
        // The appointment scan runs only in my-meetings mode outside sales-reps mode; every other
        // combination takes the fixed slot grid below.
        if ((!mIsSalesRepsMode) && mIsMyMeetingsMode) {

            WorkTime myWorkTime = mMyWorkTime != null ? mMyWorkTime.get(mSelectedDate) : null;
            WorkTime staffWorkTime = mStaffWorkTime != null ? mStaffWorkTime.get(mSelectedDate) : null;

            // Steps through the window in 10-minute increments and adds a row only where
            // mAppointments has that title. For a 10:00 to 10:30 window it checks 10:00, 10:10 and
            // 10:20, while 10:30 is not before the end; an appointment off this grid, such as
            // 10:05, gets no row.
            while (calendar.getTime().before(endTime)) {

                TimeSlot newTimeSlot;
                String title = String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                if (mIsMyMeetingsMode) {
                    if (mAppointments != null && mAppointments.get(title) != null) {
                        newTimeSlot = new TimeSlot(title);
                        mTimeSlots.add(newTimeSlot);
                    }
                    calendar.add(Calendar.MINUTE, 10);
                } else {
                    if (myWorkTime != null && staffWorkTime != null) {
                        Date date = calendar.getTime();
                        if (date.compareTo(myWorkTime.getStart()) >= 0 && date.compareTo(myWorkTime.getEnd()) < 0
                                && date.compareTo(staffWorkTime.getStart()) >= 0 && date.compareTo(staffWorkTime.getEnd()) < 0) {
                            newTimeSlot = new TimeSlot(title);
                            mTimeSlots.add(newTimeSlot);
                        }
                        calendar.add(Calendar.MINUTE, 20);

                    } else {
                        calendar.add(Calendar.MINUTE, 20);

                    }
                }
            }
        } else {
            // A fixed grid of 20-minute slots that ignores the appointment map: 21 slots from
            // 10:00 to 16:40 when the selected date's day of month is 22 or 23, otherwise 18 slots
            // from 10:00 to 15:40.
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if(day == 22 || day == 23) {
                mTimeSlots.add(new TimeSlot("10:00"));
                mTimeSlots.add(new TimeSlot("10:20"));
                mTimeSlots.add(new TimeSlot("10:40"));

                mTimeSlots.add(new TimeSlot("11:00"));
                mTimeSlots.add(new TimeSlot("11:20"));
                mTimeSlots.add(new TimeSlot("11:40"));

                mTimeSlots.add(new TimeSlot("12:00"));
                mTimeSlots.add(new TimeSlot("12:20"));
                mTimeSlots.add(new TimeSlot("12:40"));

                mTimeSlots.add(new TimeSlot("13:00"));
                mTimeSlots.add(new TimeSlot("13:20"));
                mTimeSlots.add(new TimeSlot("13:40"));

                mTimeSlots.add(new TimeSlot("14:00"));
                mTimeSlots.add(new TimeSlot("14:20"));
                mTimeSlots.add(new TimeSlot("14:40"));

                mTimeSlots.add(new TimeSlot("15:00"));
                mTimeSlots.add(new TimeSlot("15:20"));
                mTimeSlots.add(new TimeSlot("15:40"));

                mTimeSlots.add(new TimeSlot("16:00"));
                mTimeSlots.add(new TimeSlot("16:20"));
                mTimeSlots.add(new TimeSlot("16:40"));
            } else {
                mTimeSlots.add(new TimeSlot("10:00"));
                mTimeSlots.add(new TimeSlot("10:20"));
                mTimeSlots.add(new TimeSlot("10:40"));

                mTimeSlots.add(new TimeSlot("11:00"));
                mTimeSlots.add(new TimeSlot("11:20"));
                mTimeSlots.add(new TimeSlot("11:40"));

                mTimeSlots.add(new TimeSlot("12:00"));
                mTimeSlots.add(new TimeSlot("12:20"));
                mTimeSlots.add(new TimeSlot("12:40"));

                mTimeSlots.add(new TimeSlot("13:00"));
                mTimeSlots.add(new TimeSlot("13:20"));
                mTimeSlots.add(new TimeSlot("13:40"));

                mTimeSlots.add(new TimeSlot("14:00"));
                mTimeSlots.add(new TimeSlot("14:20"));
                mTimeSlots.add(new TimeSlot("14:40"));

                mTimeSlots.add(new TimeSlot("15:00"));
                mTimeSlots.add(new TimeSlot("15:20"));
                mTimeSlots.add(new TimeSlot("15:40"));
            }
        }

        // Sort all schedule items by time.
        Collections.sort(mTimeSlots, new Comparator<TimeSlot>() {
            @Override
            public int compare(TimeSlot s1, TimeSlot s2) {
                return s1.title.compareToIgnoreCase(s2.title);
            }
        });

        notifyDataSetChanged();
    }

    @Override
    public MatchMakingListItemViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View v;
        switch (type) {
            case DIVIDER:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_empty, parent, false);
                break;
            case EXPO_PROGRAM_ITEM:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_matchmaking_expo_program_item_date, parent, false);
                break;
            case TIMESLOT:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_matchmaking_date, parent, false);
                break;
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_matchmaking_date, parent, false);
                break;
        }
        return new MatchMakingListItemViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(final MatchMakingListItemViewHolder holder, final int position) {
        // Divider rows are not bound at all.
        if (getItemViewType(position) == DIVIDER) {
            return;
        }
        final TimeSlot timeSlot = mTimeSlots.get(position);
        final String title = timeSlot.title;
        holder.mTimeTextView.setText(title);
        // Alpha is reset on every bind because holders are recycled between positions.
        holder.mCardView.setAlpha(1.0f);
        // Program item rows show the item's localized name, using the stored AuxManager, and
        // return before the appointment colouring.
        if (getItemViewType(position) == EXPO_PROGRAM_ITEM) {
            holder.mDescriptionTextView.setText(timeSlot.expoProgramItem.getNameLocalized(mAuxManager));
            return;
        }

        // The icon is cleared first so a recycled holder does not keep an earlier row's icon; it
        // is re-added only for appointments the current user created.
        holder.mTimeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        // Confirmed or completed appointments get white text on the confirmed colour and new ones
        // white text on the my-appointment colour; any other status, no entry, or a null map gets
        // dark text on white. Each branch sets both colours, so none survives recycling.
        if (mAppointments != null) {
            Appointment appointment = mAppointments.get(title);
            if (appointment != null) {
                boolean isCreatedByUser = appointment.isCreatedByUser(mCurrentUserId);
                if (appointment.isConfirmed() || appointment.isCompleted()) {
                    if (isCreatedByUser) {
                        holder.mTimeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_account_circle_white_18dp,0,0,0);
                    }
                    holder.mTimeTextView.setTextColor(Color.parseColor("#ffffff"));
                    holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.matchMakingConfirmedAppointment));

                } else if (appointment.isNew()) {
                    if (isCreatedByUser) {
                        holder.mTimeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_account_circle_white_18dp,0,0,0);
                    }

                    if (appointment.isReadableByUser(mCurrentUserId)) {
                        holder.mTimeTextView.setTextColor(Color.parseColor("#ffffff"));
                        holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.matchMakingMyAppointment));
                    } else {
                        holder.mTimeTextView.setTextColor(Color.parseColor("#ffffff"));
                        holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.matchMakingMyAppointment));
                    }
                } else {
                    holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                    holder.mTimeTextView.setTextColor(Color.parseColor("#444444"));
                }
            } else {
                holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                holder.mTimeTextView.setTextColor(Color.parseColor("#444444"));
            }
        } else {
            holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.color_white));
            holder.mTimeTextView.setTextColor(Color.parseColor("#444444"));
        }
        // Outside my-meetings mode, the user's concurrent appointment at this title overrides the
        // colours chosen above and removes the icon.
        if (!mIsMyMeetingsMode && mMyConcurrentAppointments != null && mMyConcurrentAppointments.get(title) != null) {
            holder.mTimeTextView.setTextColor(Color.parseColor("#ffffff"));
            holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.matchMakingMyAppointment));
            holder.mTimeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The divider flag wins over a program item, and a row with neither is a plain time slot.
        if (mTimeSlots.get(position).isDivider) {
            return DIVIDER;
        } else if (mTimeSlots.get(position).expoProgramItem != null) {
            return EXPO_PROGRAM_ITEM;
        }
        return TIMESLOT;
    }

    @Override
    public int getItemCount() {
        return mTimeSlots.size();
    }

    /**
     * One schedule row: title is both the displayed text and the sort key, a non-null
     * expoProgramItem marks a program row, and isDivider marks a divider.
     */
    public class TimeSlot {
        public String title;
        public ExpoProgramItem expoProgramItem;
        public boolean isDivider = false;

        public TimeSlot(String title) {
            this.title = title;
        }

        public TimeSlot(String title, ExpoProgramItem expoProgramItem) {
            this.expoProgramItem = expoProgramItem;
            this.title = title;
        }

        public TimeSlot(String title, boolean isDivider) {
            this.title = title;
            this.isDivider = isDivider;
        }
    }
}
