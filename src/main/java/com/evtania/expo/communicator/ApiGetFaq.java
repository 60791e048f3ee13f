/*
 * Retrofit GET call to index2.php with no parameters that returns the FAQ as RawGetFaq.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiGetFaq {

    @GET("/index2.php?method=get_faq")
    Call<RawGetFaq> getFaq();
}
