/*
 * Holds one exposition: its names, descriptions and images in three language variants, its dates,
 * contacts and support channels, the user's visitor or manager role, and its menu settings.
 * Setters fill the package-visible fields, then activate builds a lower-case search text. The
 * localized getters send each triple of variants through localized, which maps the wanted language
 * onto the exposition's own lang1 or lang3. Other getters derive values on demand: the role
 * checks, the cached InterfaceSettings rebuilt after setMenuParams, the support chats chosen by
 * role, and the ticket and vCard server addresses and local file paths built from the id and
 * visitor code.
 */
package com.evtania.expo.providers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evtania.expo.helpers.SupportChat;
import com.evtania.expo.helpers.SupportPhone;
import com.evtania.expo.menu.InterfaceSettings;
import com.evtania.expo.utils.AuxManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * One row of the Expositions table. lang1 to lang3 name the exposition's languages: the plain
 * columns hold lang1, the _en columns the English text and the _lang3 columns lang3.
 */
public class Exposition {

    final String mLang;
    /**
     * Fixed by the constructor and used in the document addresses and file names.
     */
    final long mId;
    String mName, mNameEn, mNameLang3;
    String mShortName, mShortNameEn, mShortNameLang3;
    String mDescription, mDescriptionEn, mDescriptionLang3;
    String mImageUrl, mImageEnUrl, mImageUrlLang3, mLogoUrl;
    long mDateStart, mDateFinish;
    /**
     * Boxed, so it may be null; the manager checks treat null like 0.
     */
    Integer mManagerCompId;
    String mCity, mAddress, mContacts, mContactsEn, mContactsLang3, mDopLink, mWebsite;
    long mCompanyId;
    int mIsVisitor;
    String mLayoutExpo, mVisitorCode, mDrivingDirections, mRubricators, mLayoutRegions;
    String mDescHtmlRu, mDescHtmlEn, mDescHtmlLang3;
    String mChatVisitor, mChatExhibitor;
    String mContactInfo, mContactInfoEn, mContactInfoLang3;
    String mLanguageParams, mMenuParams;
    int mAppLifeStatus;
    /**
     * Six slots each. setAdditionalInfo to setAdditionalInfo6 fill indexes 0 to 5, and the En and
     * Lang3 setters fill the same index of their own arrays.
     */
    final String[] mAdditionalInfo = new String[6];
    final String[] mAdditionalInfoEn = new String[6];
    final String[] mAdditionalInfoLang3 = new String[6];
    /**
     * lang1 and lang3 take part in the language mapping of localized; lang3 is also passed to
     * SupportPhone.
     */
    String mLang1, mLang2, mLang3;

    /**
     * Stays empty until activate runs, so the getter never returns null.
     */
    private String mSearchString = "";
    /**
     * Built lazily from mMenuParams and cached; setMenuParams clears it.
     */
    private InterfaceSettings mInterfaceSettings;

    public Exposition(String lang, long id) {
        mLang = lang;
        mId = id;
    }

    /**
     * Derives the search text once every field is set.
     */
    public void activate() {
        StringBuilder builder = new StringBuilder();
        // Null or empty parts are skipped and each kept part is followed by one space. Name "Build
        // Expo" and city "Riga", with nothing else set, give "build expo riga ".
        for (String part : new String[]{mName, mNameEn, mNameLang3, mShortName, mShortNameEn, mShortNameLang3, mCity}) {
            if (!TextUtils.isEmpty(part)) {
                builder.append(part).append(' ');
            }
        }
        // Lower-cased with the device's default locale, as String.toLowerCase() without arguments
        // does.
        mSearchString = builder.toString().toLowerCase();
    }

