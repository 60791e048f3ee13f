// Stands in for the app's backend server (/index.php and /index2.php), which can't be had here.
// A small HTTP server that answers the app's API from the data held in backend-seed.json and
// keeps what the app writes (favourites, messages, device tokens, profiles, avatars) for later reads.
// It serves the images that the seed names from images/ beside the seed, and makes each visitor's
// ticket and vCard PDF from his data.
package backendstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data store is one JSON object: the sections of get_expositions_data under their wire names
 * (EXHIBITORS, PROGRAMS, COMPANY, ...), plus USERS, EXPOSITIONS (each with an "access" list of the
 * users who may see it), ANKET, MANAGER_MEETS, MEET_EXT, MESSAGES, DEVICE_TOKENS, PROMOCODES, FAQ,
 * SURVEYS, SURVEY_QUESTIONS, APPOINTMENTS and CARD_FIELDS. Every row keeps a "modified" time. In the
 * seed, a string "${now}", "${now+3d}", "${now-1d 10:00}" stands for that time relative to the start
 * of the server, and "${host}" in an answer for the server's own address (for the hall scheme's logos,
 * which the app takes as they are).
 */
public class BackendStub {

    static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern NOW_TOKEN = Pattern.compile("\\$\\{now(?:([+-]\\d+)d)?(?: (\\d\\d:\\d\\d))?\\}");
    private static final List<String> SECTIONS = Arrays.asList("ATTACHES", "EXHIBITORS", "PROGRAMS", "NEWS",
            "COMPANY", "ITEMS", "BROADCASTS", "FAV_PROGR", "FAV_COMP", "DIRECTORY", "RUBRICATORS", "COMP_GALLERY",
            "VISITORS", "COMP_CONTACTS", "MOBAPPIMAGES");
    private static final List<String> TABLES = Arrays.asList("USERS", "EXPOSITIONS", "ANKET", "MANAGER_MEETS",
            "MEET_EXT", "MESSAGES", "DEVICE_TOKENS", "PROMOCODES");
    private static final String NOT_AUTHORIZED = "NOT_AUTHORIZED";

    private final JsonObject mData;
    private final Path mDataDir;
    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random mRandom = new Random();
    private final Map<String, byte[]> mUploads = new ConcurrentHashMap<>();

    private BackendStub(int port) throws IOException {
        String seedPath = System.getProperty("backendstub.seed");
        mData = readSeed(seedPath);
        mDataDir = seedPath != null ? Paths.get(seedPath).toAbsolutePath().getParent() : null;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** Puts the data store back to the seed, dropping all that the app wrote. */
    public void reset() throws IOException {
        JsonObject seed = readSeed(System.getProperty("backendstub.seed"));
        synchronized (mData) {
            for (String name : new ArrayList<>(mData.keySet())) mData.remove(name);
            for (Map.Entry<String, JsonElement> entry : seed.entrySet()) mData.add(entry.getKey(), entry.getValue());
        }
        mUploads.clear();
    }

    private static JsonObject readSeed(String seedPath) throws IOException {
        InputStream in = seedPath != null ? Files.newInputStream(Paths.get(seedPath))
                : BackendStub.class.getResourceAsStream("/backend-seed.json");
        if (in == null) {
            throw new IOException("backend-seed.json is not on the class path");
        }
        JsonObject data;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        resolveDates(data);
        for (String name : SECTIONS) {
            if (!data.has(name)) data.add(name, new JsonArray());
        }
        for (String name : TABLES) {
            if (!data.has(name)) data.add(name, new JsonArray());
        }
        return data;
    }

    /** A copy of the data store as it is now. */
    public JsonObject getData() {
        synchronized (mData) {
            return mData.deepCopy();
        }
    }

    public static void main(String[] args) throws Exception {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + stub.getPort());
        Thread.currentThread().join();
    }

