/*
 * Retrofit GET call that asks for the place count of one program item within an exposition; both
 * long ids are always sent in the query.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExpoProgramPlaceCount {
	@GET("/index.php?method=get_expo_program_place_count")
	Call<RawGetExpoProgramPlaceCount> getExpoProgramPlaceCount(
		@Query("expo_id")long exposition_id,
		@Query("program_id")long program_id);
}
