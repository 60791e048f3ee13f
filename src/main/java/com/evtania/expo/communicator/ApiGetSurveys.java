/*
 * Retrofit GET call that lists the surveys of a company at an exposition, with both given as int
 * ids.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetSurveys {
    @GET("/index.php?method=get_surveys")
    Call<RawGetSurveys> getSurveys(@Query("expo_id")int expoId,
                                   @Query("comp_id")int compId);

}
