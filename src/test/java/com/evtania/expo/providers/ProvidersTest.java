/*
 * Parses backend JSON answers with Gson, stores the resulting rows through the providers in one
 * database and reads them back, checking which language each read picks. Each test builds its own
 * answer, so the shared state is the database opened in setUp and the AuxManager singleton. Every
 * localized getter consults AuxManager's desired language at call time. The contact and
 * appointment converters are also checked for how they treat a missing trash flag and a work day
 * with an empty start time.
 */
package com.evtania.expo.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtania.expo.communicator.RawAppointments;
import com.evtania.expo.communicator.RawCompGallery;
import com.evtania.expo.communicator.RawGetCompanyContacts;
import com.evtania.expo.communicator.RawGetNextExpositions;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Backend answers turned into rows of the real schema and read back, in each language. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private SQLiteDatabase mDb;

    @Before
    public void setUp() {
        // The database is opened under its own name rather than a user GUID, as the other tests
        // use.
        mDb = DatabaseManager.getInstance(mContext, "providers-test").getDb();
    }

    @Test
    public void expositionsAreSplitIntoAvailableAndPastAndReadInEachLanguage() {
        // Record 1 has already ended and record 2 ends after the run, which is what splits them
        // into past and available. Record 2 has an empty English name and no third-language
        // fields.
        RawGetNextExpositions answer = new Gson().fromJson("{\"RES\":\"OK\",\"RECORDITEMS\":["
                + "{\"id\":1,\"name_ru\":\"Выставка\",\"name_en\":\"Fair\",\"name_lang3\":\"Messe\",\"image_lang3\":\"/img/de.png\","
                + "\"datestart\":\"2020-01-01 10:00:00\",\"dateend\":\"2020-01-03 18:00:00\",\"is_visitor\":1},"
                + "{\"id\":2,\"name_ru\":\"Форум\",\"name_en\":\"\",\"datestart\":\"2020-01-01 10:00:00\","
                + "\"dateend\":\"2099-01-03 18:00:00\",\"is_visitor\":1}]}", RawGetNextExpositions.class);
        ExpositionProvider provider = new ExpositionProvider(mDb, "ru");
        for (RawGetNextExpositions.ExpositionRecordItem item : answer.RECORDITEMS) {
            // toExposition needs the Context; each converted record is then stored through
            // replace.
            provider.replace(item.toExposition(mContext));
        }

        assertEquals(2L, provider.selectAvailableExpositions().get(0).getId());
        assertEquals(1L, provider.selectPastExpositions().get(0).getId());
        assertEquals(1L, provider.selectPastExpositionsCount());
        // An id that was never stored gives null.
        assertNull(provider.select(3));

        AuxManager aux = AuxManager.getInstance(mContext);
        Exposition past = provider.select(1);
        // The desired language lives in AuxManager, not in the Exposition, so the same object
        // answers differently after each save.
        aux.saveDesiredLanguage("ru", 0);
        assertEquals("Выставка", past.getNameLocalized(aux));
        // German is read from the lang3 fields: name_lang3 for the name, and image_lang3 for the
        // image, whose relative path gets the API host prepended.
        aux.saveDesiredLanguage("de", 0);
        assertEquals("Messe", past.getNameLocalized(aux));
        assertEquals(aux.getApiHost() + "/img/de.png", past.getImageUrlLocalized(aux));
        aux.saveDesiredLanguage("en", 0);
        assertEquals("Fair", past.getNameLocalized(aux));
        // Record 2's English name is empty, so the English lookup falls back to its Russian name.
        assertEquals("Форум", provider.select(2).getNameLocalized(aux));
    }

    @Test
    public void galleryKeepsTheEnglishAndThirdLanguageTitlesApart() {
        RawCompGallery answer = new Gson().fromJson("{\"RECORDITEMS\":[{\"id\":7,\"company_id\":5,"
                + "\"url\":\"/a.png\",\"title\":\"Стенд\",\"title_en\":\"Stand\",\"title_lang3\":\"Messestand\"}]}",
                RawCompGallery.class);
        CompGalleryProvider provider = new CompGalleryProvider(mDb, "ru");
        // selectByCompId(5) finds this row through its company_id, not its own id 7.
        provider.replace(answer.RECORDITEMS.get(0).toCompGallery());

        AuxManager aux = AuxManager.getInstance(mContext);
        aux.saveDesiredLanguage("en", 0);
        // With English chosen, title_en is used and the plain title is ignored.
        assertEquals("Stand", provider.selectByCompId(5).get(0).getTitleLocalized(aux));
        aux.saveDesiredLanguage("de", 0);
        assertEquals("Messestand", provider.selectByCompId(5).get(0).getTitleLocalized(aux));
    }

    @Test
    public void aPersonWithoutTrashAndAnUnreadableWorkDayAreLeftOutOrDefaulted() {
        RawGetCompanyContacts contacts = new Gson().fromJson("{\"RECORDITEMS\":[{\"user_id\":5,\"lastname\":\"Ivanov\"}]}",
                RawGetCompanyContacts.class);
        // The record has no trash field, yet the persons JSON carries trash false, so a missing
        // flag is written as false.
        assertTrue(contacts.getPersonsJSONString().contains("\"trash\":false"));

        RawAppointments appointments = new Gson().fromJson("{\"WORKTIME\":[{\"date\":\"2024-05-02\",\"timestart\":\"\","
                + "\"timeend\":\"18:00\"},{\"date\":\"2024-05-03\",\"timestart\":\"09:00\",\"timeend\":\"18:00\"}]}",
                RawAppointments.class);
        // The first work day has an empty start time and is left out; only the complete day stays
        // in the map.
        assertEquals(1, appointments.toWorkTimeHashMap().size());
    }
}
