/*
 * Retrofit GET call that adds a question on a program item for a speaker; the question text is
 * URL-encoded into the query and the reply is parsed as RawAddProgramQuestion.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddProgramQuestion {
    @GET("/index.php?method=add_program_question")
    Call<RawAddProgramQuestion> addProgramQuestion(
            @Query("program_id")long programId,
            @Query("speaker_id")long speakerId,
            @Query("pid_question")long pidQuestion,
            @Query("question_text")String text);
}
