/*
 * Retrofit GET call that fetches data sets for several expositions. The ids and the data set names
 * are strings joined by the caller, and a start date string goes with them.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExpositionsData {

	@GET("/index.php?method=get_expositions_data")
	Call<RawGetExpositionsData> getExpositionsData(
			@Query("expo_ids")String expo_ids,
			@Query("ds_names")String dsNames,
			@Query("datestart")String dateStart);
}
