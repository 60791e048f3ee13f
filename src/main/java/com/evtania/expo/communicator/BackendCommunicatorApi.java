/*
 * Sends the backend requests through Retrofit services over one shared OkHttp pool. initialize
 * must run before any request: it stores the application context and device key and builds the
 * Retrofit instance with the interceptor that adds the common parameters. Each API method creates
 * its service and runs the call through body, execute or executeOk; these three functions share
 * mLastErrorMessage, which every call clears first and then overwrites. Multipart uploads are
 * POSTs, so they send the common parameters as their own parts.
 */
package com.evtania.expo.communicator;

import android.content.Context;
import android.text.TextUtils;

import com.evtania.expo.R;
import com.evtania.expo.providers.ManagerMeetExt;
import com.evtania.expo.providers.Profile;
import com.evtania.expo.system.SystemUtils;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.utils.AuxManager;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * BackendCommunicator over the Retrofit interfaces of this package. Calls are synchronous, so
 * they run on worker threads.
 * <p>
 * Every GET also gets the common parameters api, app, lgn, pswd, devicekey and lang, each unless
 * the request already carries it. Methods returning a Raw answer return it whatever its RES; the
 * boolean (and addMeet) methods throw an Exception with the server's MESSAGE when RES is not
 * "OK". A transport failure (no connection, HTTP error, unreadable answer) is thrown. Either way
 * getLastErrorMessage() then tells the reason.
 */
public class BackendCommunicatorApi implements BackendCommunicator {

    /**
     * Sent as the api parameter on GETs and as a part in uploads.
     */
    private static final String API_VERSION = "1";
    private static final String METHOD_UPD_USER_AVATAR = "upd_user_avatar";
    private static final String METHOD_ADD_MEET_EXT = "add_meet_ext";
    /**
     * Form field name under which every uploaded file is sent.
     */
    private static final String FILE_PART = "file";
    /**
     * Media type of the plain text parts in the multipart uploads.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    // One connection pool for all instances; each instance adds its own parameters.
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build();

    /**
     * The application context when there is one, so an instance created from an activity does not
     * keep that activity alive.
     */
    private Context mContext;
    private Retrofit mRetrofit;
    /**
     * Read from AuxManager in initialize. setDeviceKey can later replace it for the requests that
     * follow.
     */
    private String mDeviceKey;
    /**
     * Holds the error of the most recent call only. Each new call first resets it to empty.
     */
    private String mLastErrorMessage = "";

    @Override
    public void initialize(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AuxManager auxManager = AuxManager.getInstance(mContext);
        mDeviceKey = auxManager.getDeviceKey();

        String host = auxManager.getApiHost();
        // newBuilder shares BASE_CLIENT's connection pool and timeouts. The interceptor is added
        // only to this instance's copy.
        OkHttpClient client = BASE_CLIENT.newBuilder()
                .addInterceptor(new CommonParamsInterceptor())
                .build();
        // Retrofit requires a base URL that ends in a slash, so "host/api" becomes "host/api/". A
        // host that already ends in one is kept.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(host.endsWith("/") ? host : host + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public String getLastErrorMessage() {
        return mLastErrorMessage;
    }

    @Override
    public void setDeviceKey(String deviceKey) {
        mDeviceKey = deviceKey;
    }

