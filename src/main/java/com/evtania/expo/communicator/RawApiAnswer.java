package com.evtania.expo.communicator;

//--- BASE RESULT WRAPPER CLASS --------------------------------------------------------------------------------------------------

/**
 * <p>
 * <b>Raw data</b> of request HostAPIAnswer data type.<br />
 * </p>
 * <p>
 *     Base resultant class, other are inherited from it<br />
 * </p>
 */
public class RawApiAnswer {

    /**
     * Every answer type inherits these four fields. They start as empty strings, so they hold no
     * null unless the answer itself supplies one.
     */
    public String RES = "";         // Answer result code
    public String MESSAGE = "";     // Answer: if application error - text message of error
    public String ERR_CODE = "";    // Answer: if application error - error code
    public String TIME = "";        // Time on the server
}
