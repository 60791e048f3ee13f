/*
 * Holds one exhibition's record as received and converts it into an Exposition through
 * toExposition. The Russian, English and third-language texts are copied unchanged, and the link
 * markup in DOP_LINK is reduced to its href target. Image and logo paths get the API host from
 * AuxManager in front of them. The date strings are parsed by SystemUtils.StringToDateLong before
 * activate is called.
 */
package com.evtania.expo.communicator;

import android.content.Context;

import com.evtania.expo.providers.Exposition;
import com.evtania.expo.system.SystemUtils;
import com.evtania.expo.utils.AuxManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RawGetExposition extends RawApiAnswer
{
    public long ID;
    public String NAME_RU;
    public String NAME_EN;
    public String RUBRICATORS;
    public String DESCRIPTION_RU;
    public String DESCRIPTION_EN;
    public String WEBSITE;
    public String DOP_LINK;
    public long COMPANY_ID;
    public String IMAGE;
    public String LOGO;
    public String CITY;
    public String ADDRESS;
    public String DATESTART;
    public String DATEEND;
    public long SUBJECT_ID;
    public long STATUS_ID;
    public long GEOTYPE_ID;
    public long OWNER_ID;
    public String SHORTNAME_RU;
    public String SHORTNAME_EN;
    public String CONTACTS_RU;
    public String CONTACTS_EN;
    public String ALIAS;
    public long PUBLISHED;
    public String CREATED;
    public String MODIFIED;
    public long MODIFIED_BY;
    public long DURATION_ID;
    public long PRIVATE;
    public long APPROVALS_ID;
    public String GUID;
    public String STAND_COVER;
    public String STAND_COVER_EN;

    public String NAME_LANG3;
    public String SHORTNAME_LANG3;
    public String DESCRIPTION_LANG3;
    public String STAND_COVER_LANG3;
    public String CONTACTS_LANG3;

    public Exposition toExposition(Context context) {
        Exposition exposition = new Exposition("RU", ID);
        exposition.setName(NAME_RU);
        exposition.setNameEn(NAME_EN);
        exposition.setShortName(SHORTNAME_RU);
        exposition.setShortNameEn(SHORTNAME_EN);
        exposition.setDescription(DESCRIPTION_RU);
        exposition.setDescriptionEn(DESCRIPTION_EN);
        exposition.setCity(CITY);
        exposition.setAddress(ADDRESS);
        exposition.setContacts(CONTACTS_RU);
        exposition.setContactsEn(CONTACTS_EN);
        exposition.setWebsite(WEBSITE);

        exposition.setNameLang3(NAME_LANG3);
        exposition.setShortNameLang3(SHORTNAME_LANG3);
        exposition.setDescriptionLang3(DESCRIPTION_LANG3);
        exposition.setContactsLang3(CONTACTS_LANG3);

        exposition.setCompanyId(COMPANY_ID);
        if(DOP_LINK != null) {
            // Extracts the href target from the link markup
            final Pattern EXPOSITION_DOP_LINK = Pattern.compile(".*href=\"([^\"]*)\".*");
            Matcher matcher = EXPOSITION_DOP_LINK.matcher(DOP_LINK);
            // matches() needs the whole text to fit, and . does not cross line breaks, so markup
            // that spans lines sets no link. The greedy leading .* makes the last href win when
            // there are several. Example: <a href="/plan.pdf">Plan</a> yields /plan.pdf. Without a
            // match the dop link is left unset.
            if (matcher.matches()) {
                exposition.setDopLink(matcher.group(1));
            }
        }
        // An empty IMAGE or LOGO still gets the host prefix, so the URL is the bare host.
        exposition.setImageUrl(AuxManager.getInstance(context).getApiHost() + IMAGE);
        exposition.setLogoUrl(AuxManager.getInstance(context).getApiHost() + LOGO);
        exposition.setDateStart(SystemUtils.StringToDateLong(DATESTART));
        exposition.setDateFinish(SystemUtils.StringToDateLong(DATEEND));
        exposition.activate();
        return exposition;
    }
}
