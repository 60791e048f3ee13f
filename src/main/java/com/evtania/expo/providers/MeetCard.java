package com.evtania.expo.providers;

/**
 * One row of the meetings list: a meeting joined with the code user profile of its cart GUID.
 * The visitor fields are null when no profile is stored for the meeting.
 */
public class MeetCard {

    private final long mInternalMeetId;
    private final String mMeetNum;
    private final long mDate;
    private final String mVisitorFullName;
    private final String mVisitorCompany;
    private final String mVisitorPost;

    MeetCard(long internalMeetId, String meetNum, long date, String visitorFullName, String visitorCompany, String visitorPost) {
        mInternalMeetId = internalMeetId;
        mMeetNum = meetNum;
        mDate = date;
        mVisitorFullName = visitorFullName;
        mVisitorCompany = visitorCompany;
        mVisitorPost = visitorPost;
    }

    /**
     * Local row id of the meeting, the value MeetExtActivity reads as INTERNAL_MEET_ID.
     */
    public long getInternalMeetId() { return mInternalMeetId; }

    public String getMeetNum() { return mMeetNum; }

    public long getDate() { return mDate; }

    public String getVisitorFullName() { return mVisitorFullName; }

    public String getVisitorCompany() { return mVisitorCompany; }

    public String getVisitorPost() { return mVisitorPost; }
}