    private String localized(String desiredLanguage, String ru, String en, String lang3) {
        // lang1 is checked before lang3, with case ignored. With lang1 "kk" and lang3 "uz", a
        // wanted "KK" becomes "ru", "uz" becomes "lang3", and "en" or any other value is passed on
        // unchanged. If both equal the wanted language, lang1 wins.
        if (!TextUtils.isEmpty(mLang1) && mLang1.equalsIgnoreCase(desiredLanguage)) {
            desiredLanguage = "ru";
        } else if (!TextUtils.isEmpty(mLang3) && mLang3.equalsIgnoreCase(desiredLanguage)) {
            desiredLanguage = "lang3";
        }
        // The plain, English and lang3 values go in as the helper's ru, en and lang3 arguments.
        return AuxManager.getLocalizedString(desiredLanguage, ru, en, lang3);
    }

    public long getId() {
        return mId;
    }

    public String getNameLocalized(AuxManager auxManager) {
        // The wanted language comes from the AuxManager instance passed in.
        return localized(auxManager.getDesiredLanguage(), mName, mNameEn, mNameLang3);
    }

    public String getShortName() {
        // Unlike the other localized getters, it uses the language given at construction rather
        // than the AuxManager's wanted language.
        return localized(mLang, mShortName, mShortNameEn, mShortNameLang3);
    }

    public String getLocalizedDescription(AuxManager auxManager) {
        return localized(auxManager.getDesiredLanguage(), mDescription, mDescriptionEn, mDescriptionLang3);
    }

    public String getImageUrlLocalized(AuxManager auxManager) {
        return localized(auxManager.getDesiredLanguage(), mImageUrl, mImageEnUrl, mImageUrlLang3);
    }

    /**
     * Lower-case names, short names and city, for the in-memory search of the list.
     */
    public String getSearchString() {
        // Set by activate. Call activate again after changing a name, short name or city, or the
        // text stays stale.
        return mSearchString;
    }

    public long getDateStart() {
        return mDateStart;
    }

    public long getDateFinish() {
        return mDateFinish;
    }

    public Date getStartDate() {
        // Date(long) reads the stored value as milliseconds since the epoch; a new Date is made on
        // each call.
        return new Date(mDateStart);
    }

    public Date getFinishDate() {
        return new Date(mDateFinish);
    }

    /**
     * The user manages an exhibitor of this exposition.
     */
    public boolean isAvailableAsForManager() {
        // Null, 0 or a negative id all mean no managed exhibitor.
        return mManagerCompId != null && mManagerCompId > 0;
    }

    /**
     * The exhibitor the user manages at this exposition, 0 when none.
     */
    public long getManagerCompId() {
        // Null becomes 0; any other value is returned as stored.
        return mManagerCompId == null ? 0 : mManagerCompId;
    }

    /**
     * The user is registered as a visitor of this exposition.
     */
    public boolean isAvailableAsForUser() {
        // Any positive is_visitor value counts; 0 or a negative value does not.
        return mIsVisitor > 0;
    }

    public String getVisitorCode() {
        return mVisitorCode;
    }

    public String getDopLink() {
        return mDopLink;
    }

    /**
     * Comma-separated ids of the rubricator directories the exposition uses; never null.
     */
    public String getRubricators() {
        // Null becomes the empty string, so callers need no null check.
        return mRubricators == null ? "" : mRubricators;
    }

    /**
     * The menu settings kept in menu_params; empty ones when the exposition has none.
     */
    public InterfaceSettings getInterfaceSettings(Context context) {
        if (mInterfaceSettings == null) {
            // InterfaceSettings receives menu_params as stored, null included. The result is
            // reused until setMenuParams resets the cache.
            mInterfaceSettings = new InterfaceSettings(mMenuParams);
        }
        return mInterfaceSettings;
    }

    /**
     * The support chats of the exposition: those for exhibitors when the user manages an
     * exhibitor here, else those for visitors.
     */
    public ArrayList<SupportChat> getSupportChats(Context context) {
        // Manager status wins: a user who is both a visitor and a manager gets the exhibitor
        // chats.
        return SupportChat.parse(isAvailableAsForManager() ? mChatExhibitor : mChatVisitor);
    }

