package com.evtania.expo.communicator;

/**
 * <p>
 * <b>Raw data</b> of request AddmeetReq data type.<br />
 * </p>
 */
    public class RawAddMeet extends RawApiAnswer {
        /**
         * -1 remains when the answer sets no meet ID, so callers can tell it apart from a real
         * one.
         */
        public long MEET_ID = -1L; // Meet ID
    }
