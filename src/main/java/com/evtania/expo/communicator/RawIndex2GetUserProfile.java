/*
 * Holds a user-profile answer as two string maps, field values under RECORDITEMS and field labels
 * under FIELDNAMES, with constants for the keys callers look up. getVisitorStatusId reads one
 * entry as an integer, and getJSONString serializes both maps back into a JSON object under the
 * same two keys.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.utils.ExpodatHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RawIndex2GetUserProfile extends RawApiAnswer {

    public static final String RECORDITEMS_KEY = "RECORDITEMS";
    public static final String FIELDNAMES_KEY = "FIELDNAMES";

    public static final String LASTNAME_ALIAS_KEY = "lastname";

    public static final String FIRSTNAME_ALIAS_KEY = "firstname";

    public static final String SECONDNAME_ALIAS_KEY = "secondname";

    public static final String COMPANY_ALIAS_KEY = "company";

    public static final String POST_ALIAS_KEY = "post";

    public static final String EMAIL_ALIAS_KEY = "email";

    public static final String MOBILE_PHONE_ALIAS_KEY = "mobilephone";

    public static final String COUNTRY_ALIAS_KEY = "country";

    public static final String VISITOR_STATUS_ID = "visitor_status_id";

    public static final String WEBSITE_ALIAS_KEY = "website";

    public static final String PHONE_ALIAS_KEY = "phone";

    public static final String AVATAR_ALIAS_KEY = "avatar";

    public static final String EMAIL2_ALIAS_KEY = "email2";

    public static final String KEY_PASS = "KeyPass";


    public static final String EVTANIA_AC_CODE_KEY = "ac_code";

    public int RECORDCOUNT;
    public Map<String,String> RECORDITEMS;
    public Map<String,String> FIELDNAMES;

    /**
     * Returns -1 when the entry is missing, is not a number, or the map itself is null, because
     * each of these cases throws and is caught here. For example, "3" gives 3.
     */
    public int getVisitorStatusId() {
        int visitorStatusId;
        try {
            visitorStatusId = Integer.valueOf(RECORDITEMS.get(VISITOR_STATUS_ID));
        } catch (Exception e) {
            e.printStackTrace();
            visitorStatusId = -1;
        }
        return visitorStatusId;
    }

    public String getJSONString(){
        String jsonString = null;

        try{
            JSONObject mainObject = new JSONObject();
            JSONObject recordItemsObject = new JSONObject();
            JSONObject fieldNamesObject = new JSONObject();

            // The empty inner objects are attached first and filled afterwards. This works because
            // the main object holds references to them, so the result looks like
            // {"RECORDITEMS":{...},"FIELDNAMES":{...}}.
            mainObject.put(RECORDITEMS_KEY,recordItemsObject);
            mainObject.put(FIELDNAMES_KEY,fieldNamesObject);

            // Both maps must be non-null, because a NullPointerException from iterating a null map
            // is not caught by the JSONException handler.
            for(Map.Entry<String,String> ent : RECORDITEMS.entrySet()){
                recordItemsObject.put(ent.getKey(),ent.getValue());
            }

            for(Map.Entry<String,String> ent : FIELDNAMES.entrySet()){
                fieldNamesObject.put(ent.getKey(),ent.getValue());
            }

            jsonString = mainObject.toString();

        } catch(JSONException err){
            // On a JSONException the error is only logged, and the method returns null.
            ExpodatHelper.logVerbose("getJSONString", err.toString());
        }


        return jsonString;
    }
}
