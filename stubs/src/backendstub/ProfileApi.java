// Part of the backend stand-in (see BackendStub): the user's own profile and avatar, and each visitor's
// ticket and vCard PDF.
package backendstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Function;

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
     * get_ticket / get_vcard of index2.php: the visitor's ticket or vCard PDF, made from his data, when
     * code is a visitor code of exposition expo_id, an empty array when it is not; null for other
     * methods. The code itself is the key, so the link also opens in a browser.
     */
    static byte[] document(JsonObject data, Map<String, String> params) {
        String method = params.getOrDefault("method", "");
        if (!method.equals("get_ticket") && !method.equals("get_vcard")) return null;
        String expoId = params.getOrDefault("expo_id", "").trim();
        String code = params.getOrDefault("code", "").trim();
        for (JsonElement e : data.getAsJsonArray("EXPOSITIONS")) {
            JsonObject exposition = e.getAsJsonObject();
            if (!exposition.get("id").getAsString().equals(expoId)) continue;
            for (JsonElement a : exposition.getAsJsonArray("access")) {
                JsonObject access = a.getAsJsonObject();
                if (!code.isEmpty() && access.has("visitor_code") && access.get("visitor_code").getAsString().equals(code)) {
                    JsonObject profile = BackendStub.visitorOf(data, exposition, code).getAsJsonObject("profile");
                    Function<String, String> field = key -> profile.has(key) ? profile.get(key).getAsString() : "";
                    String name = field.apply("lastname") + " " + field.apply("firstname");
                    return method.equals("get_ticket")
                            ? pdf(exposition.get("name_en").getAsString(), "Visitor ticket", name, field.apply("company"), "Code " + code)
                            : pdf("Business card", name, field.apply("post"), field.apply("company"),
                                    field.apply("email"), field.apply("mobilephone"), "Code " + code);
                }
            }
        }
        return new byte[0];
    }

    /** A one-page PDF of 300 x 200 points with the lines in Helvetica; what Latin-1 lacks becomes "?". */
    private static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 20 180 Td");
        for (String line : lines) text.append(" (").append(line.replaceAll("[()\\\\]", "\\\\$0")).append(") '");
        String content = text.append(" ET").toString().replaceAll("[^\\x00-\\xff]", "?");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefOffset = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(xrefOffset).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