    /**
     * Adds the common query parameters to GET requests that do not carry them already.
     */
    private class CommonParamsInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Non-GET requests, such as the multipart uploads, pass through unchanged and carry
            // these values in their own parts.
            if (!"GET".equals(request.method())) {
                return chain.proceed(request);
            }
            HttpUrl url = request.url();
            HttpUrl.Builder builder = url.newBuilder();
            // The values are read on each request, so a login, password or language changed after
            // initialize is picked up.
            String[][] params = {
                    {"api", API_VERSION},
                    {"app", mContext.getPackageName()},
                    {"lgn", UserProfile.getInstance().getLogin()},
                    {"pswd", UserProfile.getInstance().getPassword()},
                    {"devicekey", mDeviceKey},
                    {"lang", getLang()}};
            for (String[] param : params) {
                // Null values are left out, and a parameter the request already has is kept. For
                // example, a request with lang=en is not given a second lang.
                if (param[1] != null && !url.queryParameterNames().contains(param[0])) {
                    builder.addQueryParameter(param[0], param[1]);
                }
            }
            return chain.proceed(request.newBuilder().url(builder.build()).build());
        }
    }

    private String getLang() {
        // Lower-cased with the root locale, so "EN" becomes "en" on any device locale.
        return AuxManager.getInstance(mContext).getDesiredLanguage().toLowerCase(Locale.ROOT);
    }

    private <T> T api(Class<T> service) {
        // Creates a new service proxy from the shared Retrofit instance on each call.
        return mRetrofit.create(service);
    }

    /**
     * Runs the call and returns its answer, never null. A non-OK answer sets the last error; a
     * transport failure sets it and is thrown.
     */
    private <T extends RawApiAnswer> T execute(Call<T> call) {
        T answer = body(call);
        // OK_RESULT is compared without regard to case, so "ok" also counts as success.
        if (!OK_RESULT.equalsIgnoreCase(answer.RES)) {
            mLastErrorMessage = errorText(answer);
        }
        return answer;
    }

    /**
     * Runs the call and returns its body, never null. A transport failure sets the last error and
     * is thrown; else the last error is cleared.
     */
    private <T> T body(Call<T> call) {
        // Cleared before the request, so a successful call leaves no earlier error behind.
        mLastErrorMessage = "";
        try {
            Response<T> response = call.execute();
            // An HTTP error or an empty body is turned into an IOException. It then goes through
            // the same catch as a network failure.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            return response.body();
        } catch (IOException | RuntimeException e) {
            // Falls back to toString when the exception has no message, so the stored error is
            // never null.
            mLastErrorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            // Rethrown unchecked, so even methods not declared to throw fail on transport errors.
            // Callers that catch Exception receive this message.
            throw new RuntimeException(mLastErrorMessage, e);
        }
    }

    /**
     * Like execute, and throws when the answer is not OK.
     */
    private <T extends RawApiAnswer> T executeOk(Call<T> call) throws Exception {
        T answer = execute(call);
        // Uses the text that execute stored, which may be MESSAGE, ERR_CODE or RES.
        if (!OK_RESULT.equalsIgnoreCase(answer.RES)) {
            throw new Exception(mLastErrorMessage);
        }
        return answer;
    }

    /**
     * Prefers MESSAGE, then ERR_CODE, then RES, and falls back to ERROR_RESULT when all three are
     * empty.
     */
    private static String errorText(RawApiAnswer answer) {
        if (!TextUtils.isEmpty(answer.MESSAGE)) {
            return answer.MESSAGE;
        }
        if (!TextUtils.isEmpty(answer.ERR_CODE)) {
            return answer.ERR_CODE;
        }
        return TextUtils.isEmpty(answer.RES) ? ERROR_RESULT : answer.RES;
    }

    private static RequestBody text(String value) {
        // A null value gives a null part, and Retrofit leaves null parts out of the request.
        return value == null ? null : RequestBody.create(value, TEXT);
    }

    private static MultipartBody.Part filePart(File file) {
        // The type is guessed from the file name, so "photo.jpg" is sent as image/jpeg. An unknown
        // extension is sent as application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        return MultipartBody.Part.createFormData(FILE_PART, file.getName(), RequestBody.create(file, mediaType));
    }

    // --- account -------------------------------------------------------------------------------

    /**
     * On success the profile gets the login, the password, the GUID (SID) and the e-mail.
     */
    @Override
    public boolean logIn(String login, String password) throws Exception {
        // executeOk throws on a non-OK answer before the profile is touched, so a failed login
        // changes nothing.
        RawAuth answer = executeOk(api(ApiAuth.class).auth(login, password));
        UserProfile profile = UserProfile.getInstance();
        profile.setLogin(login);
        profile.setPassword(password);
        profile.setUserGuid(answer.SID);
        // If the server returns no e-mail, the login is stored as the e-mail.
        profile.setEmail(TextUtils.isEmpty(answer.EMAIL) ? login : answer.EMAIL);
        return true;
    }

    @Override
    public boolean signIn(String login, String password) throws Exception {
        // Sign-in is the same request as logIn and updates the profile in the same way.
        return logIn(login, password);
    }

    @Override
    public boolean resetPassword(String email) throws Exception {
        // Signed with the app's service login and password from resources, not with the user's
        // credentials.
        executeOk(api(ApiResetPass.class).resetPass(mContext.getString(R.string.api_service_login),
                mContext.getString(R.string.api_service_password), email));
        return true;
    }

    @Override
    public boolean addUser(String email, String lastname, String firstname, String secondname, String mobilePhone) throws Exception {
        executeOk(api(ApiAddUser.class).addUser(mContext.getString(R.string.api_service_login),
                mContext.getString(R.string.api_service_password), email, lastname, firstname, secondname, mobilePhone));
        return true;
    }

    // --- own profile ---------------------------------------------------------------------------

    /**
     * Fills UserProfile.getInstance() from the server; on an error answer it stays as it is.
     */
    @Override
    public UserProfile getUserProfile(String email) {
        // A transport failure still throws. Only a non-OK answer falls through to the unchanged
        // singleton.
        RawGetUserProfile answer = execute(api(ApiGetUserProfile.class).getUserProfile(email));
        if (OK_RESULT.equalsIgnoreCase(answer.RES)) {
            return answer.toUserProfile();
        }
        return UserProfile.getInstance();
    }

    @Override
    public boolean updateUserProfile(UserProfile profile) throws Exception {
        executeOk(api(ApiGetUserProfile.class).setUserProfile(
                profile.getLastName(),
                profile.getFirstName(),
                profile.getSecondName(),
                profile.getMobilePhone(),
                profile.getCity(),
                profile.getCompany(),
                profile.getPost(),
                profile.getPhone(),
                profile.getWhatsapp(),
                profile.getTelegram(),
                profile.getViewContacts(),
                profile.getWebsite(),
                profile.getAboutCompany(),
                profile.getAboutMyself(),
                profile.getGenderId(),
                profile.getCountryId(),
                profile.getRegionId(),
                profile.getStaffCountId(),
                profile.getInfluenceId()));
        return true;
    }

    /**
     * Sends the local file fileName as the new avatar; the answer's file is its server path.
     */
    @Override
    public RawAddMeetExt updUserAvatar(String fileName, String params) {
        UserProfile profile = UserProfile.getInstance();
        // The upload sends the method name and the common parameters as parts, because the
        // interceptor covers only GETs.
        return execute(api(ApiUpdUserAvatar.class).apiUpdUserAvatar(
                text(METHOD_UPD_USER_AVATAR),
                text(API_VERSION),
                text(mContext.getPackageName()),
                text(profile.getLogin()),
                text(profile.getPassword()),
                text(mDeviceKey),
                text(getLang()),
                text(params),
                filePart(new File(fileName))));
    }

    @Override
    public RawIndex2GetUserProfile getCodeUserProfile(long expoId, String code) {
        return execute(api(ApiIndex2GetUserProfile.class).getUserProfile(expoId, code));
    }

    // --- registration, cart, visits ------------------------------------------------------------

    @Override
    public boolean addCart(Profile profile) throws Exception {
        // The expo id is sent as an int. The two nulls give those fields no value.
        executeOk(api(ApiAddCart.class).apiAddCart(
                profile.getEmail(),
                profile.getLastName(),
                profile.getFirstName(),
                profile.getSecondName(),
                profile.getCardKey(),
                profile.getDateCheck(),
                profile.getMobilePhone(),
                Long.valueOf(profile.getExpositionId()).intValue(),
                profile.getCity(),
                profile.getCompany(),
                profile.getPost(),
                profile.getEmailBiz(),
                profile.getWebsite(),
                null,
                null,
                profile.getPhone()));
        return true;
    }

    /**
     * The path already names the method, so a "method" entry of params is not sent again.
     */
    @Override
    public RawApiAnswer addCartSr(HashMap<String, String> params) throws Exception {
        // A copy, so the caller's map keeps its method entry.
        HashMap<String, String> query = new HashMap<>(params);
        query.remove("method");
        return execute(api(ApiAddCart.class).apiAddCartSelfReg(query));
    }

    @Override
    public RawActivatePromocode activatePromoCode(String promoCode) {
        return execute(api(ApiActivatePromocode.class).apiActivatePromocode(promoCode));
    }

    /**
     * The visit is sent without a stand (stand_id 0).
     */
    @Override
    public boolean apiAddVizit(String cartKey, String dateCheck, long expoId, long compId, String items) throws Exception {
        // The fifth argument, 0, is the stand id.
        executeOk(api(ApiAddVizit.class).apiAddVizit(cartKey, dateCheck, expoId, compId, 0, items));
        return true;
    }

    // --- catalogue -----------------------------------------------------------------------------

    @Override
    public RawGetNextExpositions getNextExpositions() {
        return execute(api(ApiGetNextExpositions.class).getNextExpositions());
    }

    @Override
    public RawGetExpositionsData getExpositionsData(String expoIds, String ds_names, String dateStart) {
        return execute(api(ApiGetExpositionsData.class).getExpositionsData(expoIds, ds_names, dateStart));
    }

    @Override
    public RawGetExposition getExposition(long expoId) {
        return execute(api(ApiGetExposition.class).getExposition(expoId));
    }

    @Override
    public RawGetExhibitors getExhibitors(long expoId) {
        return execute(api(ApiGetExhibitors.class).getExhibitors(expoId));
    }

    @Override
    public RawGetCompany getCompany(long compId) {
        return execute(api(ApiGetCompany.class).getCompany(compId));
    }

    @Override
    public RawGetCompanyContacts getCompanyContacts(long compId) {
        return execute(api(ApiGetCompanyContacts.class).getCompanyContacts(compId));
    }

    @Override
    public RawGetExpoProgram getExpoProgram(long expoId) {
        return execute(api(ApiGetExpoProgram.class).getExpoProgram(expoId));
    }

    /**
     * All directories (no pids filter).
     */
    @Override
    public RawGetDirectory getDirectoryList() {
        // A null pids filter asks for every directory.
        return execute(api(ApiGetDirectory.class).getDirectory(null));
    }

    @Override
    public RawGetAnket getAnket(int expoId) {
        return execute(api(ApiGetAnket.class).getAnket(expoId));
    }

    @Override
    public RawGetFaq getFaq() throws Exception {
        return execute(api(ApiGetFaq.class).getFaq());
    }

    @Override
    public RawGetItem getItem(long expo_id, long item_id, String cdr) throws Exception {
        return execute(api(ApiGetItem.class).apiGetItem(expo_id, item_id, cdr));
    }

    @Override
    public RawGetExpoProgramPlaceCount getExpoProgramPlaceCount(long exp_id, long program_id) {
        return execute(api(ApiGetExpoProgramPlaceCount.class).getExpoProgramPlaceCount(exp_id, program_id));
    }

    /**
     * The whole body; the caller closes it.
     */
    @Override
    public ResponseBody downloadFile(String url) {
        // Uses body instead of execute because a file has no RES to check. The caller must close
        // the returned body.
        return body(api(ApiDownloadFile.class).downloadFile(url));
    }

    // --- favourites and programme --------------------------------------------------------------

    @Override
    public RawApiAnswer updFavProgram(long expoId, String programIds, int mode) throws Exception {
        // The answer is returned even when RES is not OK. The caller checks it, or reads
        // getLastErrorMessage.
        return execute(api(ApiUpdFavProgram.class).apiUpdFavProgram(expoId, programIds, mode));
    }

    @Override
    public RawApiAnswer updFavCompany(long expoId, String companyIds, int mode) throws Exception {
        return execute(api(ApiUpdFavCompany.class).apiUpdFavCompany(expoId, companyIds, mode));
    }

    @Override
    public RawApiAnswer setExpoProgramConfirm(long expoId, long programId, long statusId) {
        return execute(api(ApiSetExpoProgramConfirm.class).setExpoProgramConfirm(expoId, programId, statusId));
    }

    // --- manager meetings ----------------------------------------------------------------------

    @Override
    public RawGetManagerMeets getManagerMeets(String dateStart) {
        return execute(api(ApiGetManagerMeets.class).getManagerMeets(dateStart));
    }

    @Override
    public RawGetManagerMeetExt getManagerMeetExt(long meetId) {
        return execute(api(ApiGetMeetExt.class).getManagerMeetExt(meetId));
    }

    /**
     * Returns the new meeting's id.
     */
    @Override
    public long addMeet(String cartKey, String meetNumber, long expositionId, long compId) throws Exception {
        // MEET_ID is read only from an OK answer. A non-OK answer throws with the server's
        // message.
        RawAddMeet answer = executeOk(api(ApiAddMeet.class).apiAddMeet(meetNumber, cartKey, expositionId, compId));
        return answer.MEET_ID;
    }

    /**
     * data is either a local file, sent as the file part, or the text sent as value. expoId and
     * compId have no part in the request.
     */
    @Override
    public RawAddMeetExt addMeetExt(long expoId, long meetId, String partType, String data, long compId) {
        UserProfile profile = UserProfile.getInstance();
        // A path to an existing file is sent as the file part. Any other text, or a path that is
        // not a file, goes in the value part.
        File file = TextUtils.isEmpty(data) ? null : new File(data);
        boolean isFile = file != null && file.isFile();
        return execute(api(ApiAddMeetExt.class).apiAddMeetExt(
                text(METHOD_ADD_MEET_EXT),
                text(API_VERSION),
                text(mContext.getPackageName()),
                text(profile.getLogin()),
                text(profile.getPassword()),
                text(mDeviceKey),
                text(getLang()),
                text(String.valueOf(meetId)),
                text(partType),
                isFile ? null : text(data),
                isFile ? filePart(file) : null,
                text(SystemUtils.dateLongToString(SystemUtils.getDateTime(), "yyyy-MM-dd HH:mm:ss"))));
    }

    @Override
    public boolean delMeetExt(ManagerMeetExt meet, long meetId, long expoId) throws Exception {
        // The item is identified by its server id, meet.getId(), together with the meeting and
        // exposition ids.
        executeOk(api(ApiDelMeetExt.class).apiDelMeetExt(expoId, meet.getId(), meetId));
        return true;
    }

    @Override
    public boolean setMeetStatus(long meetId, long status, String message, String datecheck) throws Exception {
        // Throws when the status is not accepted, so the caller can keep it queued.
        executeOk(api(ApiSetMeetStatus.class).apiSetMeetStatus(meetId, status, message, datecheck));
        return true;
    }

    // --- appointments --------------------------------------------------------------------------

    @Override
    public RawAppointments getAppointmentsUser(long expoId, long staffId) {
        return execute(api(ApiGetAppointmentsUser.class).getAppointmentsUser(expoId, staffId));
    }

    @Override
    public RawAddAppointment addAppointmentUser(long expo_id, long staff_id, String dtstart,
                                                String dtend, int target_id, int place_id, String message) {
        return execute(api(ApiAddAppointment.class).apiAddAppointment(expo_id, staff_id, dtstart, dtend, target_id, place_id, message));
    }

    @Override
    public RawApiAnswer setAppointmentStatus(long expoId, long appointmentId, int status) {
        // Returned whatever its RES, so the caller decides what a rejected status change means.
        return execute(api(ApiSetAppointmentStatus.class).apiSetAppointmentStatus(expoId, appointmentId, status));
    }

    // --- surveys and programme questions -------------------------------------------------------

    @Override
    public RawGetSurveys getSurveys(int expoId, int compId) {
        return execute(api(ApiGetSurveys.class).getSurveys(expoId, compId));
    }

    @Override
    public RawGetSurveyQuestions getSurveyQuestions(int expoId, int compId, int surveyId) {
        return execute(api(ApiGetSurveyQuestions.class).getSurveyQuestions(expoId, compId, surveyId));
    }

    @Override
    public boolean addSurveyAnswer(long compId, long expoId, long surveyId,
                                   String cartKey, long questionId, String values, String valueOther,
                                   String dateCheck, String lang) throws Exception {
        executeOk(api(ApiAddSurveyAnswer.class).apiAddSurveyAnswer(compId, expoId, surveyId, cartKey,
                questionId, values, valueOther, dateCheck, lang));
        return true;
    }

    @Override
    public RawAddProgramQuestion apiAddProgramQuestion(long programId, long speakerId, long pidQuestion, String questionText) throws Exception {
        // The answer is returned as is. Its RES tells whether the question was added.
        return execute(api(ApiAddProgramQuestion.class).addProgramQuestion(programId, speakerId, pidQuestion, questionText));
    }

    @Override
    public RawApiAnswer apiDelProgramQuestion(long questionId) throws Exception {
        return execute(api(ApiDelProgramQuestion.class).delProgramQuestion(questionId));
    }

    @Override
    public RawGetQuizResults getQuizResults(long expoId, long questionId) {
        return execute(api(ApiGetQuizResults.class).apiGetQuizResults(expoId, questionId));
    }

    // --- support and push ----------------------------------------------------------------------

    @Override
    public RawApiAnswer addMessage(String message) throws Exception {
        return execute(api(ApiAddMessage.class).addMessage(message));
    }

    @Override
    public boolean setDeviceToken(long expoId, String token) throws Exception {
        // Throws on a non-OK answer. A device token the server refuses is not reported through the
        // return value.
        executeOk(api(ApiSetDeviceToken.class).apiSetDeviceToken(expoId, token));
        return true;
    }
}
