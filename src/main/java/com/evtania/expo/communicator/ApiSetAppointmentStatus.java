/*
 * Retrofit GET call that sets the status of an appointment within one exposition, passing the
 * status as an int code unchanged.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiSetAppointmentStatus {
    @GET("/index.php?method=set_appointment_status")
    Call<RawApiAnswer> apiSetAppointmentStatus(
            @Query("expo_id") long expo_id,
            @Query("appointment_id") long appointment_id,
            @Query("status") int status);
}
