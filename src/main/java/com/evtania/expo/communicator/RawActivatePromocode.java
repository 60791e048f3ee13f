package com.evtania.expo.communicator;

//--- DATA TYPES ---------------------------------------------------------------------------------------------------------------------

/**
 * <p>
 * <b>Raw data</b> of the promocode activation answer.<br />
 * </p>
 */
public class RawActivatePromocode extends RawApiAnswer {

}
