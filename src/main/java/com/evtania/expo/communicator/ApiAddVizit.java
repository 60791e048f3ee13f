/*
 * Retrofit GET call that records a visit to a company stand. It sends a cart key, a check date and
 * an items string built by the caller, and the answer comes back as RawApiAnswer.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddVizit {
    @GET("/index.php?method=add_vizit")
    Call<RawApiAnswer> apiAddVizit(
            @Query("cartkey") String cartKey,
            @Query("datecheck") String dateCheck,
            @Query("expo_id") long expo_id,
            @Query("comp_id") long comp_id,
            @Query("stand_id") long stand_id,
            @Query("items") String items);
}
