package com.evtania.expo.communicator;

import com.evtania.expo.providers.Item;

import java.util.List;

public class RawGetItems extends RawApiAnswer
{
    public List<ItemRecordItem> RECORDITEMS;

    /**
     * Item record from the combined sync. Here published and visible arrive as strings, unlike in
     * RawGetItem.
     */
    public static class ItemRecordItem
    {
        public long item_id;                // title:RU
        public long expo_id;                // title:RU
        public long company_id;             // title:RU
        public String title;            // title:RU
        public String title_en;         //||Название (EN):RU
        public String published;        //published, title:RU
        public String alias;            // alias, title:RU
        public String modified;
        public int catid;               //||Категория:RU
        public String image;            //image, title:RU
        public int trash;               //||title:RU
        public String visible;
        public int archive;
        public String STATUS;           //varchar (255)

        // поле, в котором отображается дата, когда запись проверена на сайте.
        // Сбрасывается на записях в статусе Дубль и проставляется при переносе в анкеты.
        // Также сбрасывается когда проставляется время опеаций: новая, удалена, обновлена, перенесена в архив, извлечена из архива.
        public String datecheck;

        public String fulltext;         //longtext,intro:RU
        public String fulltext_en;      //longtext||Полный текст (EN):RU

        public String fulltext_lang3;
        public String title_lang3;


        public String visit_item_id;

        public Item toItem() {
            // item_id, not a plain id, becomes the Item identifier.
            Item i= new Item("RU", item_id);
            i.setTitle(title);
            i.setTitleEn(title_en);
            i.setFullText(fulltext);
            i.setFullTextEn(fulltext_en);
            i.setTrash(trash==1);
            i.setImage(image);
            i.setExpoId(expo_id);
            i.setCompanyId(company_id);
            // datecheck is passed on as the raw server string, unparsed.
            i.setDateCheck(datecheck);
            i.setTitleLang3(title_lang3);
            i.setFullTextLang3(fulltext_lang3);
            i.activate();
            return i;
        }
    }
}
