/*
 * Retrofit GET call to index2.php that sets a meet's status with a message and a check date; a
 * null string is omitted from the query.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiSetMeetStatus {
    @GET("/index2.php?method=set_meet_status")
    Call<RawApiAnswer> apiSetMeetStatus(
            @Query("meet_id") long meet_id,
            @Query("status") long status,
            @Query("message") String message,
            @Query("datecheck") String datecheck);
}
