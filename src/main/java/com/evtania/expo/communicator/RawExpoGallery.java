/*
 * Holds one gallery answer from the host: a record count and a list of raw gallery records. Each
 * record turns itself into an ExpoGallery by copying its fields one by one. The result code,
 * message, error code and server time come from RawApiAnswer. A caller reads RECORDITEMS and calls
 * toExpoGallery on each item.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.providers.ExpoGallery;

import java.util.List;

//--- DATA TYPES ---------------------------------------------------------------------------------------------------------------------

/**
 * <p>
 * <b>Raw data</b> of request GetexpogalleryRes data type.<br />
 * </p>
 */
public class RawExpoGallery extends RawApiAnswer {

    /**
     * The count is taken as the host sent it; nothing here checks it against the size of
     * RECORDITEMS.
     */
    public int RECORDCOUNT;     // Number of records sent

    public List<ExpoGalleryRecordItem> RECORDITEMS;

    /**
     * Internal data => {@link com.evtania.expo.providers.ExpoGallery}
     */
    public static class ExpoGalleryRecordItem {
        public int id;
        public String url;
        public int exposition_id;
        public String title;
        public String title_en;
        public String title_lang3;
        public String status;
        public String modified;
        public String group_name;

        // Converting to ExpoGallery object
        public ExpoGallery toExpoGallery() {

            // Creating ExpoGallery object
            ExpoGallery expoGallery = new ExpoGallery();

            // Set gallery data
            expoGallery.setId(this.id);
            // Every value goes straight across with no null or format check, so a field left unset
            // keeps its Java default (0 or null) and is passed on as that.
            expoGallery.setUrl(this.url);
            expoGallery.setExpoId(this.exposition_id);
            expoGallery.setStatus(this.status);
            expoGallery.setTitle(this.title);
            expoGallery.setTitleEn(this.title_en);
            expoGallery.setTitleLang3(this.title_lang3);
            expoGallery.setModified(this.modified);
            expoGallery.setGroupName(this.group_name);

            // No activate call is made here, unlike the Anket and Company converters.
            return expoGallery;

        }
    }

}
