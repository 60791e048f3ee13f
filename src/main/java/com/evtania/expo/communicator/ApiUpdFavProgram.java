/*
 * Retrofit GET call that updates favourite programs in bulk: program_ids is one string joined by
 * the caller, and mode is an int passed through unchanged.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiUpdFavProgram {
    @GET("/index.php?method=upd_fav_program")
    Call<RawApiAnswer> apiUpdFavProgram(
            @Query("expo_id") long expo_id,
            @Query("program_ids") String program_ids,
    @Query("mode") int mode);
}
