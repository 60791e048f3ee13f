/*
 * Holds a page of exposition records, each with texts in Russian, English and a third language,
 * and turns each record into an Exposition through toExposition. The conversion copies texts and
 * settings as received and builds image and logo URLs by prefixing the API host from AuxManager.
 * It reduces the dop_link markup to its href target, replaces a missing manager company id with 0,
 * parses the start and end strings with SystemUtils.StringToDateLong and calls activate last. The
 * Context serves only to reach AuxManager for the host.
 */
package com.evtania.expo.communicator;

import android.content.Context;
import android.text.TextUtils;

import com.evtania.expo.providers.Exposition;
import com.evtania.expo.system.SystemUtils;
import com.evtania.expo.utils.AuxManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RawGetNextExpositions extends RawApiAnswer {
    public int  RECORDCOUNT;                //integer(20)
    /**
     * Taken as sent; nothing in this class checks it against the size of the list.
     */
    public List<ExpositionRecordItem> RECORDITEMS;

    public static class ExpositionRecordItem {
        public long id;//integer(11)
        public String   name_ru;//varchar(255)
        public String   name_en;//varchar(255)
        public String   name_lang3;
        public String   description_ru;//longtext
        public String   description_en;//longtext
        public String   description_lang3;//longtext
        public String   image;//varchar(255)
        public String   image_en;//varchar(255)
        public String   image_lang3;//varchar(255)
        public String   website;//varchar(255)
        public String   city;//varchar(255)
        public String   address;//varchar(255)
        public String   contacts_ru;//longtext
        public String   contacts_en;//longtext
        public String   contacts_lang3;//longtext
        public long     company_id;//integer(11)
        public String   logo;//varchar(255)
        public String   datestart;//datetime
        public String   dateend;//datetime
        public String   driving_directions;//longtext
        public String   layout_expo;//varchar(255)
        public String   visitor_code;//longtext
        public String   descr_html_ru;//longtext
        public String   descr_html_en;//longtext
        public String   descr_html_lang3;//longtext
        public String   chats_visitor;//longtext
        public String   chats_exhibitor;//longtext
        public int is_visitor;//integer(1)
        public String   contact_info;//longtext
        public String   contact_info_en;//longtext
        public String   contact_info_lang3;//longtext
        public String   shortname_ru;//longtext
        public String   shortname_en;//longtext
        public String   shortname_lang3;//longtext
        public String   additional_info;//longtext
        public String   additional_info_en;//longtext
        public String   additional_info_lang3;//longtext
        public String   additional_info2;//longtext
        public String   additional_info2_en;//longtext
        public String   additional_info2_lang3;//longtext
        public String   additional_info3;//longtext
        public String   additional_info3_en;//longtext
        public String   additional_info3_lang3;//longtext
        public String   additional_info4;//longtext
        public String   additional_info4_en;//longtext
        public String   additional_info4_lang3;//longtext
        public String   additional_info5;//longtext
        public String   additional_info5_en;//longtext
        public String   additional_info5_lang3;//longtext
        public String   additional_info6;//longtext
        public String   additional_info6_en;//longtext
        public String   additional_info6_lang3;//longtext
        /**
         * lang1 to lang3 hold language codes as text of at most 7 characters, per the column
         * notes, and are passed to the Exposition unchanged.
         */
        public String   lang1;//varchar(7)
        public String   lang2;//varchar(7)
        public String   lang3;//varchar(7)
        public int app_life_status;
        public String   language_params;//longtext
        public String   menu_params;//longtext
        public String   layout_regions;//longtext
        public String rubricators;    //015 - Наименования рубрикаторов, разделенные «;», строка рубрикатора формируется для каждого отдельно, в том же порядке
        public String dop_link;
        /**
         * Boxed Integer, so it can be null; toExposition maps null to 0 before storing it.
         */
        public Integer manager_comp_id;
        public Exposition toExposition(Context context) {
            // Created with the language code RU and the record's id; the setters below copy fields
            // one to one except where noted.
            Exposition e = new Exposition("RU", id);
            e.setName(name_ru);
            e.setNameEn(name_en);
            e.setShortName(shortname_ru);
            e.setShortNameEn(shortname_en);
            e.setDescription(description_ru);
            e.setDescriptionEn(description_en);
            e.setCompanyId(company_id);
            // The host is prefixed by plain concatenation with no added slash.
            e.setImageUrl(AuxManager.getInstance(context).getApiHost() + image);
            // Unlike image_lang3 below, image, image_en and logo are always prefixed, even when
            // empty, so an empty path yields the bare host.
            e.setImageEnUrl(AuxManager.getInstance(context).getApiHost() + image_en);
            e.setLogoUrl(AuxManager.getInstance(context).getApiHost() + logo);
            e.setLayoutExpo(layout_expo);
            e.setWebsite(website);
            e.setCity(city);
            e.setAddress(address);
            e.setContacts(contacts_ru);
            e.setContactsEn(contacts_en);
            e.setDrivingDirections(driving_directions);
            e.setLayoutExpo(layout_expo);
            e.setVisitorCode(visitor_code);
            e.setDescHtmlRu(descr_html_ru);
            e.setDescHtmlEn(descr_html_en);
            e.setChatVisitor(chats_visitor);
            e.setChatExhibitor(chats_exhibitor);
            e.setContactInfo(contact_info);
            e.setContactInfoEn(contact_info_en);
            e.setLanguageParams(language_params);
            e.setMenuParams(menu_params);
            e.setAdditionalInfo(additional_info);
            e.setAdditionalInfoEn(additional_info_en);
            e.setAdditionalInfo2(additional_info2);
            e.setAdditionalInfo2En(additional_info2_en);
            e.setAdditionalInfo3(additional_info3);
            e.setAdditionalInfo3En(additional_info3_en);
            e.setAdditionalInfo4(additional_info4);
            e.setAdditionalInfo4En(additional_info4_en);
            e.setAdditionalInfo5(additional_info5);
            e.setAdditionalInfo5En(additional_info5_en);
            e.setAdditionalInfo6(additional_info6);
            e.setAdditionalInfo6En(additional_info6_en);
            e.setLang1(lang1);
            e.setLang2(lang2);
            e.setLang3(lang3);
            e.setNameLang3(name_lang3);
            e.setShortNameLang3(shortname_lang3);
            e.setDescriptionLang3(description_lang3);
            // An empty image_lang3 stays empty, so that the other languages' image is shown instead.
            e.setImageUrlLang3(TextUtils.isEmpty(image_lang3) ? image_lang3
                    : AuxManager.getInstance(context).getApiHost() + image_lang3);
            e.setContactsLang3(contacts_lang3);
            e.setDescHtmlLang3(descr_html_lang3);
            e.setContactInfoLang3(contact_info_lang3);
            e.setAdditionalInfoLang3(additional_info_lang3);
            e.setAdditionalInfo2Lang3(additional_info2_lang3);
            e.setAdditionalInfo3Lang3(additional_info3_lang3);
            e.setAdditionalInfo4Lang3(additional_info4_lang3);
            e.setAdditionalInfo5Lang3(additional_info5_lang3);
            e.setAdditionalInfo6Lang3(additional_info6_lang3);
            // app_life_status and is_visitor are passed on as the integers received, with no
            // mapping to booleans or names.
            e.setAppLifeStatus(app_life_status);
            if(dop_link != null) {
                // Extracts the href target from the link markup
                final Pattern EXPOSITION_DOP_LINK = Pattern.compile(".*href=\"([^\"]*)\".*");
                Matcher matcher = EXPOSITION_DOP_LINK.matcher(dop_link);
                // Same extraction as in RawGetExposition: matches() must fit the whole string, .
                // stops at line breaks, and the greedy leading .* picks the last href. For <a
                // href="/map.html">Map</a> the dop link becomes /map.html; with no match it is
                // left unset.
                if (matcher.matches()) {
                    e.setDopLink(matcher.group(1));
                }
            }
            // A null manager_comp_id becomes 0, so setManagerCompId gets a number in both
            // branches.
            if(manager_comp_id != null) {
                e.setManagerCompId(manager_comp_id);
            } else {
                e.setManagerCompId(0);
            }
            // The date strings are parsed with SystemUtils.StringToDateLong, the same parser
            // RawGetExposition uses, not the Moscow variant used for program items.
            e.setDateStart(SystemUtils.StringToDateLong(datestart));
            e.setDateFinish(SystemUtils.StringToDateLong(dateend));
            e.setIsVisitor(is_visitor);
            // Stored as the single ;-separated string received, not split into names.
            e.setRubricators(rubricators);
            e.setLayoutRegions(layout_regions);
            // activate is called only after every field, including the dates and the manager id,
            // is set.
            e.activate();
            return e;
        }
    }
}
