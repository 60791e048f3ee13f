// Part of the backend stand-in (see BackendStub): the user's own profile, avatar and visitor documents.
package backendstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class ProfileApi {

    private static final String[] TEXT_FIELDS = {"lastname", "firstname", "secondname", "mobilephone", "city",
            "company", "post", "phone", "whatsapp", "telegram", "view_contacts", "website", "company_info", "user_info"};
    private static final String[] ID_FIELDS = {"gender_id", "country_id", "region_id", "staffcount_id", "influence_id"};

    /** set_user_profile: the fields sent replace the user's; last and first name may not be empty. */
    static JsonObject setUserProfile(JsonObject user, Map<String, String> params) {
        for (String name : new String[]{"lastname", "firstname"}) {
            if (params.getOrDefault(name, "").trim().isEmpty()) throw new IllegalArgumentException("Missing parameter " + name);
        }
        JsonObject profile = user.getAsJsonObject("profile");
        for (String name : TEXT_FIELDS) {
            if (params.containsKey(name)) profile.addProperty(name, params.get(name).trim());
        }
        for (String name : ID_FIELDS) {
            if (!params.containsKey(name)) continue;
            try {
                profile.addProperty(name, Long.parseLong(params.get(name).trim()));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Bad parameter " + name);
            }
        }
        user.addProperty("modified", BackendStub.now());
        return BackendStub.ok();
    }

    /** upd_user_avatar: keeps the sent file, served as /files/avatar_<user id>_<n>.<ext>, as the avatar. */
    static JsonObject updUserAvatar(JsonObject user, Multipart.Upload upload, Map<String, byte[]> uploads) {
        if (upload == null || upload.bytes.length == 0) throw new IllegalArgumentException("Missing file");
        int dot = upload.fileName.lastIndexOf('.');
        String name = "avatar_" + user.getAsJsonObject("profile").get("user_id").getAsLong() + "_" + (uploads.size() + 1)
                + (dot >= 0 ? upload.fileName.substring(dot).toLowerCase() : ".jpg");
        uploads.put(name, upload.bytes);
        user.getAsJsonObject("profile").addProperty("avatar", "/files/" + name);
        user.addProperty("modified", BackendStub.now());
        JsonObject answer = BackendStub.ok();
        answer.addProperty("file", "/files/" + name);
        return answer;
    }

    /**
     * get_ticket / get_vcard of index2.php: the file of the document (ticket.pdf, vcard.pdf) when
     * code is a visitor code of exposition expo_id, "" when it is not; null for other methods.
     * The code itself is the key, so the link also opens in a browser.
     */
    static String documentName(JsonObject data, Map<String, String> params) {
        String method = params.getOrDefault("method", "");
        if (!method.equals("get_ticket") && !method.equals("get_vcard")) return null;
        String expoId = params.getOrDefault("expo_id", "").trim();
        String code = params.getOrDefault("code", "").trim();
        for (JsonElement e : data.getAsJsonArray("EXPOSITIONS")) {
            if (!e.getAsJsonObject().get("id").getAsString().equals(expoId)) continue;
            for (JsonElement a : e.getAsJsonObject().getAsJsonArray("access")) {
                JsonObject access = a.getAsJsonObject();
                if (!code.isEmpty() && access.has("visitor_code") && access.get("visitor_code").getAsString().equals(code)) {
                    return method.equals("get_ticket") ? "ticket.pdf" : "vcard.pdf";
                }
            }
        }
        return "";
    }
}
