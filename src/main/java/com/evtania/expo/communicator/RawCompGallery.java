package com.evtania.expo.communicator;

import com.evtania.expo.providers.CompGallery;

import java.util.List;

//--- DATA TYPES ---------------------------------------------------------------------------------------------------------------------

/**
 * <p>
 * <b>Raw data</b> of request GetcompgalleryRes data type.<br />
 * </p>
 */
public class RawCompGallery extends RawApiAnswer {

    public int RECORDCOUNT;     // Number of records sent

    /**
     * Holds the records that toCompGallery converts. Nothing here checks it against RECORDCOUNT.
     */
    public List<CompGalleryRecordItem> RECORDITEMS;

    /**
     * Internal data => {@link com.evtania.expo.providers.CompGallery}
     */
    public static class CompGalleryRecordItem {
        public int id;
        public String url;
        public int company_id;
        public String title;
        public String title_en;
        public String title_lang3;
        public String status;
        public String modified;

        // Converting to CompGallery object
        public CompGallery toCompGallery() {

            // Creating CompGallery object
            CompGallery compGallery = new CompGallery();

            // Set gallery data
            compGallery.setId(this.id);
            // These are plain one-to-one copies. Unlike the Anket, Company and Attach converters,
            // no activate() call follows.
            compGallery.setUrl(this.url);
            compGallery.setCompanyId(this.company_id);
            compGallery.setStatus(this.status);
            compGallery.setTitle(this.title);
            compGallery.setTitleEn(this.title_en);
            compGallery.setTitleLang3(this.title_lang3);
            compGallery.setModified(this.modified);

            return compGallery;

        }
    }

}
