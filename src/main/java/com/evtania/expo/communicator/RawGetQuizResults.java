/*
 * Holds quiz result rows from the API, each an answer and its count, both kept as strings.
 */
package com.evtania.expo.communicator;

import java.util.List;

public class RawGetQuizResults extends RawApiAnswer {

    public List<QuizResultRecordItem> RECORDITEMS;

    public static class QuizResultRecordItem {
        public String answer_count;
        public String answer;
    }
}
