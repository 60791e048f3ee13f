package com.evtania.expo.communicator;

//--- DATA TYPES -----------------------------------------------------------------------------------------------------

/**
 * <p>
 * <b>Raw data</b> of request AuthRes data type.<br />
 * </p>
 */
class RawAuth extends RawApiAnswer {

    /**
     * Has no default, unlike the base fields, so it is null when the answer omits it.
     */
    public String SID;      // Session ID
    public String EMAIL;    // Authorization email
}
