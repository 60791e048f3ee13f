/*
 * Retrofit GET call to index2.php that registers a device token string for one exposition.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiSetDeviceToken {
    @GET("/index2.php?method=set_device_token")
    Call<RawApiAnswer> apiSetDeviceToken(
            @Query("expo_id") long expo_id,
            @Query("token") String token);
}
