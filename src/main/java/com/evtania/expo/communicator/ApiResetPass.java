/*
 * Retrofit GET call to reset_pass that sends a login, a password and an email as query parameters
 * and returns RawApiAnswer.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiResetPass {

    @GET("/index.php?method=reset_pass")
    Call<RawApiAnswer> resetPass(@Query("lgn")String lgn,
                                 @Query("pswd")String pswd,
                                 @Query("email")String email);

}
