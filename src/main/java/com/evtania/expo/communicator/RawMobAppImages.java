/*
 * Holds image records for the mobile app and converts each into a MobAppImage. toMobAppImage
 * copies ids, ordering, titles and navigation targets, and turns each of the three image paths
 * (default, English and lang3) into a full address using the API host from AuxManager.
 */
package com.evtania.expo.communicator;

import android.content.Context;

import com.evtania.expo.providers.MobAppImage;
import com.evtania.expo.utils.AuxManager;

import java.util.List;

public class RawMobAppImages extends RawApiAnswer{

    public int RECORDCOUNT;
    public List<MobAppImagesItem> RECORDITEMS;

    public static class MobAppImagesItem{
        public long id;
        public long exposition_id;
        public int type_id;
        public int order_id;
        public String title;
        public String link;
        public String image;
        public int trash;
        public String title_en;
        public String action;
        public String image_lang3;
        public String title_lang3;
        public String image_en;
        public String gotolink;
        public int gotonews_id;
        public int gotoprogram_id;
        public int goto_id;

        /**
         * The context is needed only to get the API host from AuxManager.getInstance.
         */
        public MobAppImage toMobAppImage(Context context){
            MobAppImage mobAppImage = new MobAppImage(id);

            mobAppImage.setExpositionId(exposition_id);
            mobAppImage.setTypeId(type_id);
            mobAppImage.setOrderId(order_id);
            mobAppImage.setTitle(title);
            mobAppImage.setLink(link);
            mobAppImage.setTrash(trash);
            mobAppImage.setTitleEn(title_en);
            mobAppImage.setAction(action);
            mobAppImage.setGotoLink(gotolink);
            mobAppImage.setGotoNewsId(gotonews_id);
            mobAppImage.setGotoProgramId(gotoprogram_id);
            mobAppImage.setGotoId(goto_id);

            // relative image paths are resolved against the API host
            if (image!=null) {
                // Any value starting with http, including https, is kept as it is. A path such as
                // "/upload/a.jpg" becomes the API host followed by "/upload/a.jpg", and a null
                // image leaves the field unset.
                if (image.startsWith("http")) {
                    mobAppImage.setImage(image);
                } else {
                    mobAppImage.setImage(AuxManager.getInstance(context).getApiHost() + image);
                }
            }
            // The English and lang3 images follow the same rule independently, so one may be
            // absolute while another is relative.
            if (image_en!=null) {
                if (image_en.startsWith("http")) {
                    mobAppImage.setImageEn(image_en);
                } else {
                    mobAppImage.setImageEn(AuxManager.getInstance(context).getApiHost() + image_en);
                }
            }
            mobAppImage.setTitleLang3(title_lang3);
            if (image_lang3!=null) {
                if (image_lang3.startsWith("http")) {
                    mobAppImage.setImageLang3(image_lang3);
                } else {
                    mobAppImage.setImageLang3(AuxManager.getInstance(context).getApiHost() + image_lang3);
                }
            }

            return mobAppImage;
        }


    }
}
