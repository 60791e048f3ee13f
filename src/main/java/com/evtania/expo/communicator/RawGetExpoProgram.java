/*
 * Carries one page of exhibition-program records and turns each record into an ExpoProgramItem.
 * Each ExpoProgramItemRecordItem either builds a new item through toExpoProgramItem or overwrites
 * an existing one through updateExpoProgramItem. Both copy the same fields and run the display
 * texts through quotFix before storing them. They parse the start and end strings with
 * SystemUtils.StringToDateLongMoscow and call activate last. quotFix's result is also written back
 * into the record's own fields, so after either call the record holds the rewritten text rather
 * than what was received.
 */
package com.evtania.expo.communicator;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evtania.expo.providers.ExpoProgramItem;
import com.evtania.expo.system.SystemUtils;

import java.util.List;

public class RawGetExpoProgram extends RawApiAnswer {
    /**
     * Taken as sent; nothing here checks it against the size of RECORDITEMS.
     */
    public int  RECORDCOUNT;
    public List<ExpoProgramItemRecordItem> RECORDITEMS;

    public static class ExpoProgramItemRecordItem
    {
        public long id;                                      //integer(11),
        public String name;                                  //Название:RU
        public String description;                           //Описание
        public String dt_start;                              //дата начала доклада
        public String dt_end;                                //дата окончания
        public String prename;
        public String hall_name;                             //name ||Название и код зала:RU
        public long   exposition_id;                         //выставка
        public String labels;                                //Метки
        public long   company_id;                            //компания
        public String image;                                 //изображение
        public String hall_en_name;                          //name ||Название и код зала:EN
        public String description_en;                        //Описание EN
        public String name_en;                               //Название EN
        public String prename_en;
        public int    type_id;                               //type_id ||Тип:RU
        public String chat_aliace;
        public String link;                                  //0 || Ссылка:RU
        public String speakers_list;                         //speakers_list || спикеры:RU
        public String questions_list;                        //Вопросы:RU
        /**
         * Only the value 1 becomes true in setPublished; 0, -1 or any other number becomes false.
         */
        public int    published;
        @Expose
        @SerializedName("class")
        public String className;                             //class||class:RU

        public String prename_lang3;
        public String name_lang3;
        public String description_lang3;
        public String hall_lang3_name;



        // Normalises quotes, makes image paths absolute and restyles speaker avatars
        private String quotFix(String source) {
            if (source!=null) {
                // The uppercase entity is lowered first so that the speaker_avatar pattern below,
                // written with lowercase &quot;, also matches text received in uppercase. For
                // example, class=&QUOT;speaker_avatar&QUOT;
                // style=&QUOT;background-image:url(/images/a.jpg) becomes style=&quot;margin: 0 0
                // auto; ... rgba(0, 0, 0, 0.2); background-image:url(...) with /images/ made
                // absolute, and the original style is kept after the added declarations.
                // replaceAll reads regexes, but none of these patterns or replacements hold regex
                // or $ specials, so each acts as a literal replace.
                source=source.replaceAll("&QUOT;", "&quot;");
                source=source.replaceAll("/images/", "https://assets.example/images/");
                source=source.replaceAll("class=&quot;speaker_avatar&quot; style=&quot;", "style=&quot;margin: 0 0 auto; width: 64px; height: 64px; background-repeat: no-repeat; background-size: cover; background-position: top center; border-radius: 50%; box-shadow: 1px 2px 7px 0px rgba(0, 0, 0, 0.2); ");
            }
            // A null field passes through as null, so the setters receive null for absent text.
            return source;
        }


        /**
         * Refreshes an item that already exists. Unlike toExpoProgramItem, it never calls setId
         * and creates no object, so the item keeps its own id.
         */
        public void updateExpoProgramItem(ExpoProgramItem item)
        {
            item.setExpositionId(exposition_id);
            item.setDateStart(SystemUtils.StringToDateLongMoscow(dt_start));
            item.setDateEnd(SystemUtils.StringToDateLongMoscow(dt_end));
            item.setImage(image);
            // The prenames are copied as received without quotFix, and so are image, link,
            // speakers_list and questions_list.
            item.setPrename(prename);
            item.setPrenameEn(prename_en);
            // The assignment stores the fixed text back in the record field as well as in the
            // item.
            item.setName(name=quotFix(name));
            item.setNameEn(name_en=quotFix(name_en));
            item.setLabels(labels=quotFix(labels));
            item.setCompanyId(company_id);
            item.setDescription(description=quotFix(description));
            item.setDescriptionEn(description_en=quotFix(description_en));
            item.setHallName(hall_name=quotFix(hall_name));
            hall_en_name = quotFix(hall_en_name);
            item.setTypeId(type_id);
            item.setHallEnName(hall_en_name);
            item.setChatAlias(chat_aliace);
            item.setLink(link);
            item.setSpeakersList(speakers_list);
            item.setPublished(published==1);
            item.setClassName(className);
            item.setQuestionsList(questions_list);
            item.setPrenameLang3(prename_lang3);
            item.setNameLang3(name_lang3=quotFix(name_lang3));
            item.setDescriptionLang3(description_lang3=quotFix(description_lang3));
            item.setHallLang3Name(hall_lang3_name=quotFix(hall_lang3_name));
            // activate runs after every setter, here and in toExpoProgramItem alike.
            item.activate();
        }

        public ExpoProgramItem toExpoProgramItem() {
            // Creates the item with the language code RU and the record's id, then copies the same
            // fields as updateExpoProgramItem.
            ExpoProgramItem item = new ExpoProgramItem("RU");

            item.setId(id);
            item.setExpositionId(exposition_id);
            item.setDateStart(SystemUtils.StringToDateLongMoscow(dt_start));
            item.setDateEnd(SystemUtils.StringToDateLongMoscow(dt_end));
            item.setPrename(prename);
            item.setPrenameEn(prename_en);
            item.setName(name=quotFix(name));
            item.setNameEn(name_en=quotFix(name_en));
            item.setLabels(labels=quotFix(labels));
            item.setCompanyId(company_id);
            item.setDescription(description=quotFix(description));
            item.setDescriptionEn(description_en=quotFix(description_en));


            item.setHallName(hall_name=quotFix(hall_name));
            hall_en_name = quotFix(hall_en_name);

            item.setImage(image);

            item.setHallEnName(hall_en_name);
            item.setChatAlias(chat_aliace);
            item.setLink(link);
            item.setPublished(published==1);
            item.setSpeakersList(speakers_list);

            item.setTypeId(type_id);
            item.setClassName(className);
            item.setQuestionsList(questions_list);

            item.setPrenameLang3(prename_lang3);
            item.setNameLang3(name_lang3=quotFix(name_lang3));
            item.setDescriptionLang3(description_lang3=quotFix(description_lang3));
            item.setHallLang3Name(hall_lang3_name=quotFix(hall_lang3_name));

            item.activate();
            return item;
        }
    }
}
