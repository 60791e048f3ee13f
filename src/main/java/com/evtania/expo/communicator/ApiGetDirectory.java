/*
 * Retrofit GET call for directory data; the pids string is passed through unchanged as one query
 * value.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetDirectory {
	@GET("/index.php?method=get_directory")
	Call<RawGetDirectory> getDirectory(@Query("pids")String exposition_ids_);
}
