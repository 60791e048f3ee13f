/*
 * Retrofit GET call that loads the program of one exposition, sent as expo_id, into
 * RawGetExpoProgram.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExpoProgram {
	@GET("/index.php?method=get_expo_program")
	Call<RawGetExpoProgram> getExpoProgram(@Query("expo_id")long exposition_id);
}
