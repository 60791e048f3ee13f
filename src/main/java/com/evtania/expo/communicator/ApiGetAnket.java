/*
 * Retrofit GET call that loads the get_anket data for one exposition id into RawGetAnket.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetAnket {
    @GET("/index.php?method=get_anket")
    Call<RawGetAnket> getAnket(@Query("expo_id")long expoId);
}
