/*
 * Carries the host's answer with a list of questionnaire field records. Each record converts into
 * an Anket by copying its fields, turning integer flags into booleans, and then calling activate
 * on the finished object. Callers read RECORDITEMS and map each item through toAnket.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.providers.Anket;

import java.util.List;

//--- DATA TYPES ---------------------------------------------------------------------------------------------------------------------

/**
 * <p>
 * <b>Raw data</b> of request
 * GetAnketRes data type.<br />
 * </p>
 */
public class RawGetAnket extends RawApiAnswer {

    public int RECORDCOUNT;     // Number of records sent

    public List<GetAnketRecordItem> RECORDITEMS;

    /**
     * Internal data => {@link Anket} <br/>
     * Main application class: {@link com.evtania.expo.providers.Anket}
     */
    public static class GetAnketRecordItem {
        public long id;
        public long exposition_id;
        public String name;
        public String title;
        public String title_en;
        public String title_lang3;
        public int type;
        public int directory_id;
        public int sr_hide;
        public int online_req;
        public String mask;
        public String for_visitor_status;
        public int order;
        public int trash;
        public int sr_formid;
        public String sr_mapping_rules;
        public int isother;

        // Converting to Anket object
        public Anket toAnket() {

            // Creating Anket object
            Anket anket = new Anket();

            // Setting data
            anket.setId(this.id);
            anket.setExpositionId(this.exposition_id);
            anket.setName(this.name);
            anket.setTitle(this.title);
            anket.setTitleEn(this.title_en);
            // type and directory_id are passed on as raw integers, with no range check.
            anket.setType(this.type);
            anket.setDirectoryId(this.directory_id);
            // Only the exact value 1 counts as required, so 0, 2 or any other number gives false.
            // The same rule holds for trash, isother and sr_hide below.
            anket.setRequired(this.online_req == 1);
            anket.setTitleLang3(this.title_lang3);
            anket.setForVisitorStatus(this.for_visitor_status);
            // The host's order value is stored through setOrdering.
            anket.setOrdering(this.order);
            anket.setTrash(this.trash == 1);
            anket.setSrFormId(this.sr_formid);
            anket.setSrMappingRules(this.sr_mapping_rules);
            anket.setOther(this.isother == 1);
            anket.setSrHide(this.sr_hide == 1);
            anket.setMask(this.mask);

            // activate is called only after every setter has run, so the object is complete by
            // then; a setter moved below this line would run after activation.
            anket.activate();

            return anket;

        }
    }

}
