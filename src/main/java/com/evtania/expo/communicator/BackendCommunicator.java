/*
 * Contract the app uses for every backend operation. Its method names and parameters mirror the
 * Api interfaces of this package, but take plain Java values such as strings, ids, a HashMap or a
 * file name instead of Retrofit types. Results come back as a boolean, as a Raw response object
 * or, for addMeet, as a long. Many methods declare throws Exception, so callers must handle
 * failures there, while the rest declare no checked exception. getLastErrorMessage exposes a
 * message kept by the implementation.
 */
package com.evtania.expo.communicator;

import android.content.Context;

import com.evtania.expo.providers.ManagerMeetExt;
import com.evtania.expo.providers.Profile;
import com.evtania.expo.userProfile.UserProfile;

import java.util.HashMap;

import okhttp3.ResponseBody;

public interface BackendCommunicator {
    /**
     * Interface fields are implicitly public static final, so these two are compile-time constants
     * that implementers and callers share for comparing result strings.
     */
    final String OK_RESULT = "OK";
    final String ERROR_RESULT = "ERROR";

    void initialize(Context context);

    String getLastErrorMessage();

    boolean logIn(String login, String password) throws Exception;

    boolean signIn(String login, String password) throws Exception;

    boolean resetPassword(String email) throws Exception;

    UserProfile getUserProfile(String email);

    boolean updateUserProfile(UserProfile profile) throws Exception;

    boolean addCart(Profile profile) throws Exception;

    /**
     * The HashMap fits the Map parameter of ApiAddCart.apiAddCartSelfReg; unlike addCart, this
     * returns the raw answer instead of a boolean.
     */
    RawApiAnswer addCartSr(HashMap<String, String> params) throws Exception;

    RawApiAnswer setAppointmentStatus(long expoId, long appointmentId, int status);

    RawApiAnswer setExpoProgramConfirm(long expoId, long programId, long statusId);

    boolean apiAddVizit(String cartKey, String dateCheck, long expoId, long compId, String items) throws Exception;

    boolean setMeetStatus(long meetId, long status, String message, String datecheck) throws Exception;

    RawAddMeetExt addMeetExt(long expoId, long meetId, String partType, String data, long compId);

    boolean delMeetExt(ManagerMeetExt meet, long meetId, long expoId) throws Exception;

    boolean setDeviceToken(long expoId, String token) throws Exception;

    void setDeviceKey(String deviceKey);

    /**
     * Returns the raw body rather than a parsed object, so the caller owns reading it and must
     * close it.
     */
    ResponseBody downloadFile(String url);

    boolean addUser(String email, String lastname, String firstname, String secondname, String mobilePhone) throws Exception;

    long addMeet(String cartKey, String meetNumber, long expositionId, long compId) throws Exception;

    RawApiAnswer addMessage(String message) throws Exception;

    RawGetDirectory getDirectoryList();

    RawGetExhibitors getExhibitors(long expoId);

    RawGetCompany getCompany(long compId);

    RawGetCompanyContacts getCompanyContacts(long compId);

    RawGetExpoProgram getExpoProgram(long expoId);

    RawGetExposition getExposition(long expoId);

    RawGetExpositionsData getExpositionsData(String expoIds, String ds_names, String dateStart);

    RawGetNextExpositions getNextExpositions();

    RawGetManagerMeets getManagerMeets(String dateStart);

    RawGetManagerMeetExt getManagerMeetExt(long meetId);

    boolean addSurveyAnswer(long compId, long expoId, long surveyId,
                            String cartKey, long questionId, String values, String valueOther,
                            String dateCheck, String lang) throws Exception;

    RawGetSurveys getSurveys(int expoId, int compId);

    RawGetSurveyQuestions getSurveyQuestions(int expoId, int compId, int surveyId);

    RawActivatePromocode activatePromoCode(String promoCode);

    /**
     * target_id and place_id are int here while ApiAddAppointment takes long; Java widens int to
     * long on its own, so no value changes when they are passed on.
     */
    RawAddAppointment addAppointmentUser(long expo_id, long staff_id, String dtstart,
                                         String dtend, int target_id, int place_id, String message);

    RawGetExpoProgramPlaceCount getExpoProgramPlaceCount(long exp_id, long program_id);

    RawAddProgramQuestion apiAddProgramQuestion(long programId, long speakerId, long pidQuestion, String questionText) throws Exception;

    RawApiAnswer apiDelProgramQuestion(long questionId) throws Exception;

    RawApiAnswer updFavProgram(long expoId, String programIds, int mode) throws Exception;

    RawApiAnswer updFavCompany(long expoId, String companyIds, int mode) throws Exception;

    /**
     * Takes plain strings, while ApiUpdUserAvatar expects RequestBody and MultipartBody.Part
     * arguments, so turning the file name and params into parts is left to the implementation.
     */
    RawAddMeetExt updUserAvatar(String fileName, String params);

    /**
     * expoId is an int here and widens without loss to the long that ApiGetAnket.getAnket takes.
     */
    RawGetAnket getAnket(int expoId);

    RawAppointments getAppointmentsUser(long expoId, long staffId);

    Context getContext();

    RawGetQuizResults getQuizResults(long expoId, long questionId);

    RawIndex2GetUserProfile getCodeUserProfile(long expoId, String code);

    RawGetFaq getFaq() throws Exception;

    RawGetItem getItem(long expo_id, long item_id, String cdr) throws Exception;
}
