/*
 * Retrofit GET call that fetches one company by id, sent as comp_id, into RawGetCompany.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetCompany {
    @GET("/index.php?method=get_company")
    Call<RawGetCompany> getCompany(@Query("comp_id")long compId);
}
