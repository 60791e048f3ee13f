/*
 * Retrofit GET call to index2.php that removes one meet extension, given its id together with the
 * meet and exposition ids.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiDelMeetExt {
    @GET("/index2.php?method=del_meet_ext")
    Call<RawApiAnswer> apiDelMeetExt(
            @Query("expo_id") long expo_id,
            @Query("meet_ext_id") long meet_ext_id,
            @Query("meet_id") long meet_id);
}
