/*
 * Retrofit GET call to get_program_question_result for one question in one exposition, parsed as
 * RawGetQuizResults.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetQuizResults {
    @GET("/index.php?method=get_program_question_result")
    Call<RawGetQuizResults> apiGetQuizResults(
            @Query("expo_id") long expo_id,
            @Query("question_id") long question_id);
}
