package com.evtania.expo.providers;

import java.util.Date;

/**
 * A working period of one day: from start (inclusive) to end (exclusive).
 */
public class WorkTime {

    private final Date mStart;
    private final Date mEnd;

    public WorkTime(Date start, Date end) {
        mStart = start;
        mEnd = end;
    }

    public Date getStart() { return mStart; }

    public Date getEnd() { return mEnd; }
}
