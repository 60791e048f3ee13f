/*
 * Holds visitor records from the API and converts each into a Visitor through toVisitor. The
 * conversion copies ids, contact data and names in default, English and lang3 variants, takes the
 * order position from the caller, parses the trash flag and activates the visitor last.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.providers.Visitor;

import java.util.List;

public class RawVisitors extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<VisitorRecordItem> RECORDITEMS;

    public static class VisitorRecordItem{
        public int id;
        public int visitor_status_id;
        public int user_id;

        public int exposition_id;
        public String trash;
        public String mobilephone;

        public String lastname;
        public String firstname;
        public String secondname;
        public String company;
        public String post;
        public String lastname_en;
        public String firstname_en;

        public String secondname_en;
        public String company_en;
        public String post_en;
        public String whatsapp;
        public String telegram;
        public String email;
        public String country;
        public String city;
        public String avatar;
        public String phone;
        public String view_contacts;
        public String lastname_lang3;
        public String firstname_lang3;
        public String secondname_lang3;
        public String company_lang3;
        public String post_lang3;

        /**
         * orderId is supplied by the caller rather than read from the record.
         */
        public Visitor toVisitor(int orderId){
            // The visitor is created with the fixed "RU" argument and the record id, and every
            // other field is set afterwards.
            Visitor visitor = new Visitor("RU", id);

            visitor.setVisitorStatusId(visitor_status_id);
            visitor.setUserId(user_id);
            visitor.setExpositionId(exposition_id);
            visitor.setLastName(lastname);
            visitor.setFirstName(firstname);
            visitor.setSecondName(secondname);
            visitor.setCompany(company);
            visitor.setPost(post);
            visitor.setLastNameEn(lastname_en);
            visitor.setFirstNameEn(firstname_en);
            visitor.setSecondNameEn(secondname_en);
            visitor.setCompanyEn(company_en);
            visitor.setPostEn(post_en);

            visitor.setLastNameLang3(lastname_lang3);
            visitor.setFirstNameLang3(firstname_lang3);
            visitor.setSecondNameLang3(secondname_lang3);
            visitor.setCompanyLang3(company_lang3);
            visitor.setPostLang3(post_lang3);

            visitor.setEmail(email);
            visitor.setMobilePhone(mobilephone);
            visitor.setCountry(country);
            visitor.setCity(city);
            visitor.setAvatar(avatar);
            visitor.setWhatsApp(whatsapp);
            visitor.setTelegram(telegram);
            visitor.setViewContacts(view_contacts);
            visitor.setOrderId(orderId);
            visitor.setPhone(phone);

            // an unparsable trash flag marks the visitor as trashed
            try {
                // "1" gives true and any other number such as "0" gives false. Null or non-numeric
                // text throws NumberFormatException, which is logged and treated as trashed.
                visitor.setTrash(Integer.parseInt(trash) == 1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                visitor.setTrash(true);
            }

            // activate runs last, after every field, including the trash flag, has been set.
            visitor.activate();

            return visitor;
        }
    }
}
