/*
 * Retrofit GET call that fetches a company's contacts; unlike get_company, the id goes under the
 * company_id key.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetCompanyContacts {
    @GET("/index.php?method=get_company_contacts")
    Call<RawGetCompanyContacts> getCompanyContacts(@Query("company_id")long companyId);
}
