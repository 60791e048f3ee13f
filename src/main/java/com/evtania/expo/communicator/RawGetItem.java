/*
 * Holds item records and converts each into an Item bound to an exposition chosen by the caller.
 * toItem copies titles and full texts in three languages, the image, the company and the trash
 * flag, then calls activate.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.providers.Item;

import java.util.Date;
import java.util.List;

public class RawGetItem extends RawApiAnswer
{
    public List<ItemRecordItem> RECORDITEMS;

    public static class ItemRecordItem
    {
        public long id;                 // title:RU
        public String title;            // title:RU
        public String alias;            // alias, title:RU
        public String introtext;        //	varchar (255)	0		introtext, title:RU
        public String fulltext;         //longtext,intro:RU
        public int catid;               //catid, title:RU
        public int published;           //published, title:RU
        public String modified;         //modified, title:RU
        public int visible;             //visible, title:RU
        public int trash;               //||title:RU
        public String image;            //image, title:RU
        public long company_id;
        public int rating;
        public int hits;                             //integer(11)||Просмотры, title:RU

        public String introtext_en;    // introtext, title:RU
        public String fulltext_en;     //longtext || Полный текст:RU
        public String title_en;        //||Название (EN):RU

        public String introtext_lang3;
        public String fulltext_lang3;
        public String title_lang3;


        /**
         * expoId comes from the caller rather than the record; the Item is created with the
         * language code RU and the record's id.
         */
        public Item toItem(long expoId) {
            Item i= new Item("RU", id);
            i.setTitle(title);
            i.setTitleEn(title_en);
            i.setFullText(fulltext);
            i.setFullTextEn(fulltext_en);
            // Only trash equal to 1 marks the item as deleted.
            i.setTrash(trash==1);
            i.setImage(image);
            i.setExpoId(expoId);
            i.setCompanyId(company_id);
            // The check date is the device clock at conversion time, not a value from the record,
            // so converting the same record twice gives different dates.
            i.setDateCheck(new Date());
            i.setTitleLang3(title_lang3);
            i.setFullTextLang3(fulltext_lang3);
            i.activate();
            return i;
        }
    }
}
