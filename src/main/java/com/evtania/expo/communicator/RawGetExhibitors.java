package com.evtania.expo.communicator;

import com.evtania.expo.providers.Exhibitor;

import java.util.List;

/**
 * <p>
 * <b>Raw data</b> of request GetexhibitorsRes data type.<br />
 * </p>
 */
public class RawGetExhibitors extends RawApiAnswer {

    public int RECORDCOUNT;     // Number of records sent

    public List<GetExhibitorsRecordItem> RECORDITEMS;

    /**
     * Internal data => {@link Exhibitor}
     */
    public static class GetExhibitorsRecordItem {
        /**
         * Holds the company ID, which toExhibitor stores through setCompanyId.
         */
        public long id;
        public long exposition_id;
        public String space_number;
        public String scheme_pos;   // Scheme position identifier: format <id exhibition scheme>_<id position>
        public int order_level;

            // Converting to Exhibitor object
            public Exhibitor toExhibitor() {

                // Creating Exhibitor object
                Exhibitor exhibitor = new Exhibitor();

                // Setting data
                exhibitor.setCompanyId(this.id);
                exhibitor.setSpaceNumber(this.space_number);
                exhibitor.setExpositionId(this.exposition_id);
                exhibitor.setSchemePos(this.scheme_pos);
                exhibitor.setOrderLevel(this.order_level);

                // activate() runs only after every field is set.
                exhibitor.activate();

                return exhibitor;

        }
    }

}
