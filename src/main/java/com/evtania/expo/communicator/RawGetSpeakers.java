/*
 * Holds a speakers API answer with a record count and speaker records. toSpeaker turns one record
 * into a Speaker, copying ids, names, descriptions and image in three language variants and
 * deriving the published flag from a string.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.providers.Speaker;

import java.util.List;

public class RawGetSpeakers extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<SpeakersRecordItem> RECORDITEMS;

    public static class SpeakersRecordItem{
        public int id;
        public int exposition_id;
        public String name;
        public String description;
        public int category_id;
        public int type_id;
        public String image;
        public int order_id;
        public int user_id;
        public String description_en;
        public String name_en;
        public String name_lang3;
        public String description_lang3;
        public String published;
        public String modified;
        public String modified_by;


        /**
         * Every field except published is copied unchanged from the record; published is the only
         * one that needs conversion.
         */
        public Speaker toSpeaker(){
            Speaker speaker = new Speaker(id);

            speaker.setId(id);
            speaker.setExpositionId(exposition_id);
            speaker.setName(name);
            speaker.setNameEn(name_en);
            speaker.setImage(image);
            speaker.setDescription(description);
            speaker.setDescriptionEn(description_en);
            speaker.setOrderId(order_id);
            speaker.setUserId(user_id);
            speaker.setTypeId(type_id);
            speaker.setCategoryId(category_id);
            speaker.setNameLang3(name_lang3);
            speaker.setDescriptionLang3(description_lang3);

            // published is a numeric string: "1" gives true, and any other number such as "0"
            // gives false. Null or non-numeric text makes parseInt throw NumberFormatException,
            // which is logged and also yields false.
            try {
                speaker.setPublished(Integer.parseInt(published) == 1);
            } catch (NumberFormatException err) {
                err.printStackTrace();
                speaker.setPublished(false);
            }

            return speaker;

        }
    }

}
