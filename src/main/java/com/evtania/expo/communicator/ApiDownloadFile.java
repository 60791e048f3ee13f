/*
 * Fetches any URL as a raw stream; @Streaming keeps the body unbuffered in memory, so the caller
 * must read and close it.
 */
package com.evtania.expo.communicator;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiDownloadFile {
    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);
}
