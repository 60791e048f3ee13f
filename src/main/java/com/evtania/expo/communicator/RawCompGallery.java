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
            CompGallery c1 = new CompGallery();

            // Set gallery data
            c1.setId(this.id);
            // These are plain one-to-one copies. Unlike the Anket, Company and Attach converters,
            // no activate() call follows.
            c1.setUrl(this.url);
            c1.setCompanyId(this.company_id);
            c1.setStatus(this.status);
            c1.setTitle(this.title);
            c1.setTitleEn(this.title_en);
            c1.setTitleLang3(this.title_lang3);
            c1.setModified(this.modified);

            return c1;

        }
    }

}
