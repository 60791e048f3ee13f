/*
 * Retrofit endpoint that books an appointment through one GET request; each argument becomes its
 * own query parameter, appended after the fixed method=add_appointment_user.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddAppointment {
    /**
     * Retrofit URL-encodes the date strings and comment text, and drops a String parameter that is
     * null; the long ids are always sent.
     */
    @GET("/index.php?method=add_appointment_user")
    Call<RawAddAppointment> apiAddAppointment(
            @Query("expo_id") long expo_id,
            @Query("staff_id") long staff_id,
            @Query("dtstart") String dtstart,
            @Query("dtend") String dtend,
            @Query("target_id") long target_id,
            @Query("place_id") long place_id,
            @Query("comments") String message);
}
