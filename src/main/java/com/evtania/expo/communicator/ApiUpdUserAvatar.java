/*
 * Multipart POST to index.php that uploads a user avatar file. The credentials, device key,
 * language and avatar_params go with it as named form parts.
 */
package com.evtania.expo.communicator;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiUpdUserAvatar {
    /**
     * The unnamed file part carries its own Content-Disposition header, so the caller sets its
     * field name and filename when building the MultipartBody.Part.
     */
    @Multipart
    @POST("/index.php")
    Call<RawAddMeetExt> apiUpdUserAvatar(
            @Part("method") RequestBody method,
            @Part("api") RequestBody api,
            @Part("app") RequestBody app,
            @Part("lgn") RequestBody lgn,
            @Part("pswd") RequestBody pswd,
            @Part("devicekey") RequestBody devicekey,
            @Part("lang") RequestBody lang,
            @Part("avatar_params") RequestBody avatar_params,
            @Part MultipartBody.Part file);
}
