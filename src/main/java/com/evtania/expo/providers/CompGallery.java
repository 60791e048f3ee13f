package com.evtania.expo.providers;

/**
 * An image of a company's gallery (table CompGallery).
 */
public class CompGallery extends Gallery {

    long mCompanyId;

    public void setCompanyId(long companyId) {
        mCompanyId = companyId;
    }
}
