/*
 * Retrofit GET call with no parameters that asks get_next_expositions_for_visitor and parses the
 * reply as RawGetNextExpositions.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiGetNextExpositions {
    @GET("/index.php?method=get_next_expositions_for_visitor")
    Call<RawGetNextExpositions> getNextExpositions();
}
