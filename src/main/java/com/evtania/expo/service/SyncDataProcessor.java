/*
 * Drives one sync pass of ServiceExpodatApi over the signed-in user's database. processCommand
 * picks the steps from the command: uploadData (which ends in uploadMeetings) sends the queued
 * local changes, the exposition download stores the expositions and calls downloadExpositionData
 * once per exposition, and updateManagerMeets fetches meetings, calling getUserProfile for each
 * visitor's card. The time of the last sync lives in ExpodatParams under SERVER_DT; dateStart
 * turns it into the backend's datestart text, and only the exposition download writes it back.
 * Every backend answer passes through check, which turns a failed answer into an exception; only
 * the not-authorised kind is caught, in processCommand.
 */
package com.evtania.expo.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;
import com.evtania.expo.communicator.RawAddMeetExt;
import com.evtania.expo.communicator.RawApiAnswer;
import com.evtania.expo.communicator.RawCompGallery;
import com.evtania.expo.communicator.RawGetAnket;
import com.evtania.expo.communicator.RawGetAttaches;
import com.evtania.expo.communicator.RawGetBroadcasts;
import com.evtania.expo.communicator.RawGetCompanies;
import com.evtania.expo.communicator.RawGetCompanyContacts;
import com.evtania.expo.communicator.RawGetDirectory;
import com.evtania.expo.communicator.RawGetExhibitors;
import com.evtania.expo.communicator.RawGetExpoProgram;
import com.evtania.expo.communicator.RawGetExpositionsData;
import com.evtania.expo.communicator.RawGetFavComp;
import com.evtania.expo.communicator.RawGetFavProgr;
import com.evtania.expo.communicator.RawGetItems;
import com.evtania.expo.communicator.RawGetManagerMeetExt;
import com.evtania.expo.communicator.RawGetManagerMeets;
import com.evtania.expo.communicator.RawGetNews;
import com.evtania.expo.communicator.RawGetNextExpositions;
import com.evtania.expo.communicator.RawGetRubricators;
import com.evtania.expo.communicator.RawIndex2GetUserProfile;
import com.evtania.expo.communicator.RawMobAppImages;
import com.evtania.expo.communicator.RawVisitors;
import com.evtania.expo.providers.AddMessage;
import com.evtania.expo.providers.AddMessageProvider;
import com.evtania.expo.providers.Anket;
import com.evtania.expo.providers.AnketProvider;
import com.evtania.expo.providers.AttachProvider;
import com.evtania.expo.providers.BroadcastProvider;
import com.evtania.expo.providers.CodeUserProfile;
import com.evtania.expo.providers.CodeUserProfileProvider;
import com.evtania.expo.providers.CompGalleryProvider;
import com.evtania.expo.providers.CompanyProvider;
import com.evtania.expo.providers.Directory;
import com.evtania.expo.providers.DirectoryProvider;
import com.evtania.expo.providers.ExhibitorProvider;
import com.evtania.expo.providers.ExpoProgramItemProvider;
import com.evtania.expo.providers.ExpodatParams;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.providers.ExpositionProvider;
import com.evtania.expo.providers.FavComp;
import com.evtania.expo.providers.FavCompProvider;
import com.evtania.expo.providers.FavProgr;
import com.evtania.expo.providers.FavProgramProvider;
import com.evtania.expo.providers.Item;
import com.evtania.expo.providers.ItemProvider;
import com.evtania.expo.providers.ManagerMeet;
import com.evtania.expo.providers.ManagerMeetExt;
import com.evtania.expo.providers.ManagerMeetExtProvider;
import com.evtania.expo.providers.ManagerMeetProvider;
import com.evtania.expo.providers.MobAppImage;
import com.evtania.expo.providers.MobAppImageProvider;
import com.evtania.expo.providers.NewsProvider;
import com.evtania.expo.providers.Profile;
import com.evtania.expo.providers.RubricatorProvider;
import com.evtania.expo.providers.Visitor;
import com.evtania.expo.providers.VisitorProvider;
import com.evtania.expo.system.SystemUtils;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.userProfile.UserProfileManager;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs the commands of ServiceExpodatApi against the signed-in user's database. Every command but
 * REFRESH_NEXT_EXPOSITIONS_ONLY first uploads what the screens queued (favourites, support
 * messages, the push token); UPLOAD_DATA stops there. The others download the expositions and,
 * except REFRESH_NEXT_EXPOSITIONS_ONLY, their data and the manager's meetings: only what changed
 * since the stored SERVER_DT, or everything for RELOAD_DATA and for an exposition not stored yet.
 * An answer saying that the user is no longer authorised ends the command with STATUS -77.
 */
