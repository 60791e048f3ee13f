// Part of the backend stand-in (see BackendStub): a manager's meetings with their feeds, statuses,
// participants and survey answers, and the matchmaking appointments with company staff.
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Map;

import static backendstub.BackendStub.access;
import static backendstub.BackendStub.find;
import static backendstub.BackendStub.nextId;
import static backendstub.BackendStub.table;

class MeetingsApi {

    private static final int STATUS_CANCELED = 2;
    private static final int STATUS_REJECTED = 3;
    private static final String[] CONNECTION_PARAMS = {"method", "api", "app", "lgn", "pswd", "devicekey"};

    /** add_meet: a meeting of the user's company with the visitor whose badge code is the cart key. */
    static JsonObject addMeet(JsonObject data, JsonObject user, Map<String, String> params) {
        long expoId = BackendStub.number(params, "expo_id");
        long compId = BackendStub.number(params, "comp_id");
        String cartKey = BackendStub.text(params, "cartkey");
        if (!BackendStub.managesCompany(data, user, expoId, compId)) {
            return BackendStub.error("You manage no exhibitor " + compId + " at exposition " + expoId);
        }
        JsonObject visitor = BackendStub.visitorOf(data, find(data, "EXPOSITIONS", "id", expoId), cartKey);
        if (visitor == null) return BackendStub.error("No visitor with code " + cartKey);
        JsonObject meet = new JsonObject();
        meet.addProperty("id", nextId(data, "MANAGER_MEETS"));
        meet.addProperty("exposition_id", expoId);
        meet.addProperty("company_id", compId);
        meet.addProperty("date", BackendStub.now());
        meet.addProperty("status", "1");
        meet.addProperty("trash", 0);
        meet.addProperty("cart_guid", cartKey);
        meet.addProperty("meet_num", params.getOrDefault("meet_number", ""));
        meet.addProperty("other_manager", "");
        JsonObject profile = visitor.getAsJsonObject("profile");
        meet.addProperty("visitor_name", profile.get("firstname").getAsString() + " " + profile.get("lastname").getAsString());
        meet.addProperty("modified", BackendStub.now());
        table(data, "MANAGER_MEETS").add(meet);
        JsonObject answer = BackendStub.ok();
        answer.addProperty("MEET_ID", meet.get("id").getAsLong());
        return answer;
    }

    /**
     * add_meet_ext: a message (part "value") or a file (part "file", kept and served under /files/)
     * added to the feed of one of the user's meetings.
     */
    static JsonObject addMeetExt(JsonObject data, JsonObject user, Map<String, String> params,
                                 Multipart.Upload upload, Map<String, byte[]> uploads) {
        JsonObject meet = managedMeet(data, user, BackendStub.number(params, "meet_id"));
        long type = BackendStub.number(params, "type");
        String msg = params.getOrDefault("value", "").trim();
        String filePath = "";
        if (upload != null) {
            String name = "meet_" + meet.get("id").getAsLong() + "_" + (uploads.size() + 1) + "_"
                    + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            uploads.put(name, upload.bytes);
            filePath = "/files/" + name;
            if (msg.isEmpty()) msg = upload.fileName;
        } else if (msg.isEmpty()) {
            throw new IllegalArgumentException("Missing parameter value");
        }
        JsonObject ext = addExt(data, meet, user, type, msg, filePath, params.get("datecheck"));
        JsonObject answer = BackendStub.ok();
        answer.addProperty("meet_ext_id", ext.get("id").getAsLong());
        answer.addProperty("file", filePath);
        return answer;
    }

    /** set_meet_status: the meeting's new status; its message joins the meeting's correspondence. */
    static JsonObject setMeetStatus(JsonObject data, JsonObject user, Map<String, String> params) {
        JsonObject meet = managedMeet(data, user, BackendStub.number(params, "meet_id"));
        meet.addProperty("status", String.valueOf(BackendStub.number(params, "status")));
        meet.addProperty("modified", BackendStub.now());
        String message = params.getOrDefault("message", "").trim();
        if (!message.isEmpty()) addExt(data, meet, user, 1, message, "", params.get("datecheck"));
        return BackendStub.ok();
    }

