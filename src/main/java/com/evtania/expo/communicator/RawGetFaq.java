/*
 * Holds a page of FAQ records and turns each into a Faq through toFaq, copying the texts in all
 * three languages and turning the 0/1 flags into booleans.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.providers.Faq;

import java.util.List;

public class RawGetFaq extends RawApiAnswer
{
    public int RECORDCOUNT;
    public List<FaqRecordItem> RECORDITEMS;

    public static class FaqRecordItem
    {
        public int id;                              //integer(6)||id
        public int type_id;                         //0 ||тип
        public String title;                        //varchar(255)
        public String faq;                            //longtext
        public String faq_en;                            //longtext ||EN
        public String title_en;                     //varchar(255)||EN
        public String app;
        public int trash;                           //Удалить
        public int published;
        public long   order;

        public String title_lang3;
        public String faq_lang3;

        /**
         * The order comes only from the apiOrder argument, not from the record's own order field;
         * a null argument leaves the Faq's order unset.
         */
        public Faq toFaq(Integer apiOrder) {
            Faq faq = new Faq(id);
            faq.setTitle(title);
            faq.setTitleEn(title_en);
            // this is needed because the local variable faq hides the field of the same name.
            faq.setFaq(this.faq);
            faq.setFaqEn(faq_en);
            faq.setTitleLang3(title_lang3);
            faq.setFaqLang3(faq_lang3);
            faq.setApp(app);
            faq.setTypeId(type_id);
            faq.setTrash(trash == 1);
            faq.setPublished(published == 1);

            if(apiOrder!=null) faq.setOrder(apiOrder);
            return faq;
        }
    }
}
