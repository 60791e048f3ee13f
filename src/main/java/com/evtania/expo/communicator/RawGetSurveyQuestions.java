/*
 * Holds survey-question records from the API and converts each into a SurveyQuestion.
 * toSurveyQuestion parses the numeric string fields, splits the ;-separated answer variants for
 * each language, attaches a mapping rule when one is present, and activates the question last.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.contracts.ApiContract;
import com.evtania.expo.providers.SurveyQuestion;
import com.evtania.expo.surveys.entities.MappingRule;
import com.evtania.expo.surveys.entities.QuestionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RawGetSurveyQuestions extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<SurveyQuestionRecordItem> RECORDITEMS;

    public static class SurveyQuestionRecordItem{
        public int id;
        public int survey_id;
        public String title;
        public String title_en;
        public String title_lang3;
        public String ordering;
        public String required;
        public String values;
        public String values_en;
        public String values_lang3;
        public String type;
        public String answer_one;
        public String answer_other;
        public String mapping_rules;
        public String auto_next;
        public String sr_formid;

        /**
         * The survey id comes from the caller's argument, not from the record's survey_id field.
         */
        public SurveyQuestion toSurveyQuestion(int surveyId){
            SurveyQuestion surveyQuestion = new SurveyQuestion(id);
            surveyQuestion.setSurveyId(surveyId);
            surveyQuestion.setTitle(title);
            surveyQuestion.setTitleEn(title_en);
            surveyQuestion.setTitleLang3(title_lang3);
            // ordering, required, answer_other and sr_formid must hold integer strings. A null or
            // non-numeric value makes Integer.valueOf throw NumberFormatException out of this
            // method.
            surveyQuestion.setOrdering(Integer.valueOf(ordering));
            surveyQuestion.setIsRequired(Integer.valueOf(required).equals(1));
            // values must be non-null: "Yes;No;Maybe" becomes [Yes, No, Maybe], and the ArrayList
            // copy makes the list resizable. The English and lang3 variants are split only when
            // they are present.
            surveyQuestion.setValues(new ArrayList<>(Arrays.asList(values.split(";"))));
            if (values_en!=null) {
                surveyQuestion.setValuesEn(new ArrayList<>(Arrays.asList(values_en.split(";"))));
            }
            if (values_lang3!=null) {
                surveyQuestion.setValuesLang3(new ArrayList<>(Arrays.asList(values_lang3.split(";"))));
            }
            surveyQuestion.setIsOther(Integer.valueOf(answer_other).equals(1));
            surveyQuestion.setQuestionType(QuestionType.fromString(type));
            // A mapping rule is built only from a non-empty string that is not the literal text
            // null in any letter case.
            if (mapping_rules != null
                    && !mapping_rules.equalsIgnoreCase("null")
                    && mapping_rules.length() > 0) {
                surveyQuestion.setMappingRule(new MappingRule(mapping_rules));
            }

            // free-text questions have a single empty answer variant
            if (surveyQuestion.getQuestionType() == QuestionType.text
                    || surveyQuestion.getQuestionType() == QuestionType.memo){
                // One list instance is shared by all three language variants and replaces any
                // values split above. This step reads getQuestionType, so it must stay after
                // setQuestionType.
                ArrayList<String> list = new ArrayList<>();
                list.add("");
                surveyQuestion.setValues(list);
                surveyQuestion.setValuesEn(list);
                surveyQuestion.setValuesLang3(list);
            }

            if (auto_next!=null){

                // auto_next is true only when its integer value equals the contract's yes value; a
                // missing field means false.
                surveyQuestion.setIsAutoNext(Integer.valueOf(auto_next).equals(ApiContract.GetSurveyQuestions.Response.autoNextYesValue));
            } else{
                surveyQuestion.setIsAutoNext(false);
            }
            surveyQuestion.setSrFormId(Integer.valueOf(sr_formid));
            surveyQuestion.activate();

            return surveyQuestion;
        }
    }
}
