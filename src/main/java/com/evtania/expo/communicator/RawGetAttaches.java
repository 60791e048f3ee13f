package com.evtania.expo.communicator;

import com.evtania.expo.providers.Attach;

import java.util.List;

/**
 * <p>
 * <b>Data</b> of request GetAttachesRes data type.<br />
 * </p>
 */
    public class RawGetAttaches extends RawApiAnswer {

        // Internal data => class recordItems
        public List<AttachRecordItem> RECORDITEMS;

        /**
         * <p>
         * Attach record
         * </p>
         */
        public static class AttachRecordItem {

            // *** Pure Record Item Data (from Host)

            public long id;            // Attach ID
            public String filename;	// filename
            public long item_id;       // Parent Item ID
            public String link;
            public String title;
            public String title_en;
            public String title_lang3;
            public int hits;
            public int size_kb;
            public String modified;
            public String status;

            /**
             * Creates the Attach with language RU and the record ID. The Russian, English and
             * lang3 titles are all kept on the object.
             */
            public Attach toAttach() {

                // Creating Attach object
                Attach at = new Attach("RU", this.id);

                // Inserting content data
                at.setFilename(this.filename);
                at.setLink(this.link);
                at.setTitle(this.title);
                at.setTitleEn(this.title_en);
                at.setTitleLang3(this.title_lang3);
                at.setHits(this.hits);
                at.setSizeKb(this.size_kb);
                at.setItemId(this.item_id);
                // activate() comes only after all content fields are set.
                at.activate();

                return at;

            }

        }
    }
