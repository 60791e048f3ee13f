/*
 * Retrofit GET call to index2.php that loads the extensions of one meet into RawGetManagerMeetExt.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetMeetExt {

    @GET("/index2.php?method=get_meet_ext")
    Call<RawGetManagerMeetExt> getManagerMeetExt(@Query("meet_id") long meetId);
}
