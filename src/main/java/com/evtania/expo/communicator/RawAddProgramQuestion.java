package com.evtania.expo.communicator;

//--- DATA TYPES ---------------------------------------------------------------------------------------------------------------------

/**
 * <p>
 * <b>Raw data</b> of request AddproquestReq data type.<br />
 * </p>
 */
public class RawAddProgramQuestion extends RawApiAnswer {

    /**
     * -1 remains when the answer sets no question ID, so callers can tell it apart from a real
     * one.
     */
    public long ID = -1L;     // Question ID

}
