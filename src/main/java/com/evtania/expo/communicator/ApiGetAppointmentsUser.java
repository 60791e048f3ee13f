/*
 * Retrofit GET call listing the appointments for an exposition and a staff member; the staff id is
 * sent under the key written in the annotation, staf_id.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetAppointmentsUser {
    @GET("/index.php?method=get_appointments_user")
    Call<RawAppointments> getAppointmentsUser(@Query("expo_id")long expo_id,
                                           @Query("staf_id")long staff_id);

}
