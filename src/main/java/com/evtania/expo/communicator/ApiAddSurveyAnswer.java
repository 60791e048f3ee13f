/*
 * Retrofit GET call that stores one answer to one survey question, identified by company,
 * exposition, survey and question ids plus a cart key.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddSurveyAnswer {
    /**
     * values and value_other are plain strings, so any list of chosen options must already be
     * joined by the caller; a null string is omitted from the query.
     */
    @GET("/index.php?method=add_survey_answer")
    Call<RawApiAnswer> apiAddSurveyAnswer(
            @Query("comp_id")long comp_id,
            @Query("expo_id")long expo_id,
            @Query("survey_id")long survey_id,
            @Query("cartkey")String cartkey,
            @Query("question_id")long question_id,
            @Query("values")String values,
            @Query("value_other")String value_other,
            @Query("datecheck")String datecheck,
            @Query("lang")String lang);
}