    /**
     * The support phone from the contact_info columns.
     */
    public SupportPhone getSupportPhone(Context context) {
        // Builds a new SupportPhone on each call from the three contact_info variants and lang3.
        return new SupportPhone(mContactInfo, mContactInfoEn, mContactInfoLang3, mLang3);
    }

    /**
     * The server address of the visitor's ticket PDF.
     */
    public String getTicketUrl() {
        // Both document addresses share one builder; only the method name differs.
        return getVisitorDocumentUrl("get_ticket");
    }

    /**
     * The server address of the visitor's vCard PDF.
     */
    public String getVcardUrl() {
        return getVisitorDocumentUrl("get_vcard");
    }

    /**
     * Where the ticket PDF fetched from getTicketUrl() is kept; it may not exist yet.
     */
    public File getTicketLocalFile(Context context) {
        // The kind word, ticket or vcard, starts the file name, so the two documents of one
        // visitor never share a file.
        return getVisitorDocumentFile(context, "ticket");
    }

    /**
     * Where the vCard PDF fetched from getVcardUrl() is kept; it may not exist yet.
     */
    public File getVcardLocalFile(Context context) {
        return getVisitorDocumentFile(context, "vcard");
    }

    /**
     * One file per exposition and visitor code, in files/tickets/ (shared by the FileProvider).
     */
    private File getVisitorDocumentFile(Context context, String kind) {
        // With kind ticket, id 42 and code A1B the file is files/tickets/ticket_42_A1B.pdf. A new
        // visitor code gives a new name, and a null code is written as the text null.
        return new File(new File(context.getFilesDir(), "tickets"), kind + "_" + mId + "_" + mVisitorCode + ".pdf");
    }

