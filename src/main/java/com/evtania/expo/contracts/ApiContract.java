package com.evtania.expo.contracts;

/**
 * Values of the backend API.
 */
public class ApiContract {

    public static class GetSurveyQuestions {

        public static class Response {
            /**
             * auto_next value that means "go to the next question on answer".
             */
            public static final Integer autoNextYesValue = 1;
        }
    }
}
