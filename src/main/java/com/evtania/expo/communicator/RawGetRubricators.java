/*
 * Holds a rubricator list from the API and converts each record into a Rubricator through
 * toRubricator.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.providers.Rubricator;

import java.util.List;

public class RawGetRubricators extends RawApiAnswer {

    public List<RubricatorRecordItem> RECORDITEMS;

    public static class RubricatorRecordItem{

        public long id;
        public long exposition_id;
        public long company_id;
        public String value;
        public String value_lang3;
        public String value_en;
        public long directory_id;
        public long directory_pid;

        /**
         * Builds a Rubricator keyed by the record id and copies the exposition, company, directory
         * and parent-directory ids plus the value in its default, English and lang3 variants. No
         * field is parsed or checked, so nulls pass straight through.
         */
        public Rubricator toRubricator(){
            Rubricator rubricator = new Rubricator(id);
            rubricator.setExpositionId(exposition_id);
            rubricator.setCompanyId(company_id);
            rubricator.setDirectoryId(directory_id);
            rubricator.setDirectoryPid(directory_pid);
            rubricator.setValue(value);
            rubricator.setValueEn(value_en);
            rubricator.setValueLang3(value_lang3);

            return rubricator;
        }
    }
}
