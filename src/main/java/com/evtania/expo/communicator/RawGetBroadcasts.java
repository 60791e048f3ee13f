/*
 * Holds the host's broadcast list answer. Each raw record becomes a Broadcast built with the
 * language code "RU" and its id, and then receives names and links in three languages, start and
 * end times and a display order.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.providers.Broadcast;
import com.evtania.expo.system.SystemUtils;

import java.util.List;

/**
 * <p>
 * <b>Data</b> of request GetBroadcastsRes data type.<br />
 * </p>
 */
public class RawGetBroadcasts extends RawApiAnswer {

    // Internal data => class recordItems
    public List<BroadcastRecordItem> RECORDITEMS;

    /**
     * <p>
     * Broadcast record
     * </p>
     */
    public static class BroadcastRecordItem {

        // *** Pure Record Item Data (from Host)

        public long id;            // Broadcast ID
        public String name;
        public String name_en;
        public String name_lang3;
        public String link;
        public String link_en;
        public String link_lang3;
        public String page_link;
        public String dt_start;
        public String dt_end;
        public int order;

        public long exposition_id;

        public Broadcast toBroadcast() {

            // Creating Broadcast object
            Broadcast bc = new Broadcast("RU", this.id);

            // Inserting content data
            bc.setExpositionId(this.exposition_id);
            bc.setName(this.name);
            bc.setNameEn(this.name_en);
            bc.setNameLang3(this.name_lang3);
            bc.setLink(this.link);
            bc.setLinkEn(this.link_en);
            bc.setLinkLang3(this.link_lang3);
            // Both date strings go through SystemUtils.StringToDateLong, so the accepted format
            // and the result for a bad string are decided there, not here.
            bc.setDateStart(SystemUtils.StringToDateLong(this.dt_start));
            bc.setDateEnd(SystemUtils.StringToDateLong(this.dt_end));
            bc.setOrder(this.order);
            bc.activate();
            // The page link is set after activate, unlike every other field, so it is not in place
            // when activate runs.
            bc.setPageLink(page_link);

            return bc;

        }

    }
}