public class SyncDataProcessor implements CommandProcessor {

    // STATUS sent when the backend no longer accepts the user; LocalizedActivity then logs out.
    public static final int STATUS_NOT_AUTHORIZED = -77;

    /**
     * Compared with each answer's ERR_CODE in check.
     */
    private static final String NOT_AUTHORIZED = "NOT_AUTHORIZED";
    /**
     * Key in ExpodatParams; the value is the long from SystemUtils.StringToDateLong, turned back
     * into text by dateStart.
     */
    private static final String SERVER_DT = "SERVER_DT";
    /**
     * Key in ExpodatParams, written with SystemUtils.getDateTime() after each download that
     * includes data.
     */
    private static final String DATE_LAST_UPDATE = "DATE_LAST_UPDATE";
    /**
     * Text format of the datestart sent to the backend and of the times sent with meeting statuses
     * and survey answers.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    // The sections of get_expositions_data that have a table here.
    private static final String DATA_SETS = "COMPANY,EXHIBITORS,PROGRAMS,DIRECTORY,RUBRICATORS,ITEMS,ATTACHES,"
            + "BROADCASTS,COMP_GALLERY,COMP_CONTACTS,VISITORS,NEWS,MOBAPPIMAGES,FAV_COMP,FAV_PROGR";
    /**
     * The subset of DATA_SETS fetched after uploading added favourites, to read them back with
     * their server ids.
     */
    private static final String FAVORITE_DATA_SETS = "FAV_COMP,FAV_PROGR";

    /**
     * Order matters: uploads run before downloads, and the meetings' datestart is taken before the
     * exposition download moves SERVER_DT. Any failure other than NotAuthorizedException is thrown
     * to the caller.
     */
    @Override
    public void processCommand(Context ctx, Intent intent) throws Exception {
        // With no command extra this is null; all three comparisons below are then false, so a
        // full incremental sync runs.
        String command = intent.getStringExtra(ServiceExpodatApi.COMMAND_NAME);
        boolean refreshOnly = ServiceExpodatApi.REFRESH_NEXT_EXPOSITIONS_ONLY.equals(command);
        // Loading the profile first is needed, so that getUserGuid on the next line names the
        // current user's database.
        new UserProfileManager(ctx).load();
        SQLiteDatabase db = DatabaseManager.getInstance(ctx, UserProfile.getInstance().getUserGuid()).getDb();
        // The language is passed to every provider built below.
        String lang = AuxManager.getInstance(ctx).getDesiredLanguage();
        BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
        // The communicator has to be initialised before its first request.
        communicator.initialize(ctx);
        try {
            // A refresh of the exposition list alone sends nothing.
            if (!refreshOnly) {
                uploadData(ctx, lang, communicator, db);
            }
            // Only the upload is wanted, so nothing is downloaded and SERVER_DT stays as it was.
            if (ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA.equals(command)) {
                return;
            }
            // Holds the stored parameters of this database, among them SERVER_DT.
            ExpodatParams params = new ExpodatParams(db);
            if (ServiceExpodatApi.RELOAD_DATA.equalsIgnoreCase(command)) {
                // Clearing SERVER_DT makes dateStart return "", so every exposition is downloaded
                // in full.
                params.setParam(SERVER_DT, null);
            }
            // Read before the exposition download saves the new SERVER_DT, so the meetings are
            // fetched since the previous sync rather than since this one.
            String dateStart = dateStart(params);
            // Data is downloaded for every command but the refresh-only one.
            getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(!refreshOnly, ctx, lang, params, communicator, db);
            if (!refreshOnly) {
                updateManagerMeets(communicator, db, dateStart, new ManagerMeetProvider(db),
                        new ManagerMeetExtProvider(db, lang), new CodeUserProfileProvider(db, lang),
                        new ExpositionProvider(db, lang));
            }
        } catch (NotAuthorizedException e) {
            // The message of the rejecting answer goes with the status.
            ServiceExpodatApi.sendStatusBroadcast(ctx, command, STATUS_NOT_AUTHORIZED, e.getMessage());
        }
    }

