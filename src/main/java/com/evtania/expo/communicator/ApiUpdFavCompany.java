/*
 * Retrofit GET call that updates favourite companies in bulk: company_ids is one string joined by
 * the caller, and mode is an int passed through unchanged.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiUpdFavCompany {
    @GET("/index.php?method=upd_fav_company")
    Call<RawApiAnswer> apiUpdFavCompany(
            @Query("expo_id") long expo_id,
            @Query("company_ids") String company_ids,
    @Query("mode") int mode);
}
