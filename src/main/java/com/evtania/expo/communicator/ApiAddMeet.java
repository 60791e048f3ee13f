/*
 * Retrofit GET call to index2.php that registers a meet by number for a cart key within an
 * exposition and company, answered as RawAddMeet.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddMeet {
    @GET("/index2.php?method=add_meet")
    Call<RawAddMeet> apiAddMeet(
            @Query("meet_number")String meet_number,
            @Query("cartkey")String cartKey,
            @Query("expo_id")long expo_id,
            @Query("comp_id")long comp_id);
}
