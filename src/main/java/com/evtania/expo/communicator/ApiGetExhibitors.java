/*
 * Retrofit GET call that lists the exhibitors of one exposition into RawGetExhibitors.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExhibitors {
	@GET("/index.php?method=get_exhibitors")
	Call<RawGetExhibitors> getExhibitors(@Query("expo_id")long exposition_id);
}