    //--- HTTP -----------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/") || path.startsWith("/images/")) {
                int slash = path.indexOf('/', 1);
                serveFile(exchange, path.substring(1, slash), path.substring(slash + 1));
                return;
            }
            String script = path.equals("/index.php") ? "index" : path.equals("/index2.php") ? "index2" : null;
            if (script == null) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            Multipart.Upload upload = Multipart.read(exchange, params);
            byte[] document;
            synchronized (mData) {
                document = script.equals("index2") ? ProfileApi.document(mData, params) : null;
            }
            if (document != null) {
                if (document.length > 0) send(exchange, 200, "application/pdf", document);
                else send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String json;
            synchronized (mData) {
                JsonObject answer = answer(script, params, upload);
                answer.addProperty("TIME", now());
                json = mGson.toJson(answer).replace("${host}", "http://127.0.0.1:" + getPort());
            }
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** A file of the directory (files or images) beside the seed; under files also what the app uploaded. */
    private void serveFile(HttpExchange exchange, String dir, String name) throws IOException {
        byte[] bytes = dir.equals("files") ? mUploads.get(name) : null;
        if (bytes == null && !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.contains("..")) {
            if (mDataDir != null) {
                Path file = mDataDir.resolve(dir).resolve(name);
                if (Files.isRegularFile(file)) bytes = Files.readAllBytes(file);
            } else {
                try (InputStream in = BackendStub.class.getResourceAsStream("/" + dir + "/" + name)) {
                    if (in != null) bytes = in.readAllBytes();
                }
            }
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(exchange, 200, type != null ? type : "application/octet-stream", bytes);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query parameters; where a name comes twice the first value is kept. */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.putIfAbsent(name, value);
        }
        return params;
    }

    //--- API ------------------------------------------------------------------------------------

    private JsonObject answer(String script, Map<String, String> params, Multipart.Upload upload) {
        String method = script + ":" + params.getOrDefault("method", "");
        JsonObject account = findAccount(params.get("lgn"), params.get("pswd"));
        try {
            if (method.equals("index:auth")) {
                if (account == null || account.has("service")) return error("Wrong login or password");
                JsonObject answer = ok();
                answer.addProperty("SID", account.get("guid").getAsString());
                answer.addProperty("EMAIL", profile(account).get("email").getAsString());
                return answer;
            }
            if (method.equals("index:reset_pass") || method.equals("index:add_user")) {
                if (account == null || !account.has("service")) return notAuthorized();
                return method.equals("index:reset_pass") ? resetPass(params) : addUser(params);
            }
            // Help is read on the sign-in screen, before anyone has signed in.
            if (method.equals("index2:get_faq")) return list(table("FAQ"));
            if (account == null || account.has("service")) return notAuthorized();
            switch (method) {
                case "index:get_next_expositions_for_visitor": return nextExpositions(account);
                case "index:get_expositions_data": return expositionsData(account, params);
                case "index:get_user_profile": return userProfile(account, params);
                case "index:set_user_profile": return ProfileApi.setUserProfile(account, params);
                case "index:upd_user_avatar": return ProfileApi.updUserAvatar(account, upload, mUploads);
                case "index:get_company_contacts": return companyContacts(params);
                case "index:get_anket": return anket(account, params);
                case "index:upd_fav_company": return updFavCompany(account, params);
                case "index:upd_fav_program": return updFavProgram(account, params);
                case "index:add_message": return addMessage(account, params);
                case "index2:get_manager_meets": return managerMeets(account, params);
                case "index2:get_meet_ext": return meetExt(account, params);
                case "index2:get_user_profile": return codeUserProfile(account, params);
                case "index2:set_device_token": return setDeviceToken(account, params);
                case "index2:activate_promocode": return activatePromocode(account, params);
                case "index2:add_meet": return MeetingsApi.addMeet(mData, account, params);
                case "index2:add_meet_ext": return MeetingsApi.addMeetExt(mData, account, params, upload, mUploads);
                case "index2:set_meet_status": return MeetingsApi.setMeetStatus(mData, account, params);
                case "index:add_cart": return MeetingsApi.addCart(mData, account, params);
                case "index:get_surveys": return MeetingsApi.surveys(mData, params);
                case "index:get_survey_questions": return MeetingsApi.surveyQuestions(mData, params);
                case "index:add_survey_answer": return MeetingsApi.addSurveyAnswer(mData, account, params);
                case "index:get_appointments_user": return MeetingsApi.appointments(mData, account, params);
                case "index:add_appointment_user": return MeetingsApi.addAppointment(mData, account, params);
                case "index:set_appointment_status": return MeetingsApi.setAppointmentStatus(mData, account, params);
                default: return error("Unknown method " + params.get("method"));
            }
        } catch (IllegalArgumentException e) {
            return error(e.getMessage());
        }
    }

    private JsonObject resetPass(Map<String, String> params) {
        String email = text(params, "email");
        JsonObject user = findUserByEmail(email);
        if (user == null) return error("No user with e-mail " + email);
        user.addProperty("reset_requested", now());
        JsonObject answer = ok();
        answer.addProperty("MESSAGE", "Password reset instructions were sent to " + email);
        return answer;
    }

    private JsonObject addUser(Map<String, String> params) {
        String email = text(params, "email");
        if (findUserByEmail(email) != null) return error("A user with e-mail " + email + " already exists");
        long userId = 0;
        for (JsonElement e : table("USERS")) {
            if (e.getAsJsonObject().has("profile")) userId = Math.max(userId, profile(e.getAsJsonObject()).get("user_id").getAsLong());
        }
        userId++;
        JsonObject profile = new JsonObject();
        profile.addProperty("id", userId);
        profile.addProperty("user_id", userId);
        profile.addProperty("cart_guid", UUID.randomUUID().toString());
        profile.addProperty("email", email);
        for (String name : new String[]{"lastname", "firstname", "secondname", "mobilephone"}) {
            profile.addProperty(name, params.getOrDefault(name, ""));
        }
        JsonObject user = new JsonObject();
        user.addProperty("login", email);
        user.addProperty("password", String.format("%08d", mRandom.nextInt(100000000)));
        user.addProperty("guid", UUID.randomUUID().toString());
        user.add("profile", profile);
        user.addProperty("modified", now());
        table("USERS").add(user);
        JsonObject answer = ok();
        answer.addProperty("MESSAGE", "The password was sent to " + email);
        return answer;
    }

    private JsonObject nextExpositions(JsonObject user) {
        JsonArray items = new JsonArray();
        for (JsonElement e : table("EXPOSITIONS")) {
            JsonObject access = access(e.getAsJsonObject(), userId(user));
            if (access == null) continue;
            JsonObject item = new JsonObject();
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                if (!field.getKey().equals("access")) item.add(field.getKey(), field.getValue());
            }
            for (Map.Entry<String, JsonElement> field : access.entrySet()) {
                if (!field.getKey().equals("user_id")) item.add(field.getKey(), field.getValue());
            }
            items.add(item);
        }
        return list(items);
    }

    private JsonObject expositionsData(JsonObject user, Map<String, String> params) {
        Set<Long> expoIds = new HashSet<>(ids(text(params, "expo_ids"), "expo_ids"));
        expoIds.retainAll(visibleExpositionIds(user));
        List<String> names = new ArrayList<>();
        for (String name : text(params, "ds_names").split(",")) {
            name = name.trim().toUpperCase();
            if (!SECTIONS.contains(name)) throw new IllegalArgumentException("Unknown data set " + name);
            names.add(name);
        }
        LocalDateTime since = date(params.get("datestart"), "datestart");
        long userId = userId(user);
        JsonObject answer = ok();
        answer.addProperty("SERVER_DT", now());
        for (String name : names) {
            JsonArray items = new JsonArray();
            for (JsonElement e : table(name)) {
                JsonObject row = e.getAsJsonObject();
                if (inScope(name, row, expoIds) && ownedBy(name, row, userId) && modifiedSince(row, since)) {
                    items.add(row);
                }
            }
            answer.add(name, list(items));
        }
        return answer;
    }

    private JsonObject userProfile(JsonObject user, Map<String, String> params) {
        JsonObject profile = profile(user);
        String email = params.get("email");
        if (email != null && !email.isEmpty() && !email.equalsIgnoreCase(profile.get("email").getAsString())) {
            return error("The profile of " + email + " is not available");
        }
        JsonObject answer = ok();
        for (Map.Entry<String, JsonElement> field : profile.entrySet()) {
            answer.add(field.getKey(), field.getValue());
        }
        return answer;
    }

    /** All contact persons of the company, the deleted ones (trash "1") included. */
    private JsonObject companyContacts(Map<String, String> params) {
        return list(rows(mData, "COMP_CONTACTS", "company_id", number(params, "company_id")));
    }

    /** The registration questionnaire of an exposition that the user may see. */
    private JsonObject anket(JsonObject user, Map<String, String> params) {
        long expoId = number(params, "expo_id");
        if (!visibleExpositionIds(user).contains(expoId)) return error("Exposition " + expoId + " is not available");
        return list(rows(mData, "ANKET", "exposition_id", expoId));
    }

    private JsonObject updFavCompany(JsonObject user, Map<String, String> params) {
        long expoId = number(params, "expo_id");
        return updFavourites(user, params, "FAV_COMP", "company_ids", "company_id",
                companyId -> exhibits(companyId, Set.of(expoId)));
    }

    private JsonObject updFavProgram(JsonObject user, Map<String, String> params) {
        long expoId = number(params, "expo_id");
        return updFavourites(user, params, "FAV_PROGR", "program_ids", "program_id", programId -> {
            JsonObject program = find("PROGRAMS", "id", programId);
            return program != null && program.get("exposition_id").getAsLong() == expoId;
        });
    }

    /** mode 1 adds the ids to the user's favourites, mode 0 removes them (their rows get trash 1). */
    private JsonObject updFavourites(JsonObject user, Map<String, String> params, String tableName,
                                     String idsParam, String idField, LongPredicate belongsToExposition) {
        long expoId = number(params, "expo_id");
        long mode = number(params, "mode");
        if (mode != 0 && mode != 1) throw new IllegalArgumentException("Bad parameter mode");
        if (!visibleExpositionIds(user).contains(expoId)) return error("Exposition " + expoId + " is not available");
        List<Long> ids = ids(params.getOrDefault(idsParam, ""), idsParam);
        for (long id : ids) {
            if (!belongsToExposition.test(id)) return error(idField + " " + id + " is not in exposition " + expoId);
        }
        long userId = userId(user);
        boolean withExpoId = tableName.equals("FAV_COMP");
        for (long id : ids) {
            JsonObject fav = null;
            for (JsonElement e : table(tableName)) {
                JsonObject row = e.getAsJsonObject();
                if (row.get("user_id").getAsLong() == userId && row.get(idField).getAsLong() == id
                        && (!withExpoId || row.get("exposition_id").getAsLong() == expoId)) {
                    fav = row;
                }
            }
            if (fav == null) {
                if (mode == 0) continue;
                fav = new JsonObject();
                fav.addProperty("id", nextId(tableName));
                fav.addProperty(idField, id);
                fav.addProperty("user_id", userId);
                if (withExpoId) fav.addProperty("exposition_id", expoId);
                fav.addProperty("created", now());
                table(tableName).add(fav);
            }
            fav.addProperty("trash", mode == 1 ? 0 : 1);
            fav.addProperty("modified", now());
        }
        return ok();
    }

    private JsonObject addMessage(JsonObject user, Map<String, String> params) {
        JsonObject message = new JsonObject();
        message.addProperty("id", nextId("MESSAGES"));
        message.addProperty("user_id", userId(user));
        message.addProperty("msg", text(params, "msg"));
        message.addProperty("created", now());
        message.addProperty("modified", now());
        table("MESSAGES").add(message);
        return ok();
    }

    private JsonObject managerMeets(JsonObject user, Map<String, String> params) {
        LocalDateTime since = date(params.get("date"), "date");
        JsonArray items = new JsonArray();
        for (JsonElement e : table("MANAGER_MEETS")) {
            if (manages(mData, user, e.getAsJsonObject()) && modifiedSince(e.getAsJsonObject(), since)) items.add(e);
        }
        return list(items);
    }

    private JsonObject meetExt(JsonObject user, Map<String, String> params) {
        long meetId = number(params, "meet_id");
        JsonObject meet = find("MANAGER_MEETS", "id", meetId);
        if (meet == null || !manages(mData, user, meet)) return error("Meeting " + meetId + " not found");
        return list(rows(mData, "MEET_EXT", "meet_id", meetId));
    }

    /** The card of the visitor whose badge code (12 digits, then a check digit and "-expo_id") is given. */
    private JsonObject codeUserProfile(JsonObject user, Map<String, String> params) {
        long expoId = number(params, "expo_id");
        String code = text(params, "code");
        JsonObject exposition = find("EXPOSITIONS", "id", expoId);
        if (exposition == null || access(exposition, userId(user)) == null) {
            return error("Exposition " + expoId + " is not available");
        }
        JsonObject cardOwner = visitorOf(mData, exposition, code);
        if (cardOwner == null) return error("No visitor with code " + code);
        JsonObject visitor = null;
        for (JsonElement e : table("VISITORS")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("user_id").getAsLong() == userId(cardOwner) && row.get("exposition_id").getAsLong() == expoId) {
                visitor = row;
            }
        }
        JsonObject fieldNames = mData.getAsJsonObject("CARD_FIELDS");
        JsonObject recordItems = new JsonObject();
        for (String field : fieldNames.keySet()) {
            JsonElement value = visitor != null && visitor.has(field) ? visitor.get(field) : profile(cardOwner).get(field);
            if (value != null && !value.isJsonNull()) recordItems.addProperty(field, value.getAsString());
        }
        JsonObject answer = ok();
        answer.addProperty("RECORDCOUNT", 1);
        answer.add("RECORDITEMS", recordItems);
        answer.add("FIELDNAMES", fieldNames.deepCopy());
        return answer;
    }

    private JsonObject setDeviceToken(JsonObject user, Map<String, String> params) {
        long expoId = number(params, "expo_id");
        String token = text(params, "token");
        JsonObject row = null;
        for (JsonElement e : table("DEVICE_TOKENS")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("user_id").getAsLong() == userId(user) && r.get("exposition_id").getAsLong() == expoId) row = r;
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("user_id", userId(user));
            row.addProperty("exposition_id", expoId);
            table("DEVICE_TOKENS").add(row);
        }
        row.addProperty("token", token);
        row.addProperty("modified", now());
        return ok();
    }

    /** A promo code opens its exposition to the user: he gets a visitor code and a visitor row there. */
    private JsonObject activatePromocode(JsonObject user, Map<String, String> params) {
        String code = text(params, "promocode");
        JsonObject promocode = null;
        for (JsonElement e : table("PROMOCODES")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) promocode = e.getAsJsonObject();
        }
        if (promocode == null) return error("Unknown promo code " + code);
        long expoId = promocode.get("exposition_id").getAsLong();
        JsonObject exposition = find("EXPOSITIONS", "id", expoId);
        long userId = userId(user);
        if (access(exposition, userId) != null) return ok();
        JsonObject access = new JsonObject();
        access.addProperty("user_id", userId);
        access.addProperty("visitor_code", String.format("2%04d%07d", expoId % 10000, userId % 10000000));
        access.addProperty("is_visitor", 1);
        exposition.getAsJsonArray("access").add(access);
        exposition.addProperty("modified", now());
        JsonObject profile = profile(user);
        JsonObject visitor = new JsonObject();
        visitor.addProperty("id", nextId("VISITORS"));
        visitor.addProperty("visitor_status_id", promocode.get("visitor_status_id").getAsLong());
        visitor.addProperty("user_id", userId);
        visitor.addProperty("exposition_id", expoId);
        visitor.addProperty("trash", "0");
        for (String name : new String[]{"lastname", "firstname", "secondname", "company", "post", "email"}) {
            if (profile.has(name)) visitor.add(name, profile.get(name));
        }
        visitor.addProperty("modified", now());
        table("VISITORS").add(visitor);
        return ok();
    }

    //--- Data -----------------------------------------------------------------------------------

    private JsonArray table(String name) {
        return table(mData, name);
    }

    private JsonObject find(String tableName, String field, long value) {
        return find(mData, tableName, field, value);
    }

    private long nextId(String tableName) {
        return nextId(mData, tableName);
    }

    /** A table of the data store; one that is not there yet starts empty. */
    static JsonArray table(JsonObject data, String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    static JsonObject find(JsonObject data, String tableName, String field, long value) {
        for (JsonElement e : table(data, tableName)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(field) && row.get(field).getAsLong() == value) return row;
        }
        return null;
    }

    /** The rows of a table whose field holds the value. */
    static JsonArray rows(JsonObject data, String tableName, String field, long value) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : table(data, tableName)) {
            if (e.getAsJsonObject().get(field).getAsLong() == value) rows.add(e);
        }
        return rows;
    }

    static long nextId(JsonObject data, String tableName) {
        long max = 0;
        for (JsonElement e : table(data, tableName)) max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        return max + 1;
    }

    private JsonObject findAccount(String login, String password) {
        if (login == null || password == null) return null;
        for (JsonElement e : table("USERS")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("login").getAsString().equalsIgnoreCase(login) && user.get("password").getAsString().equals(password)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject findUserByEmail(String email) {
        for (JsonElement e : table("USERS")) {
            JsonObject user = e.getAsJsonObject();
            if (user.has("profile") && profile(user).get("email").getAsString().equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    /** The user whose visitor code at the exposition is the badge code's first 12 digits. */
    static JsonObject visitorOf(JsonObject data, JsonObject exposition, String badgeCode) {
        String code = badgeCode.split("-")[0];
        code = code.substring(0, Math.min(12, code.length()));
        for (JsonElement e : exposition.getAsJsonArray("access")) {
            JsonObject access = e.getAsJsonObject();
            if (access.has("visitor_code") && access.get("visitor_code").getAsString().equals(code)) {
                for (JsonElement u : table(data, "USERS")) {
                    JsonObject user = u.getAsJsonObject();
                    if (user.has("profile") && userId(user) == access.get("user_id").getAsLong()) return user;
                }
            }
        }
        return null;
    }

    private static JsonObject profile(JsonObject user) {
        return user.getAsJsonObject("profile");
    }

    static long userId(JsonObject user) {
        return profile(user).get("user_id").getAsLong();
    }

    /** The user's access to the exposition, null when he has none. */
    static JsonObject access(JsonObject data, long expoId, JsonObject user) {
        JsonObject exposition = find(data, "EXPOSITIONS", "id", expoId);
        return exposition == null ? null : access(exposition, userId(user));
    }

    private static JsonObject access(JsonObject exposition, long userId) {
        for (JsonElement e : exposition.getAsJsonArray("access")) {
            if (e.getAsJsonObject().get("user_id").getAsLong() == userId) return e.getAsJsonObject();
        }
        return null;
    }

    private Set<Long> visibleExpositionIds(JsonObject user) {
        Set<Long> ids = new HashSet<>();
        for (JsonElement e : table("EXPOSITIONS")) {
            if (access(e.getAsJsonObject(), userId(user)) != null) ids.add(e.getAsJsonObject().get("id").getAsLong());
        }
        return ids;
    }

    /** A meeting belongs to the managers of its company at its exposition. */
    static boolean manages(JsonObject data, JsonObject user, JsonObject meet) {
        return managesCompany(data, user, meet.get("exposition_id").getAsLong(), meet.get("company_id").getAsLong());
    }

    static boolean managesCompany(JsonObject data, JsonObject user, long expoId, long companyId) {
        JsonObject access = access(data, expoId, user);
        return access != null && access.has("manager_comp_id") && access.get("manager_comp_id").getAsLong() == companyId;
    }

    private boolean exhibits(long companyId, Set<Long> expoIds) {
        for (JsonElement e : table("EXHIBITORS")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("id").getAsLong() == companyId && expoIds.contains(row.get("exposition_id").getAsLong())) return true;
        }
        return false;
    }

    /**
     * Whether a row of a section belongs to the chosen expositions: through its own exposition id,
     * its item or programme item, or its company exhibiting there. Rows with no such link (DIRECTORY)
     * belong to all.
     */
    private boolean inScope(String section, JsonObject row, Set<Long> expoIds) {
        JsonObject link = row;
        if (row.has("item_id") && !row.has("expo_id")) link = find("ITEMS", "item_id", row.get("item_id").getAsLong());
        if (row.has("program_id")) link = find("PROGRAMS", "id", row.get("program_id").getAsLong());
        if (link == null) return false;
        if (link.has("exposition_id")) return expoIds.contains(link.get("exposition_id").getAsLong());
        if (link.has("expo_id")) return expoIds.contains(link.get("expo_id").getAsLong());
        if (section.equals("COMPANY")) return exhibits(row.get("id").getAsLong(), expoIds);
        if (row.has("company_id")) return exhibits(row.get("company_id").getAsLong(), expoIds);
        return true;
    }

    /** Favourites are each user's own. */
    private static boolean ownedBy(String section, JsonObject row, long userId) {
        switch (section) {
            case "FAV_COMP":
            case "FAV_PROGR":
                return row.get("user_id").getAsLong() == userId;
            default:
                return true;
        }
    }

    /**
     * Rows modified at or after the given time (null: all rows). At the same second too, so that a
     * change made in the second of the last SERVER_DT is not lost.
     */
    private static boolean modifiedSince(JsonObject row, LocalDateTime since) {
        return since == null || (row.has("modified") && !parseDate(row.get("modified").getAsString()).isBefore(since));
    }

    //--- Values ---------------------------------------------------------------------------------

    static String now() {
        return LocalDateTime.now().format(DATE_FORMAT);
    }

    private static LocalDateTime parseDate(String value) {
        return LocalDateTime.parse(value.trim(), DATE_FORMAT);
    }

    private static LocalDateTime date(String value, String name) {
        if (value == null || value.trim().isEmpty()) return null;
        try {
            return parseDate(value);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Bad parameter " + name + ": " + value);
        }
    }

    static long number(Map<String, String> params, String name) {
        try {
            return Long.parseLong(params.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad parameter " + name);
        }
    }

    static String text(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) throw new IllegalArgumentException("Missing parameter " + name);
        return value.trim();
    }

    private static List<Long> ids(String value, String name) {
        List<Long> ids = new ArrayList<>();
        for (String id : value.split(",")) {
            if (id.trim().isEmpty()) continue;
            try {
                ids.add(Long.parseLong(id.trim()));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Bad parameter " + name);
            }
        }
        return ids;
    }

    static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("RES", "OK");
        answer.addProperty("MESSAGE", "");
        answer.addProperty("ERR_CODE", "");
        return answer;
    }

    static JsonObject error(String message) {
        JsonObject answer = ok();
        answer.addProperty("RES", "ERROR");
        answer.addProperty("MESSAGE", message);
        return answer;
    }

    private static JsonObject notAuthorized() {
        JsonObject answer = error("Not authorized: wrong login or password");
        answer.addProperty("ERR_CODE", NOT_AUTHORIZED);
        return answer;
    }

    static JsonObject list(JsonArray items) {
        JsonObject answer = ok();
        answer.addProperty("RECORDCOUNT", items.size());
        answer.add("RECORDITEMS", items);
        return answer;
    }

    /** Replaces the "${now...}" strings of the seed with times relative to now. */
    private static void resolveDates(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (String key : new ArrayList<>(object.keySet())) {
                JsonElement value = object.get(key);
                if (isNowToken(value)) object.add(key, new JsonPrimitive(resolveDate(value.getAsString())));
                else resolveDates(value);
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                if (isNowToken(array.get(i))) array.set(i, new JsonPrimitive(resolveDate(array.get(i).getAsString())));
                else resolveDates(array.get(i));
            }
        }
    }

    private static boolean isNowToken(JsonElement value) {
        return value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && value.getAsString().contains("${now");
    }

    private static String resolveDate(String value) {
        Matcher matcher = NOW_TOKEN.matcher(value);
        return matcher.replaceAll(m -> {
            LocalDateTime time = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
            if (m.group(1) != null) time = time.plusDays(Long.parseLong(m.group(1)));
            if (m.group(2) != null) time = time.toLocalDate().atTime(LocalTime.parse(m.group(2)));
            return time.format(DATE_FORMAT);
        });
    }
}
