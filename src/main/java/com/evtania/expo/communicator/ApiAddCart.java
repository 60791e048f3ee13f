/*
 * Two Retrofit ways to send a registration cart to add_cart over GET. The first sends every field
 * as a fixed named query parameter. The second takes a caller-built map for self-registration
 * forms whose fields vary.
 */
package com.evtania.expo.communicator;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiAddCart {
    /**
     * A null String argument is left out of the URL, so callers can skip optional fields; expo_id
     * is a boxed Integer, so it can be left out the same way.
     */
    @GET("/index.php?method=add_cart")
    Call<RawApiAnswer> apiAddCart(
            @Query("email") String email,
            @Query("lastname") String lastname,
            @Query("firstname") String firstname,
            @Query("secondname") String secondname,
            @Query("cartkey") String cartkey,
            @Query("datecheck") String datecheck,
            @Query("mobilephone") String mobilephone,
            @Query("expo_id") Integer expo_id,
            @Query("city") String city,
            @Query("company") String company,
            @Query("post") String post,
            @Query("email_biz") String email_biz,
            @Query("website") String website,
            @Query("regtype") String regtype,
            @Query("visitor_status_id") String visitor_status_id,
            @Query("phone") String phone);

    /**
     * Each map entry becomes one query parameter; the map, its keys and its values must not be
     * null, or Retrofit throws while building the request.
     */
    @GET("/index.php?method=add_cart")
    Call<RawApiAnswer> apiAddCartSelfReg(
            @QueryMap Map<String, String> params);
}
