/*
 * Retrofit GET call that registers a user with a login, a password and contact fields, returning
 * the generic RawApiAnswer.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddUser {

    /**
     * ignore_dns=0 is fixed in the path and goes with every call; the seven arguments are appended
     * after it as query parameters.
     */
    @GET("/index.php?method=add_user&ignore_dns=0")
    Call<RawApiAnswer> addUser(@Query("lgn")String lgn,
                               @Query("pswd")String pswd,
                               @Query("email")String email,
                               @Query("lastname")String lastname,
                               @Query("firstname")String firstname,
                               @Query("secondname")String secondname,
                               @Query("mobilephone")String mobilephone);
}