    private String getVisitorDocumentUrl(String method) {
        // Only the visitor code is encoded, with an empty string for null. Method get_ticket, id
        // 42 and code "A B" give whatever getApiHost returns followed by
        // /index2.php?method=get_ticket&expo_id=42&code=A%20B.
        return AuxManager.getInstance(null).getApiHost() + "/index2.php?method=" + method
                + "&expo_id=" + mId + "&code=" + Uri.encode(mVisitorCode == null ? "" : mVisitorCode);
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNameEn(String nameEn) {
        mNameEn = nameEn;
    }

    public void setNameLang3(String nameLang3) {
        mNameLang3 = nameLang3;
    }

    public void setShortName(String shortName) {
        mShortName = shortName;
    }

    public void setShortNameEn(String shortNameEn) {
        mShortNameEn = shortNameEn;
    }

    public void setShortNameLang3(String shortNameLang3) {
        mShortNameLang3 = shortNameLang3;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDescriptionEn(String descriptionEn) {
        mDescriptionEn = descriptionEn;
    }

    public void setDescriptionLang3(String descriptionLang3) {
        mDescriptionLang3 = descriptionLang3;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setImageEnUrl(String imageEnUrl) {
        mImageEnUrl = imageEnUrl;
    }

    public void setImageUrlLang3(String imageUrlLang3) {
        mImageUrlLang3 = imageUrlLang3;
    }

    public void setLogoUrl(String logoUrl) {
        mLogoUrl = logoUrl;
    }

    public void setDateStart(long dateStart) {
        mDateStart = dateStart;
    }

    public void setDateFinish(long dateFinish) {
        mDateFinish = dateFinish;
    }

    public void setManagerCompId(Integer managerCompId) {
        mManagerCompId = managerCompId;
    }

    public void setIsVisitor(int isVisitor) {
        mIsVisitor = isVisitor;
    }

    public void setCompanyId(long companyId) {
        mCompanyId = companyId;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setContacts(String contacts) {
        mContacts = contacts;
    }

    public void setContactsEn(String contactsEn) {
        mContactsEn = contactsEn;
    }

    public void setContactsLang3(String contactsLang3) {
        mContactsLang3 = contactsLang3;
    }

    public void setDopLink(String dopLink) {
        mDopLink = dopLink;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }

    public void setLayoutExpo(String layoutExpo) {
        mLayoutExpo = layoutExpo;
    }

    public void setVisitorCode(String visitorCode) {
        mVisitorCode = visitorCode;
    }

    public void setDrivingDirections(String drivingDirections) {
        mDrivingDirections = drivingDirections;
    }

    public void setRubricators(String rubricators) {
        mRubricators = rubricators;
    }

    public void setLayoutRegions(String layoutRegions) {
        mLayoutRegions = layoutRegions;
    }

    public void setDescHtmlRu(String descHtmlRu) {
        mDescHtmlRu = descHtmlRu;
    }

    public void setDescHtmlEn(String descHtmlEn) {
        mDescHtmlEn = descHtmlEn;
    }

    public void setDescHtmlLang3(String descHtmlLang3) {
        mDescHtmlLang3 = descHtmlLang3;
    }

    public void setChatVisitor(String chatVisitor) {
        mChatVisitor = chatVisitor;
    }

    public void setChatExhibitor(String chatExhibitor) {
        mChatExhibitor = chatExhibitor;
    }

    public void setContactInfo(String contactInfo) {
        mContactInfo = contactInfo;
    }

    public void setContactInfoEn(String contactInfoEn) {
        mContactInfoEn = contactInfoEn;
    }

    public void setContactInfoLang3(String contactInfoLang3) {
        mContactInfoLang3 = contactInfoLang3;
    }

    public void setLanguageParams(String languageParams) {
        mLanguageParams = languageParams;
    }

    public void setMenuParams(String menuParams) {
        mMenuParams = menuParams;
        // Clearing the cache makes the next getInterfaceSettings call parse the new value.
        mInterfaceSettings = null;
    }

    public void setAppLifeStatus(int appLifeStatus) {
        mAppLifeStatus = appLifeStatus;
    }

    public void setAdditionalInfo(String value) {
        // The first additional text lives at index 0; the numbered setters below fill indexes 1 to
        // 5.
        mAdditionalInfo[0] = value;
    }

    public void setAdditionalInfoEn(String value) {
        mAdditionalInfoEn[0] = value;
    }

    public void setAdditionalInfoLang3(String value) {
        mAdditionalInfoLang3[0] = value;
    }

    public void setAdditionalInfo2(String value) {
        mAdditionalInfo[1] = value;
    }

    public void setAdditionalInfo2En(String value) {
        mAdditionalInfoEn[1] = value;
    }

    public void setAdditionalInfo2Lang3(String value) {
        mAdditionalInfoLang3[1] = value;
    }

    public void setAdditionalInfo3(String value) {
        mAdditionalInfo[2] = value;
    }

    public void setAdditionalInfo3En(String value) {
        mAdditionalInfoEn[2] = value;
    }

    public void setAdditionalInfo3Lang3(String value) {
        mAdditionalInfoLang3[2] = value;
    }

    public void setAdditionalInfo4(String value) {
        mAdditionalInfo[3] = value;
    }

    public void setAdditionalInfo4En(String value) {
        mAdditionalInfoEn[3] = value;
    }

    public void setAdditionalInfo4Lang3(String value) {
        mAdditionalInfoLang3[3] = value;
    }

    public void setAdditionalInfo5(String value) {
        mAdditionalInfo[4] = value;
    }

    public void setAdditionalInfo5En(String value) {
        mAdditionalInfoEn[4] = value;
    }

    public void setAdditionalInfo5Lang3(String value) {
        mAdditionalInfoLang3[4] = value;
    }

    public void setAdditionalInfo6(String value) {
        mAdditionalInfo[5] = value;
    }

    public void setAdditionalInfo6En(String value) {
        mAdditionalInfoEn[5] = value;
    }

    public void setAdditionalInfo6Lang3(String value) {
        mAdditionalInfoLang3[5] = value;
    }

    public void setLang1(String lang1) {
        mLang1 = lang1;
    }

    public void setLang2(String lang2) {
        mLang2 = lang2;
    }

    public void setLang3(String lang3) {
        mLang3 = lang3;
    }
}
