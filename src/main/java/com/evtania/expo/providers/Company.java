/*
 * Holds one company as read from the Companies table, with each text in three language variants
 * that the localized getters resolve through AuxManager. CompanyProvider fills the package-visible
 * fields directly, adds the exposition ids from FavCompanies to the favourite set and then calls
 * activate. Contact persons stay as a JSON string until getCompanyPersons parses them, so each
 * call builds new CompanyPerson objects from it.
 */
package com.evtania.expo.providers;

import android.text.TextUtils;

import com.evtania.expo.utils.AuxManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * One row of the Companies table. The favourite state is kept per exposition: it holds the ids of
 * the expositions where the company is a favourite.
 */
public class Company {

    final String mLang;
    final long mId;
    /**
     * Each group holds three variants of one text, passed in this order (base, En, Lang3) to
     * AuxManager.getLocalizedString by the localized getters.
     */
    String mNameRu, mNameEn, mNameLang3;
    String mShortNameRu, mShortNameEn, mShortNameLang3;
    String mDescriptionRu, mDescriptionEn, mDescriptionLang3;
    String mShortDescRu, mShortDescEn, mShortDescLang3;
    String mContactsRu, mContactsEn, mContactsLang3;
    String mImage, mLogo, mWebsite, mEmail, mLinkPres, mLinkVideo;
    /**
     * Boxed so it can be null; CompanyProvider.replace writes 0 for null.
     */
    Integer mCountryId;
    /**
     * Raw JSON array text from persons_json; null or empty when the company has none.
     */
    String mPersonsJson;
    /**
     * Final set filled by CompanyProvider.select; as a set, an exposition id listed twice counts
     * once.
     */
    final HashSet<Long> mFavoriteExpositionIds = new HashSet<>();

    public Company(String lang, long id) {
        mLang = lang;
        mId = id;
    }

    /**
     * Nothing is derived from the fields yet; called once every field is set.
     */
    public void activate() {
    }

    public long getId() {
        return mId;
    }

    public String getNameLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mNameRu, mNameEn, mNameLang3);
    }

    public String getDescriptionLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mDescriptionRu, mDescriptionEn, mDescriptionLang3);
    }

    public String getContactsLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mContactsRu, mContactsEn, mContactsLang3);
    }

    public String getImage() {
        return mImage;
    }

    public String getLogo() {
        return mLogo;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getLinkPres() {
        return mLinkPres;
    }

    public String getLinkVideo() {
        return mLinkVideo;
    }

    public boolean isFavorite(long expositionId) {
        return mFavoriteExpositionIds.contains(expositionId);
    }

    public void toggleFavorite(long expositionId) {
        // HashSet.remove returns false when the id was absent, and only then is it added: toggling
        // exposition 7 on an empty set gives {7}, toggling again gives an empty set.
        if (!mFavoriteExpositionIds.remove(expositionId)) {
            mFavoriteExpositionIds.add(expositionId);
        }
    }

    /**
     * The company's contact persons kept in persons_json, without the deleted ones.
     */
    public ArrayList<CompanyPerson> getCompanyPersons() {
        ArrayList<CompanyPerson> persons = new ArrayList<>();
        // Null or empty JSON gives an empty list without parsing.
        if (TextUtils.isEmpty(mPersonsJson)) {
            return persons;
        }
        try {
            JSONArray array = new JSONArray(mPersonsJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject person = array.getJSONObject(i);
                // optBoolean gives false when trash is missing, so only entries with trash true
                // are skipped; an array of three with the second marked gives two persons.
                if (!person.optBoolean("trash")) {
                    persons.add(new CompanyPerson(person));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return persons;
    }

    public void setNameRu(String nameRu) {
        mNameRu = nameRu;
    }

    public void setNameEn(String nameEn) {
        mNameEn = nameEn;
    }

    public void setNameLang3(String nameLang3) {
        mNameLang3 = nameLang3;
    }

    public void setShortNameRu(String shortNameRu) {
        mShortNameRu = shortNameRu;
    }

    public void setShortNameEn(String shortNameEn) {
        mShortNameEn = shortNameEn;
    }

    public void setShortNameLang3(String shortNameLang3) {
        mShortNameLang3 = shortNameLang3;
    }

    public void setDescriptionRu(String descriptionRu) {
        mDescriptionRu = descriptionRu;
    }

    public void setDescriptionEn(String descriptionEn) {
        mDescriptionEn = descriptionEn;
    }

    public void setDescriptionLang3(String descriptionLang3) {
        mDescriptionLang3 = descriptionLang3;
    }

    public void setShortDescRu(String shortDescRu) {
        mShortDescRu = shortDescRu;
    }

    public void setShortDescEn(String shortDescEn) {
        mShortDescEn = shortDescEn;
    }

    public void setShortDescLang3(String shortDescLang3) {
        mShortDescLang3 = shortDescLang3;
    }

    public void setContactsRu(String contactsRu) {
        mContactsRu = contactsRu;
    }

    public void setContactsEn(String contactsEn) {
        mContactsEn = contactsEn;
    }

    public void setContactsLang3(String contactsLang3) {
        mContactsLang3 = contactsLang3;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public void setLogo(String logo) {
        mLogo = logo;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setLinkPres(String linkPres) {
        mLinkPres = linkPres;
    }

    public void setLinkVideo(String linkVideo) {
        mLinkVideo = linkVideo;
    }

    public void setCountryId(Integer countryId) {
        mCountryId = countryId;
    }
}
