/*
 * Retrofit GET call that fetches one exposition record by id into RawGetExposition.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExposition {
	@GET("/index.php?method=get_exposition")
	Call<RawGetExposition> getExposition(@Query("expo_id")long exposition_id);
}
