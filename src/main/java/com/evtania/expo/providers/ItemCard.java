package com.evtania.expo.providers;

/**
 * An item of the products list together with the logo of its company.
 */
public class ItemCard extends Item {

    private String mCompanyLogo;

    ItemCard(String lang, long id) {
        super(lang, id);
    }

    public String getCompanyLogo() { return mCompanyLogo; }

    void setCompanyLogo(String companyLogo) { mCompanyLogo = companyLogo; }
}
