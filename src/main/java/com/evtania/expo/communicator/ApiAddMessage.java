/*
 * Retrofit GET call that submits a message text, URL-encoded by Retrofit, and returns the generic
 * RawApiAnswer.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddMessage {
    @GET("/index.php?method=add_message")
    Call<RawApiAnswer> addMessage(@Query("msg")String msg);
}
