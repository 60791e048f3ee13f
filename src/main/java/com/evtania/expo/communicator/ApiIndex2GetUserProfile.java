/*
 * Profile lookup through index2.php by exposition id and code; format=ALL is fixed in the path and
 * goes with every call.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiIndex2GetUserProfile {
    @GET("/index2.php?method=get_user_profile&format=ALL")
    Call<RawIndex2GetUserProfile> getUserProfile(@Query("expo_id")long expoId, @Query("code")String code);
}
