package com.evtania.expo.providers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A matchmaking appointment between a user (who requested it) and a company staff member (table
 * appointments). Each side has its own status, 0 (new) or one of the STATUS_* values; the side that
 * creates the appointment confirms it at once, so it is new until the other side answers.
 */
public class Appointment {

    public static final int STATUS_CONFIRMED = 1;
    public static final int STATUS_CANCELED = 2;
    public static final int STATUS_REJECTED = 3;
    public static final int STATUS_COMPLETED = 4;

    private long mId;
    private long mUserId;
    private long mStaffId;
    private Date mAppointmentDateStart;
    private int mStartingTime;
    private int mEndingTime;
    private String mSTime;
    private String mETime;
    private String mName;
    private String mKeyring;
    private boolean mIsPublished;
    private boolean mIsCheckedOut;
    private int mStatusStaff;
    private int mStatusUser;
    private int mExpoId;
    private int mTargetId;
    private String mSysMsg;
    private String mSysMsgEn;
    private String mSysMsgLang3;
    private String mComments;
    private String mAddress;
    private int mPlaceId;

    public Appointment() {
    }

    /**
     * Called once every setter has run. An appointment derives nothing from its fields.
     */
    public void activate() {
    }

    public boolean isCreatedByUser(long userId) {
        return mUserId == userId;
    }

    /**
     * The user is one of the two sides of the appointment.
     */
    public boolean isReadableByUser(long userId) {
        return mUserId == userId || mStaffId == userId;
    }

    public boolean isCanceledOrRejected() {
        return !mIsPublished
                || mStatusStaff == STATUS_CANCELED || mStatusStaff == STATUS_REJECTED
                || mStatusUser == STATUS_CANCELED || mStatusUser == STATUS_REJECTED;
    }

    public boolean isCompleted() {
        return !isCanceledOrRejected() && (mStatusStaff == STATUS_COMPLETED || mStatusUser == STATUS_COMPLETED);
    }

    public boolean isConfirmed() {
        return !isCanceledOrRejected() && mStatusStaff == STATUS_CONFIRMED && mStatusUser == STATUS_CONFIRMED;
    }

    /**
     * Still waiting for an answer: neither canceled, rejected, completed nor confirmed by both.
     */
    public boolean isNew() {
        return !isCanceledOrRejected() && !isCompleted() && !isConfirmed();
    }

    public long getId() { return mId; }

    public void setId(long id) { mId = id; }

    public void setUserId(long userId) { mUserId = userId; }

    public void setStaffId(long staffId) { mStaffId = staffId; }

    public Date getAppointmentDateStart() { return mAppointmentDateStart; }

    /**
     * Takes the day of a "yyyy-MM-dd" date (any time part after it is ignored), at local midnight.
     */
    public void setAppointmentDateStart(String appointmentDateStart) throws ParseException {
        mAppointmentDateStart = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(appointmentDateStart);
    }

    public void setStartingTime(int startingTime) { mStartingTime = startingTime; }

    public void setEndingTime(int endingTime) { mEndingTime = endingTime; }

    public String getSTime() { return mSTime; }

    public void setSTime(String sTime) { mSTime = sTime; }

    public void setETime(String eTime) { mETime = eTime; }

    public void setName(String name) { mName = name; }

    public void setKeyring(String keyring) { mKeyring = keyring; }

    public void setIsPublished(boolean isPublished) { mIsPublished = isPublished; }

    public void setIsCheckedOut(boolean isCheckedOut) { mIsCheckedOut = isCheckedOut; }

    public void setStatusStaff(int statusStaff) { mStatusStaff = statusStaff; }

    public void setStatusUser(int statusUser) { mStatusUser = statusUser; }

    public void setExpoId(int expoId) { mExpoId = expoId; }

    public void setTargetId(int targetId) { mTargetId = targetId; }

    public void setSysMsg(String sysMsg) { mSysMsg = sysMsg; }

    public void setSysMsgEn(String sysMsgEn) { mSysMsgEn = sysMsgEn; }

    public void setSysMsgLang3(String sysMsgLang3) { mSysMsgLang3 = sysMsgLang3; }

    public void setComments(String comments) { mComments = comments; }

    public void setAddress(String address) { mAddress = address; }

    public void setPlaceId(int placeId) { mPlaceId = placeId; }
}
