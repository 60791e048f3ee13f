/*
 * Holds the host's company contacts answer and turns its person records into one JSON array
 * string. getPersonsJSONString walks RECORDITEMS, asks each person for a JSONObject through
 * toJSONObject, and returns the array's text form.
 */
package com.evtania.expo.communicator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <b>Raw data</b> of request GetcompanycontactsRes data type.<br />
 * </p>
 */
public class RawGetCompanyContacts extends RawApiAnswer {

    public static final String PERSONS_JSON_KEY = "persons";

    public List<CompanyPersonRecordItem> RECORDITEMS;

    /**
     * RECORDITEM data item
     */
    public static class CompanyContactsRecordItem {
        public String company_logo;
        public String company_name;
        public String company_shortdesc;
        public String company_website;
        public String company_email;
        public String company_contacts;
        public String shortname_en;
        public String shortdesc_en;
        public String contacts_en;
        public List<CompanyPersonRecordItem> persons;
    }

    /**
     * Company person data item, convertible to a JSON object
     */
    public static class CompanyPersonRecordItem {
        public Long user_id;
        public String lastname, firstname, secondname, avatar, post , email, phone, mobilephone, whatsapp, telegram;
        public Long company_id;
        public String trash;

        /**
         * The object is built with fixed key names. In org.json, putting a null value leaves that
         * key out, so missing person fields simply do not appear.
         */
        public JSONObject toJSONObject() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("user_id", user_id);
                obj.put("lastname", lastname);
                obj.put("firstname", firstname);
                obj.put("secondname", secondname);
                obj.put("avatar", avatar);
                obj.put("post", post);
                obj.put("email", email);
                obj.put("phone", phone);
                obj.put("mobilephone", mobilephone);
                obj.put("whatsapp", whatsapp);
                obj.put("telegram", telegram);
                // trash becomes a boolean that is true only for the exact string "1"; null, "0" or
                // any other text gives false.
                obj.put("trash", "1".equals(trash));
            } catch (JSONException e) {
                // The exception is printed and the partly filled object is still returned, holding
                // the keys put before the failure.
                e.printStackTrace();
            }
            return obj;
        }
    }

    /**
     * RECORDITEMS must not be null. An empty list gives "[]", and persons keep their list order in
     * the array.
     */
    public String getPersonsJSONString() {
        JSONArray arr = new JSONArray();
        for (CompanyPersonRecordItem person: RECORDITEMS) {
            arr.put(person.toJSONObject());
        }
        return arr.toString();
    }

}
