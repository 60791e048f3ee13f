/*
 * Holds survey records from the API and converts each into a Survey, which the caller marks as a
 * visitor survey or not. toSurvey picks the survey id, parses the start and end timestamps, turns
 * "1"-style flags into booleans, copies the remaining fields and activates the survey.
 */
package com.evtania.expo.communicator;

import android.text.TextUtils;

import com.evtania.expo.providers.Survey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RawGetSurveys extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<SurveyRecordItem> RECORDITEMS;

    public static class SurveyRecordItem{
        public int id;
        public Integer survey_id;
        public String title;
        public String title_en;
        public String title_lang3;
        public Long exposition_id;
        public String dt_start;
        public String dt_end;
        public String published;
        public String trash;
        public String passed;
        public Long company_id;
        public String last_msg;
        public String last_msg_en;
        public String last_msg_lang3;

        public Survey toSurvey(boolean isVisitorSurvey){
            // A new formatter is made on each call and fixed to Locale.US, so parsing does not
            // depend on the device locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // a positive survey_id takes precedence over the record id
            int surveyId;
            // Example: id 12 with survey_id 5 gives 5, while survey_id 0 or null gives 12.
            if (this.survey_id!=null && this.survey_id >0){
                surveyId = this.survey_id;
            }
            else{
                surveyId = id;
            }
            Survey survey = new Survey("RU", surveyId);
            survey.setVisitorSurvey(isVisitorSurvey);
            survey.setTitle(title);
            survey.setTitleEn(title_en);
            survey.setTitleLang3(title_lang3);
            survey.setExpositionId(exposition_id);
            // Both dates share one try block, so a malformed dt_start is logged and dt_end is then
            // not parsed either. Empty strings leave the dates unset.
            try {
                if (!TextUtils.isEmpty(this.dt_start)) {
                    survey.setDateStart(format.parse(this.dt_start));
                }
                if (!TextUtils.isEmpty(this.dt_end)) {
                    survey.setDateEnd(format.parse(this.dt_end));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Each of these flags is true only for "1" and false for any other non-empty text. It
            // is left unset when null or empty.
            if (!TextUtils.isEmpty(this.published)) {
                survey.setPublished(this.published.equalsIgnoreCase("1"));
            }
            if (!TextUtils.isEmpty(this.trash)) {
                survey.setTrash(this.trash.equalsIgnoreCase("1"));
            }
            if (!TextUtils.isEmpty(this.passed)) {
                survey.setPassed(this.passed.equalsIgnoreCase("1"));
            }
            survey.setCompanyId(company_id);
            survey.setLastMsg(last_msg);
            survey.setLastMsgEn(last_msg_en);
            survey.setLastMsgLang3(last_msg_lang3);

            survey.activate();
            return survey;
        }
    }
}