    /** add_cart: registers a person (a cart) at an exposition the user takes part in. */
    static JsonObject addCart(JsonObject data, JsonObject user, Map<String, String> params) {
        long expoId = BackendStub.number(params, "expo_id");
        BackendStub.text(params, "cartkey");
        if (access(data, expoId, user) == null) return BackendStub.error("Exposition " + expoId + " is not available");
        JsonObject cart = new JsonObject();
        cart.addProperty("id", nextId(data, "CARTS"));
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!Arrays.asList(CONNECTION_PARAMS).contains(param.getKey())) cart.addProperty(param.getKey(), param.getValue());
        }
        cart.addProperty("user_id", BackendStub.userId(user));
        cart.addProperty("modified", BackendStub.now());
        table(data, "CARTS").add(cart);
        return BackendStub.ok();
    }

    /** get_surveys: the published surveys of a company (comp_id) at an exposition. */
    static JsonObject surveys(JsonObject data, Map<String, String> params) {
        long expoId = BackendStub.number(params, "expo_id");
        long compId = BackendStub.number(params, "comp_id");
        JsonArray items = new JsonArray();
        for (JsonElement e : table(data, "SURVEYS")) {
            JsonObject survey = e.getAsJsonObject();
            if (survey.get("exposition_id").getAsLong() == expoId && survey.get("company_id").getAsLong() == compId
                    && "1".equals(survey.get("published").getAsString()) && !"1".equals(survey.get("trash").getAsString())) {
                items.add(survey);
            }
        }
        return BackendStub.list(items);
    }

    /** get_survey_questions: the questions of one of the surveys that get_surveys lists. */
    static JsonObject surveyQuestions(JsonObject data, Map<String, String> params) {
        JsonObject survey = survey(data, params);
        return BackendStub.list(BackendStub.rows(data, "SURVEY_QUESTIONS", "survey_id", survey.get("id").getAsLong()));
    }

    /** add_survey_answer: keeps the answer of the person with the cart key to one question. */
    static JsonObject addSurveyAnswer(JsonObject data, JsonObject user, Map<String, String> params) {
        JsonObject survey = survey(data, params);
        JsonObject question = find(data, "SURVEY_QUESTIONS", "id", BackendStub.number(params, "question_id"));
        if (question == null || question.get("survey_id").getAsLong() != survey.get("id").getAsLong()) {
            return BackendStub.error("No question " + params.get("question_id") + " in survey " + params.get("survey_id"));
        }
        JsonObject answerRow = new JsonObject();
        answerRow.addProperty("id", nextId(data, "SURVEY_ANSWERS"));
        answerRow.addProperty("user_id", BackendStub.userId(user));
        for (String name : new String[]{"expo_id", "comp_id", "survey_id", "question_id", "cartkey", "values", "value_other", "datecheck", "lang"}) {
            answerRow.addProperty(name, params.getOrDefault(name, ""));
        }
        answerRow.addProperty("modified", BackendStub.now());
        table(data, "SURVEY_ANSWERS").add(answerRow);
        return BackendStub.ok();
    }

    /**
     * get_appointments_user: the appointments at the exposition that the person staf_id takes part
     * in, and his work time: the exposition's hours on each of its days.
     */
    static JsonObject appointments(JsonObject data, JsonObject user, Map<String, String> params) {
        long expoId = BackendStub.number(params, "expo_id");
        long personId = BackendStub.number(params, "staf_id");
        if (access(data, expoId, user) == null) return BackendStub.error("Exposition " + expoId + " is not available");
        JsonArray items = new JsonArray();
        for (JsonElement e : table(data, "APPOINTMENTS")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("exposition_id").getAsLong() == expoId
                    && (row.get("staff").getAsLong() == personId || row.get("user").getAsLong() == personId)) {
                items.add(row);
            }
        }
        JsonObject exposition = find(data, "EXPOSITIONS", "id", expoId);
        LocalDateTime start = LocalDateTime.parse(exposition.get("datestart").getAsString(), BackendStub.DATE_FORMAT);
        LocalDateTime end = LocalDateTime.parse(exposition.get("dateend").getAsString(), BackendStub.DATE_FORMAT);
        JsonArray workTime = new JsonArray();
        for (LocalDate day = start.toLocalDate(); !day.isAfter(end.toLocalDate()); day = day.plusDays(1)) {
            JsonObject row = new JsonObject();
            row.addProperty("date", day.toString());
            row.addProperty("timestart", start.toLocalTime().toString());
            row.addProperty("timeend", end.toLocalTime().toString());
            workTime.add(row);
        }
        JsonObject answer = BackendStub.list(items);
        answer.add("WORKTIME", workTime);
        return answer;
    }

    /**
     * add_appointment_user: the user asks a company's staff member for a meeting. The time must be
     * free for both; the user confirms at once, the staff member's answer is awaited.
     */
    static JsonObject addAppointment(JsonObject data, JsonObject user, Map<String, String> params) {
        long expoId = BackendStub.number(params, "expo_id");
        long staffId = BackendStub.number(params, "staff_id");
        long userId = BackendStub.userId(user);
        if (access(data, expoId, user) == null) return BackendStub.error("Exposition " + expoId + " is not available");
        if (find(data, "COMP_CONTACTS", "user_id", staffId) == null) return BackendStub.error("No staff member " + staffId);
        LocalDateTime start = dateTime(params, "dtstart");
        LocalDateTime end = dateTime(params, "dtend");
        if (!end.isAfter(start)) throw new IllegalArgumentException("Bad parameter dtend");
        for (JsonElement e : table(data, "APPOINTMENTS")) {
            JsonObject row = e.getAsJsonObject();
            boolean sharesPerson = row.get("staff").getAsLong() == staffId || row.get("user").getAsLong() == userId;
            LocalDateTime rowStart = LocalDateTime.parse(day(row) + " " + row.get("sTime").getAsString(), BackendStub.DATE_FORMAT);
            LocalDateTime rowEnd = LocalDateTime.parse(day(row) + " " + row.get("eTime").getAsString(), BackendStub.DATE_FORMAT);
            if (sharesPerson && isActive(row) && rowStart.isBefore(end) && start.isBefore(rowEnd)) {
                return BackendStub.error("The time " + start.toLocalTime() + " is already taken");
            }
        }
        JsonObject profile = user.getAsJsonObject("profile");
        JsonObject row = new JsonObject();
        row.addProperty("id", nextId(data, "APPOINTMENTS"));
        row.addProperty("user", userId);
        row.addProperty("staff", staffId);
        row.addProperty("appointmentDate", start.toLocalDate().toString());
        row.addProperty("startingTime", start.getHour() * 60 + start.getMinute());
        row.addProperty("endingTime", end.getHour() * 60 + end.getMinute());
        row.addProperty("sTime", start.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        row.addProperty("eTime", end.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        row.addProperty("name", profile.get("firstname").getAsString() + " " + profile.get("lastname").getAsString());
        row.addProperty("keyring", "");
        row.addProperty("published", 1);
        row.addProperty("checked_out", 1);
        row.addProperty("status_staff", 0);
        row.addProperty("status_user", 1);
        row.addProperty("exposition_id", expoId);
        row.addProperty("target", BackendStub.number(params, "target_id"));
        row.addProperty("place_id", BackendStub.number(params, "place_id"));
        row.addProperty("comments", params.getOrDefault("comments", ""));
        row.addProperty("address", "");
        row.addProperty("created", BackendStub.now());
        row.addProperty("modified", BackendStub.now());
        table(data, "APPOINTMENTS").add(row);
        JsonObject answer = BackendStub.ok();
        answer.addProperty("MMID", row.get("id").getAsLong());
        return answer;
    }

    /** set_appointment_status: the user's answer on his side of the appointment (0 to 4). */
    static JsonObject setAppointmentStatus(JsonObject data, JsonObject user, Map<String, String> params) {
        JsonObject row = find(data, "APPOINTMENTS", "id", BackendStub.number(params, "appointment_id"));
        long status = BackendStub.number(params, "status");
        long userId = BackendStub.userId(user);
        if (row == null || row.get("exposition_id").getAsLong() != BackendStub.number(params, "expo_id")) {
            return BackendStub.error("No appointment " + params.get("appointment_id"));
        }
        if (status < 0 || status > 4) throw new IllegalArgumentException("Bad parameter status");
        if (row.get("user").getAsLong() == userId) {
            row.addProperty("status_user", status);
        } else if (row.get("staff").getAsLong() == userId) {
            row.addProperty("status_staff", status);
        } else {
            return BackendStub.error("The appointment " + row.get("id") + " is not yours");
        }
        row.addProperty("modified", BackendStub.now());
        return BackendStub.ok();
    }

    //--- Data -----------------------------------------------------------------------------------

    /** A meeting of the company that the user manages at the meeting's exposition. */
    private static JsonObject managedMeet(JsonObject data, JsonObject user, long meetId) {
        JsonObject meet = find(data, "MANAGER_MEETS", "id", meetId);
        if (meet == null || !BackendStub.manages(data, user, meet)) {
            throw new IllegalArgumentException("Meeting " + meetId + " not found");
        }
        return meet;
    }

    private static JsonObject addExt(JsonObject data, JsonObject meet, JsonObject user, long type, String msg,
                                     String filePath, String dateCheck) {
        JsonObject ext = new JsonObject();
        ext.addProperty("id", nextId(data, "MEET_EXT"));
        ext.addProperty("meet_id", meet.get("id").getAsLong());
        ext.addProperty("type", type);
        ext.addProperty("created", BackendStub.now());
        ext.addProperty("datecheck", dateCheck == null || dateCheck.trim().isEmpty() ? BackendStub.now() : dateCheck.trim());
        ext.addProperty("msg", msg);
        ext.addProperty("filepath", filePath);
        ext.addProperty("trash", 0);
        ext.addProperty("author_id", BackendStub.userId(user));
        ext.addProperty("modified", BackendStub.now());
        table(data, "MEET_EXT").add(ext);
        // The meeting changes with its feed, so that syncs since a date fetch the feed again.
        meet.addProperty("modified", BackendStub.now());
        return ext;
    }

    private static JsonObject survey(JsonObject data, Map<String, String> params) {
        JsonObject survey = find(data, "SURVEYS", "id", BackendStub.number(params, "survey_id"));
        if (survey == null || survey.get("exposition_id").getAsLong() != BackendStub.number(params, "expo_id")) {
            throw new IllegalArgumentException("No survey " + params.get("survey_id"));
        }
        return survey;
    }

    private static LocalDateTime dateTime(Map<String, String> params, String name) {
        try {
            return LocalDateTime.parse(BackendStub.text(params, name), BackendStub.DATE_FORMAT);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Bad parameter " + name);
        }
    }

    /** The day of an appointment; the date may carry a time after it. */
    private static String day(JsonObject appointment) {
        return appointment.get("appointmentDate").getAsString().substring(0, 10);
    }

    /** Published and neither canceled nor rejected by either side. */
    private static boolean isActive(JsonObject appointment) {
        for (String side : new String[]{"status_user", "status_staff"}) {
            int status = appointment.get(side).getAsInt();
            if (status == STATUS_CANCELED || status == STATUS_REJECTED) return false;
        }
        return appointment.get("published").getAsInt() == 1;
    }
}