    /**
     * The sync shows no notification, so there is none to cancel.
     */
    public static void clearNotification(Context ctx) {
    }

    /**
     * Stores the expositions the user may see and, when withData is set, their questionnaires and
     * the sections of their data changed since the SERVER_DT of params (all of them for an
     * exposition not stored yet), then saves the new SERVER_DT and DATE_LAST_UPDATE.
     */
    public static void getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(
            boolean withData, Context ctx, String lang, ExpodatParams params,
            BackendCommunicator communicator, SQLiteDatabase db) throws Exception {
        // check throws on a failed answer before anything is stored.
        RawGetNextExpositions next = check(communicator.getNextExpositions());
        ExpositionProvider expositionProvider = new ExpositionProvider(db, lang);
        // Collected before each replace below, since after it select would find the exposition and
        // it would no longer count as new.
        Set<Long> newIds = new LinkedHashSet<>();
        // list turns a missing RECORDITEMS into an empty loop.
        for (RawGetNextExpositions.ExpositionRecordItem row : list(next.RECORDITEMS)) {
            if (expositionProvider.select(row.id) == null) {
                newIds.add(row.id);
            }
            expositionProvider.replace(row.toExposition(ctx));
        }
        // For a refresh the parameters are left untouched, so SERVER_DT and DATE_LAST_UPDATE keep
        // their values.
        if (!withData) {
            return;
        }
        // "" when SERVER_DT is empty, including after processCommand cleared it for a reload.
        String dateStart = dateStart(params);
        String serverDt = null;
        AnketProvider anketProvider = new AnketProvider(db, lang);
        for (RawGetNextExpositions.ExpositionRecordItem row : list(next.RECORDITEMS)) {
            // For example, with exposition 5 already stored and 7 new, 5 is asked for changes
            // since dateStart and 7 with "" for everything.
            RawGetExpositionsData data = downloadExpositionData(ctx, lang, communicator, db, row.id, DATA_SETS,
                    newIds.contains(row.id) ? "" : dateStart);
            // The first answer's time, so that what changes during the later requests is fetched
            // next time.
            if (serverDt == null) {
                serverDt = data.SERVER_DT;
            }
            // Questionnaires take no datestart, so each exposition's list is fetched whole on
            // every sync; the id is cast to int.
            for (RawGetAnket.GetAnketRecordItem anketRow : list(check(communicator.getAnket((int) row.id)).RECORDITEMS)) {
                Anket anket = anketRow.toAnket();
                // Trashed questionnaires are removed rather than stored.
                if (anket.isTrash()) {
                    anketProvider.delete(anket.getId());
                } else {
                    anketProvider.replace(anket);
                }
            }
        }
        // With no expositions serverDt stays null and SERVER_DT is not set here.
        if (!TextUtils.isEmpty(serverDt)) {
            // Stored as a long so that dateStart can format it again.
            params.setParam(SERVER_DT, String.valueOf(SystemUtils.StringToDateLong(serverDt)));
        }
        // Set even when no exposition was returned.
        params.setParam(DATE_LAST_UPDATE, String.valueOf(SystemUtils.getDateTime()));
        // Persists both values; until this call setParam only changed the in-memory parameters.
        params.saveParams();
        // Reached only after every download above succeeded, since any failure throws first.
        AuxManager.getInstance(ctx).clearFirstRun();
    }

