package com.evtania.expo.communicator;

/**
 * <p>
 * <b>Raw data</b> of request
 * AddMeetExt data type.<br />
 * </p>
 */
public class RawAddMeetExt extends RawApiAnswer {
    /**
     * Both defaults stay (-1 and an empty file name) when the answer leaves these out.
     */
    public int meet_ext_id = -1;   // ExtMeet ID
    public String file = "";        // Filename
}
