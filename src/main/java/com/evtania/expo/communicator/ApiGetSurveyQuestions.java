/*
 * Retrofit GET call listing the questions of one survey; the ids are int here, so values above
 * Integer.MAX_VALUE cannot be passed.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetSurveyQuestions {
    @GET("/index.php?method=get_survey_questions")
    Call<RawGetSurveyQuestions> getSurveyQuestions(
            @Query("expo_id")int expoId,
            @Query("comp_id")int compId,
            @Query("survey_id")int surveyId);
}
