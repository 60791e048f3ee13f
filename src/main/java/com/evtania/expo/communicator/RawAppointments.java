package com.evtania.expo.communicator;

import com.evtania.expo.providers.Appointment;
import com.evtania.expo.providers.WorkTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

//--- DATA TYPES ---------------------------------------------------------------------------------------------------------------------

/**
 * <p>
 * <b>Raw data</b> of request GetappointmentsRes data type.<br />
 * </p>
 */
public class RawAppointments extends RawApiAnswer {

    /**
     * Holds the count the answer reports. The code never checks it against the size of either list
     * below.
     */
    public int RECORDCOUNT;     // Number of records sent

    public List<WorkTimeRecordItem> WORKTIME;
    public List<AppointmentRecordItem> RECORDITEMS;

    /**
     * Maps each work-time record to the start of its day. Null items and records whose date or
     * time does not parse are skipped. When two records fall on the same day, the later one
     * replaces the earlier. WORKTIME must not be null.
     */
    public HashMap<Date, WorkTime> toWorkTimeHashMap() {

        // A single formatter serves every item. It parses a record's date and time joined by a
        // space, in the form yyyy-MM-dd HH:mm.
        SimpleDateFormat sdfCalendar = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        Calendar cal = Calendar.getInstance();
        HashMap<Date, WorkTime> rez = new HashMap<>();

        for (WorkTimeRecordItem item : WORKTIME) {

            if (item == null) { continue; }

            WorkTime workTime = item.toWorkTime(sdfCalendar);
            if (workTime == null) { continue; }

            // Key is the start of the day
            cal.setTime(workTime.getStart());
            // Milliseconds need no reset, because setTime copied a parsed time that carries none.
            // The pattern stops at minutes.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            rez.put(cal.getTime(), workTime);

        }

        return rez;

    }

    /**
     * Groups appointments by start date and then by start time as HH:mm. Canceled or rejected ones
     * are dropped. When two share the same date and minute, the later one overwrites the earlier.
     * RECORDITEMS must not be null.
     */
    public HashMap<Date, HashMap<String, Appointment>> toAppointmentsHashMap() {

        // Creating Appointments array
        HashMap<Date, HashMap<String, Appointment>> rezAppointments = new HashMap<Date, HashMap<String, Appointment>>();

        SimpleDateFormat sdfCalendarHMS = new SimpleDateFormat("HH:mm:ss", Locale.US);
        SimpleDateFormat sdfCalendarHM = new SimpleDateFormat("HH:mm", Locale.US);

        for (AppointmentRecordItem item : RECORDITEMS) {

            Appointment appointment = item.toAppointment();
            if (appointment.isCanceledOrRejected()) {
                continue;
            }

            Date date = appointment.getAppointmentDateStart();
            HashMap<String, Appointment> list;

            // Gets the bucket for this date, or creates one on the first appointment of that date.
            if (rezAppointments.containsKey(date)) {
                list = rezAppointments.get(date);
            } else {
                list = new HashMap<String, Appointment>();
                rezAppointments.put(date, list);
            }

            // sTime arrives as HH:mm:ss and is cut to HH:mm, so 09:30:00 becomes key 09:30. If it
            // fails to parse, the appointment is logged and left out. Its date bucket was already
            // created above, so that bucket may stay empty.
            try {
                Date startTime = sdfCalendarHMS.parse(appointment.getSTime());
                String time = sdfCalendarHM.format(startTime);
                list.put(time, appointment);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        return rezAppointments;

    }

    /**
     * Backend Work time data
     */
    public static class WorkTimeRecordItem {
        public String date;
        public String timestart;
        public String timeend;
        public WorkTime toWorkTime(SimpleDateFormat sdfCalendar) {

            // Returns null when either the start or the end string fails to parse.
            WorkTime workTime = null;
            try {
                workTime = new WorkTime(
                        sdfCalendar.parse(this.date + " " + this.timestart),
                        sdfCalendar.parse(this.date + " " + this.timeend));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return workTime;

        }
    }

    /**
     * Backend Appointment data
     */
    public static class AppointmentRecordItem {

        // Appointment data
        public long id;             // Item ID
        public long user;           // User id
        public long staff;          // Staff id
        public String appointmentDate;	// Date
        public int startingTime;        // Calendar starting time
        public int endingTime;        // Calendar ending time
        public String sTime; // Planned start time hh:mm:ss
        public String eTime; // Planned ending time hh:mm:ss
        public String name;         // Item name
        public String keyring;      // AM item keyring
        public int published;       // Publishing status: 1 - not-cancelled, 0 - cancelled
        public int checked_out;     // Ready to conduct the appointment: 1 - no appointment (not checked out), 0 - is checked out
        public int status_staff;    // Staff status
        public int status_user;	    // User status
        public int exposition_id;   // Exposition id
        public int target;          // Target id
        public String sysmsg;       // Current message ru
        public String sysmsg_en;    // Current message en
        public String sysmsg_lang3; // Current message lang3
        public String comments;     // Comments
        public String created;      // Последнее событие по времени
        public String address;
        public int place_id;

        // Convert to Appointment
        public Appointment toAppointment() {

            // Creating Appointment
            Appointment appointment = new Appointment();

            // Setting data
            appointment.setId(this.id);
            appointment.setUserId(this.user);
            appointment.setStaffId(this.staff);
            try {
                appointment.setAppointmentDateStart(this.appointmentDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Time
            appointment.setStartingTime(this.startingTime);
            appointment.setEndingTime(this.endingTime);
            appointment.setSTime(this.sTime);
            appointment.setETime(this.eTime);

            appointment.setName(this.name);
            appointment.setKeyring(this.keyring);
            // published 1 means active. checked_out 0 means checked out, which matches the field
            // notes above.
            appointment.setIsPublished(this.published == 1);
            appointment.setIsCheckedOut(this.checked_out == 0);
            appointment.setStatusStaff(this.status_staff);
            appointment.setStatusUser(this.status_user);
            appointment.setExpoId(this.exposition_id);
            appointment.setTargetId(this.target);
            appointment.setSysMsg(this.sysmsg);
            appointment.setSysMsgEn(this.sysmsg_en);
            appointment.setSysMsgLang3(this.sysmsg_lang3);
            appointment.setComments(this.comments);
            appointment.setAddress(this.address);
            appointment.setPlaceId(this.place_id);

            // activate() runs only once every field has been set.
            appointment.activate();

            return appointment;

        }

    }

}
