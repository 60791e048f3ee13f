/*
 * Retrofit endpoint that sends a promocode as a GET query to index2.php and parses the reply into
 * RawActivatePromocode.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiActivatePromocode {
    @GET("/index2.php?method=activate_promocode")
    Call<RawActivatePromocode> apiActivatePromocode(@Query("promocode")String promocode);
}