    /**
     * Stores the manager's meetings changed since dateStart ("" for all), with their feed items
     * and the card of each meeting's visitor. A meeting of an exposition that is over is archived.
     */
    public static void updateManagerMeets(BackendCommunicator communicator, SQLiteDatabase db, String dateStart,
                                          ManagerMeetProvider managerMeetProvider,
                                          ManagerMeetExtProvider managerMeetExtProvider,
                                          CodeUserProfileProvider codeUserProfileProvider,
                                          ExpositionProvider expositionProvider) throws Exception {
        // With dateStart "" the backend returns all meetings.
        RawGetManagerMeets meets = check(communicator.getManagerMeets(dateStart));
        for (RawGetManagerMeets.ManagerMeetRecordItem row : list(meets.RECORDITEMS)) {
            ManagerMeet meet = row.toManagerMeet();
            // A trashed meeting is deleted and skips its feed items and visitor card.
            if (meet.getTrash() == 1) {
                managerMeetProvider.delete(meet.getId());
                continue;
            }
            // The exposition is read from the local table, so it must have been stored first;
            // processCommand downloads the expositions before calling this.
            Exposition exposition = expositionProvider.select(meet.getExpositionId());
            // For example, an exposition missing locally or with dateFinish 0 leaves the meeting
            // not archived; a dateFinish earlier than SystemUtils.getDateTime() archives it.
            meet.setIsArchived(exposition != null && exposition.getDateFinish() > 0
                    && exposition.getDateFinish() < SystemUtils.getDateTime());
            // The returned internal id is what the feed items are linked to.
            long internalMeetId = managerMeetProvider.replace(meet);
            // Feed items take no datestart, so every returned meeting has all its items fetched.
            RawGetManagerMeetExt exts = check(communicator.getManagerMeetExt(meet.getId()));
            for (RawGetManagerMeetExt.ManagerMeetExtRecordItem extRow : list(exts.RECORDITEMS)) {
                ManagerMeetExt ext = extRow.toManagerMeetExt();
                if (ext.getTrash() == 1) {
                    managerMeetExtProvider.delete(ext.getId());
                } else {
                    // Linked by the local meeting id rather than the server one.
                    managerMeetExtProvider.replace(ext, internalMeetId);
                }
            }
            // onlyIfMissing is true, so a visitor's card is fetched once and not refreshed on
            // later syncs.
            getUserProfile(codeUserProfileProvider, communicator, meet.getCartGuid(), meet.getExpositionId(), true);
        }
    }

    /**
     * Fetches and stores the card of the person with this cart GUID at the exposition; with
     * onlyIfMissing, only when none is stored yet.
     */
    public static void getUserProfile(CodeUserProfileProvider codeUserProfileProvider, BackendCommunicator communicator,
                                      String cartGuid, long expositionId, boolean onlyIfMissing) throws Exception {
        // A stored card counts as present when its message is not null; the result of select is
        // used without a null check.
        if (onlyIfMissing && codeUserProfileProvider.select(cartGuid, (int) expositionId).getMessage() != null) {
            return;
        }
        // Takes the exposition id first and the cart GUID second, the reverse of this method's
        // parameters.
        RawIndex2GetUserProfile answer = check(communicator.getCodeUserProfile(expositionId, cartGuid));
        CodeUserProfile profile = new CodeUserProfile();
        profile.setCode(cartGuid);
        profile.setExpositionId((int) expositionId);
        // The whole answer is kept as JSON text in the message.
        profile.setMessage(answer.getJSONString());
        // Runs after code, exposition and message are set.
        profile.calcValues();
        codeUserProfileProvider.replace(profile);
    }

