/*
 * Retrofit GET call that sets the confirmation status of one program item in an exposition,
 * passing status_id as a long.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiSetExpoProgramConfirm {
    @GET("/index.php?method=set_expo_program_confirm")
    Call<RawApiAnswer> setExpoProgramConfirm(
            @Query("expo_id") long expo_id,
            @Query("program_id") long program_id,
            @Query("status_id") long status_id);
}
