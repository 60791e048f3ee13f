/*
 * Retrofit GET call that fetches one item of an exposition; cdr is a string passed through
 * unchanged and is omitted when null.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetItem {

    @GET("/index.php?method=get_item")
    Call<RawGetItem> apiGetItem(
            @Query("expo_id")long expo_id,
            @Query("item_id") long item_id,
            @Query("cdr") String cdr);
}