    /**
     * Sends the queued favourites (a row without a server id was added here, a trashed row was
     * removed here), support messages and a new push token, and clears what was sent. The added
     * favourites are then read back, so that their server ids mark them as sent.
     */
    private static void uploadData(Context ctx, String lang, BackendCommunicator communicator, SQLiteDatabase db)
            throws Exception {
        // Exposition ids of added favourites, each kept once, in the order first seen.
        Set<Long> addedExpoIds = new LinkedHashSet<>();
        FavCompProvider favCompProvider = new FavCompProvider(db, lang);
        for (FavComp fav : favCompProvider.selectAll()) {
            // For example, a row with apiId 0 is sent as added, a trashed row as removed, and a
            // row with an apiId that is not trashed is already in step and skipped.
            if (fav.isTrash() || fav.getApiId() == 0) {
                // The last argument is 1 to add and 0 to remove; the company id is sent as text.
                check(communicator.updFavCompany(fav.getExpositionId(), String.valueOf(fav.getCompanyId()),
                        fav.isTrash() ? 0 : 1));
                // Deleted only after check accepted the answer; a failure throws and leaves the
                // row queued.
                if (fav.isTrash()) {
                    favCompProvider.delete(fav);
                } else {
                    // An added row keeps apiId 0 until the read-back below stores its server id.
                    addedExpoIds.add(fav.getExpositionId());
                }
            }
        }
        // Same rules as the company favourites above, for programme items.
        FavProgramProvider favProgramProvider = new FavProgramProvider(db, lang);
        for (FavProgr fav : favProgramProvider.selectAll()) {
            if (fav.isTrash() || fav.getApiId() == 0) {
                check(communicator.updFavProgram(fav.getExpositionId(), String.valueOf(fav.getProgramId()),
                        fav.isTrash() ? 0 : 1));
                if (fav.isTrash()) {
                    favProgramProvider.delete(fav);
                } else {
                    addedExpoIds.add(fav.getExpositionId());
                }
            }
        }
        // Uses the stored SERVER_DT, which changes only in the exposition download, so favourites
        // added since the last sync are in the answer.
        String dateStart = dateStart(new ExpodatParams(db));
        for (long expoId : addedExpoIds) {
            // Only the favourite sections are requested; the returned data, and its SERVER_DT, are
            // not used here.
            downloadExpositionData(ctx, lang, communicator, db, expoId, FAVORITE_DATA_SETS, dateStart);
        }

        AddMessageProvider addMessageProvider = new AddMessageProvider(db, lang);
        // Each message is deleted only after it was accepted, so a failure leaves it and the later
        // ones queued.
        for (AddMessage message : addMessageProvider.selectAll()) {
            check(communicator.addMessage(message.getMessage()));
            addMessageProvider.delete(message);
        }

        AuxManager auxManager = AuxManager.getInstance(ctx);
        String token = auxManager.getLocalPushToken();
        ArrayList<Exposition> expositions = new ExpositionProvider(db, lang).selectAvailableExpositions();
        // The token is sent when it differs from the one last saved as the server's; with no
        // available expositions it is not saved, so it is tried again next sync.
        if (token != null && !token.equals(auxManager.getServerToken()) && !expositions.isEmpty()) {
            for (Exposition exposition : expositions) {
                // Sent once per available exposition.
                communicator.setDeviceToken(exposition.getId(), token);
            }
            auxManager.saveServerToken(token);
        }
        // Meetings are uploaded last, after favourites, messages and the token.
        uploadMeetings(lang, communicator, db);
    }

