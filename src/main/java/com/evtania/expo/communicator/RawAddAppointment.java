package com.evtania.expo.communicator;

/**
 * <p>
 * <b>Raw data</b> of request AddappointmentReq data type.<br />
 * </p>
 */
    public class RawAddAppointment extends RawApiAnswer {
        /**
         * -1 remains when the answer sets no appointment ID, so callers can tell it apart from a
         * real one.
         */
        public long MMID = -1L;   // Appointment ID
    }
