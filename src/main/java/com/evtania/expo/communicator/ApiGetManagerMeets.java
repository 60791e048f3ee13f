/*
 * Retrofit GET call to index2.php that lists manager meets for a date given as a string.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetManagerMeets {

    @GET("/index2.php?method=get_manager_meets")
    Call<RawGetManagerMeets> getManagerMeets(@Query("date")String date);
}