    /**
     * Sends what the meeting screens queued, and marks it sent or drops it: the feed items made
     * here (a photo or a file as the file, a message as its text; on the server 1 is
     * correspondence, 2 a contact-exchange photo, 3 a presentation file), the status changes,
     * the survey answers and the participants.
     */
    private static void uploadMeetings(String lang, BackendCommunicator communicator, SQLiteDatabase db) throws Exception {
        ManagerMeetProvider meetProvider = new ManagerMeetProvider(db);
        ManagerMeetExtProvider extProvider = new ManagerMeetExtProvider(db, lang);
        // Feed items made here that have no server id yet.
        for (ManagerMeetExt ext : extProvider.selectNotSent()) {
            // The local meeting supplies the server's exposition, meeting and company ids.
            ManagerMeet meet = meetProvider.selectByInternalId(ext.getInternalMeetId());
            // For example, a local type 2 item is sent as "3" with its file path, and a type 0
            // item as "1" with its message text.
            boolean isFile = ext.getType() == 1 || ext.getType() == 2;
            RawAddMeetExt answer = check(communicator.addMeetExt(meet.getExpositionId(), meet.getId(),
                    ext.getType() == 1 ? "2" : ext.getType() == 2 ? "3" : "1", isFile ? ext.getFilePath() : ext.getMsg(),
                    meet.getCompanyId()));
            // Storing the server's meet_ext_id marks the item as sent.
            extProvider.setApiId(ext.getInternalMeetExtId(), answer.meet_ext_id);
        }
        // Ordered by _id so that status changes reach the server in the order they were made.
        Cursor cursor = db.query("SetMeetStatuses", null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                ManagerMeet meet = meetProvider.selectByInternalId(cursor.getLong(cursor.getColumnIndexOrThrow("internal_meet_id")));
                // This answer is not passed through check; the row is deleted right after the call
                // returns.
                communicator.setMeetStatus(meet.getId(), cursor.getLong(cursor.getColumnIndexOrThrow("status_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("message")),
                        SystemUtils.dateLongToString(cursor.getLong(cursor.getColumnIndexOrThrow("datecheck")), SERVER_DATE_FORMAT));
                // Deleting the row after sending keeps it from being sent again.
                db.delete("SetMeetStatuses", "_id = ?", new String[]{cursor.getString(cursor.getColumnIndexOrThrow("_id"))});
            }
        } finally {
            cursor.close();
        }
        // Only answers not yet sent.
        cursor = db.query("survey_answers", null, "transferred = 0", null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                communicator.addSurveyAnswer(cursor.getLong(cursor.getColumnIndexOrThrow("company_id")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("expo_id")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("survey_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("card_key")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("question_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("answer_values")),
                        cursor.getString(cursor.getColumnIndexOrThrow("answer_value_other")),
                        SystemUtils.dateLongToString(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")), SERVER_DATE_FORMAT),
                        cursor.getString(cursor.getColumnIndexOrThrow("lang")));
                ContentValues values = new ContentValues();
                values.put("transferred", 1);
                // The answer is kept and marked sent rather than deleted.
                db.update("survey_answers", values, "_id = ?", new String[]{cursor.getString(cursor.getColumnIndexOrThrow("_id"))});
            }
        } finally {
            cursor.close();
        }
        // Queued participant cards; each is sent and then deleted.
        cursor = db.query("Profiles", null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                Profile profile = new Profile();
                profile.setCardKey(cursor.getString(cursor.getColumnIndexOrThrow("card_key")));
                // Read here as text, while SetMeetStatuses reads its datecheck as a long.
                profile.setDateCheck(cursor.getString(cursor.getColumnIndexOrThrow("datecheck")));
                profile.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow("firstname")));
                profile.setSecondName(cursor.getString(cursor.getColumnIndexOrThrow("secondname")));
                profile.setLastName(cursor.getString(cursor.getColumnIndexOrThrow("lastname")));
                profile.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
                profile.setExpositionId(cursor.getLong(cursor.getColumnIndexOrThrow("exposition_id")));
                profile.setMobilePhone(cursor.getString(cursor.getColumnIndexOrThrow("mobile_phone")));
                profile.setCity(cursor.getString(cursor.getColumnIndexOrThrow("city")));
                profile.setCompany(cursor.getString(cursor.getColumnIndexOrThrow("company")));
                profile.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("phone")));
                profile.setPost(cursor.getString(cursor.getColumnIndexOrThrow("post")));
                profile.setEmailBiz(cursor.getString(cursor.getColumnIndexOrThrow("email_biz")));
                profile.setWebsite(cursor.getString(cursor.getColumnIndexOrThrow("website")));
                // This answer is not passed through check either.
                communicator.addCart(profile);
                db.delete("Profiles", "_id = ?", new String[]{cursor.getString(cursor.getColumnIndexOrThrow("_id"))});
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Fetches the given sections of one exposition's data changed since dateStart and stores them;
     * trashed rows are deleted.
     */
    private static RawGetExpositionsData downloadExpositionData(Context ctx, String lang, BackendCommunicator communicator,
                                                                SQLiteDatabase db, long expoId, String dataSets,
                                                                String dateStart) throws Exception {
        // check runs before the transaction, so a failed answer stores nothing.
        RawGetExpositionsData data = check(communicator.getExpositionsData(String.valueOf(expoId), dataSets, dateStart));
        // Filled inside the transaction; the contacts themselves are fetched after it ends.
        Set<Long> contactCompanyIds = new LinkedHashSet<>();
        // All sections are written together: an exception skips setTransactionSuccessful, so
        // endTransaction rolls every section back.
        db.beginTransaction();
        try {
            // A section is null when it was not requested or not returned; each is handled only
            // when present.
            if (data.COMPANY != null) {
                CompanyProvider provider = new CompanyProvider(db, lang);
                // Sections with no trash check here, like this one, are only replaced.
                for (RawGetCompanies.GetCompaniesRecordItem row : list(data.COMPANY.RECORDITEMS)) {
                    provider.replace(row.toCompany());
                }
            }
            if (data.EXHIBITORS != null) {
                ExhibitorProvider provider = new ExhibitorProvider(db, lang);
                for (RawGetExhibitors.GetExhibitorsRecordItem row : list(data.EXHIBITORS.RECORDITEMS)) {
                    provider.replace(row.toExhibitor());
                }
            }
            if (data.PROGRAMS != null) {
                ExpoProgramItemProvider provider = new ExpoProgramItemProvider(db, lang);
                for (RawGetExpoProgram.ExpoProgramItemRecordItem row : list(data.PROGRAMS.RECORDITEMS)) {
                    provider.replace(row.toExpoProgramItem());
                }
            }
            if (data.DIRECTORY != null) {
                DirectoryProvider provider = new DirectoryProvider(db, lang);
                for (RawGetDirectory.DirectoryItem row : list(data.DIRECTORY.RECORDITEMS)) {
                    Directory directory = row.toDirectory();
                    if (directory.isTrash()) {
                        provider.delete(directory.getId());
                    } else {
                        provider.replace(directory);
                    }
                }
            }
            if (data.RUBRICATORS != null) {
                RubricatorProvider provider = new RubricatorProvider(db, lang);
                for (RawGetRubricators.RubricatorRecordItem row : list(data.RUBRICATORS.RECORDITEMS)) {
                    provider.replace(row.toRubricator());
                }
            }
            if (data.ITEMS != null) {
                ItemProvider provider = new ItemProvider(db, lang);
                for (RawGetItems.ItemRecordItem row : list(data.ITEMS.RECORDITEMS)) {
                    Item item = row.toItem();
                    if (item.isTrash()) {
                        provider.delete(item.getId());
                    } else {
                        provider.replace(item);
                    }
                }
            }
            if (data.ATTACHES != null) {
                AttachProvider provider = new AttachProvider(db, lang);
                for (RawGetAttaches.AttachRecordItem row : list(data.ATTACHES.RECORDITEMS)) {
                    provider.replace(row.toAttach());
                }
            }
            if (data.BROADCASTS != null) {
                BroadcastProvider provider = new BroadcastProvider(db, lang);
                for (RawGetBroadcasts.BroadcastRecordItem row : list(data.BROADCASTS.RECORDITEMS)) {
                    provider.replace(row.toBroadcast());
                }
            }
            if (data.COMP_GALLERY != null) {
                CompGalleryProvider provider = new CompGalleryProvider(db, lang);
                for (RawCompGallery.CompGalleryRecordItem row : list(data.COMP_GALLERY.RECORDITEMS)) {
                    provider.replace(row.toCompGallery());
                }
            }
            if (data.COMP_CONTACTS != null) {
                for (RawGetCompanyContacts.CompanyPersonRecordItem row : list(data.COMP_CONTACTS.RECORDITEMS)) {
                    // The changed persons are not stored; their rows only name the companies whose
                    // contact lists to refetch.
                    contactCompanyIds.add(row.company_id);
                }
            }
            if (data.VISITORS != null) {
                VisitorProvider provider = new VisitorProvider(db, lang);
                List<RawVisitors.VisitorRecordItem> rows = list(data.VISITORS.RECORDITEMS);
                for (int i = 0; i < rows.size(); i++) {
                    // Each visitor also gets its position in the answer.
                    Visitor visitor = rows.get(i).toVisitor(i);
                    if (visitor.isTrash()) {
                        provider.delete(visitor.getId());
                    } else {
                        provider.replace(visitor);
                    }
                }
            }
            if (data.NEWS != null) {
                NewsProvider provider = new NewsProvider(db, lang);
                for (RawGetNews.NewsItem row : list(data.NEWS.RECORDITEMS)) {
                    provider.replace(row.toNews());
                }
            }
            if (data.MOBAPPIMAGES != null) {
                MobAppImageProvider provider = new MobAppImageProvider(db, lang);
                for (RawMobAppImages.MobAppImagesItem row : list(data.MOBAPPIMAGES.RECORDITEMS)) {
                    MobAppImage image = row.toMobAppImage(ctx);
                    if (image.isTrash()) {
                        provider.delete(image.getId());
                    } else {
                        provider.replace(image);
                    }
                }
            }
            if (data.FAV_COMP != null) {
                FavCompProvider provider = new FavCompProvider(db, lang);
                for (RawGetFavComp.FavCompRecordItem row : list(data.FAV_COMP.RECORDITEMS)) {
                    FavComp fav = row.toFavComp();
                    if (fav.isTrash()) {
                        provider.delete(fav);
                    } else {
                        provider.replace(fav);
                    }
                }
            }
            if (data.FAV_PROGR != null) {
                FavProgramProvider provider = new FavProgramProvider(db, lang);
                for (RawGetFavProgr.FavProgrRecordItem row : list(data.FAV_PROGR.RECORDITEMS)) {
                    // The exposition id passed in is handed to each favourite.
                    FavProgr fav = row.toFavProgr(expoId);
                    if (fav.isTrash()) {
                        provider.delete(fav);
                    } else {
                        provider.replace(fav);
                    }
                }
            }
            // Marks the transaction for commit when endTransaction runs.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The section holds only the persons that changed, so a company's whole list is fetched.
        CompanyProvider companyProvider = new CompanyProvider(db, lang);
        // Runs outside the transaction, so a failure here leaves the sections above already
        // committed.
        for (long companyId : contactCompanyIds) {
            RawGetCompanyContacts contacts = check(communicator.getCompanyContacts(companyId));
            companyProvider.updatePersons(companyId, contacts.getPersonsJSONString());
        }
        // Returned so that the caller can read the answer's SERVER_DT.
        return data;
    }

    /**
     * The stored SERVER_DT as the backend's datestart, or "" (everything) when there is none.
     */
    private static String dateStart(ExpodatParams params) {
        String serverDt = params.getParam(SERVER_DT);
        // For example, an empty SERVER_DT gives "", and a stored long is formatted with
        // SERVER_DATE_FORMAT; a value that is not a number makes parseLong throw.
        return TextUtils.isEmpty(serverDt) ? "" : SystemUtils.dateLongToString(Long.parseLong(serverDt), SERVER_DATE_FORMAT);
    }

    /**
     * The answer when its RES is OK; else throws its MESSAGE, as a NotAuthorizedException when its
     * ERR_CODE says that the user is no longer authorised.
     */
    private static <T extends RawApiAnswer> T check(T answer) throws Exception {
        // Checked before RES, so a not-authorised answer raises NotAuthorizedException whatever
        // its RES.
        if (NOT_AUTHORIZED.equals(answer.ERR_CODE)) {
            throw new NotAuthorizedException(answer.MESSAGE);
        }
        // Every other failed answer becomes a plain Exception carrying the answer's MESSAGE.
        if (!BackendCommunicator.OK_RESULT.equals(answer.RES)) {
            throw new Exception(answer.MESSAGE);
        }
        return answer;
    }

    /**
     * Gives an empty list for a missing section list, so loops over RECORDITEMS need no null
     * check.
     */
    private static <T> List<T> list(List<T> rows) {
        return rows == null ? Collections.<T>emptyList() : rows;
    }

    /**
     * Caught only in processCommand; a caller of the public methods gets it as a plain Exception.
     */
    private static class NotAuthorizedException extends Exception {
        NotAuthorizedException(String message) {
            super(message);
        }
    }
}
