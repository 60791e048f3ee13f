package com.evtania.expo.providers;

import com.evtania.expo.surveys.entities.MappingRule;
import com.evtania.expo.surveys.entities.QuestionType;
import com.evtania.expo.utils.AuxManager;

import java.util.ArrayList;

/**
 * A question of a survey (table Survey_questions) with its answer variants per language.
 */
public class SurveyQuestion {

    private final int mId;
    private int mSurveyId;
    private String mTitle;
    private String mTitleEn;
    private String mTitleLang3;
    private int mOrdering;
    private boolean mIsRequired;
    private ArrayList<String> mValues;
    private ArrayList<String> mValuesEn;
    private ArrayList<String> mValuesLang3;
    private boolean mIsOther;
    private QuestionType mQuestionType;
    private MappingRule mMappingRule;
    private boolean mIsAutoNext;
    private int mSrFormId;

    public SurveyQuestion(int id) {
        mId = id;
    }

    /**
     * Called once every setter has run. A question derives nothing from its fields.
     */
    public void activate() {
    }

    public int getId() { return mId; }

    public String getTitleLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mTitle, mTitleEn, mTitleLang3);
    }

    /**
     * The answer variants in the desired language; a language without its own list takes the
     * default one.
     */
    public ArrayList<String> getValuesLocalized(AuxManager auxManager) {
        String lang = auxManager.getDesiredLanguage();
        ArrayList<String> values = "ru".equalsIgnoreCase(lang) ? mValues : "en".equalsIgnoreCase(lang) ? mValuesEn : mValuesLang3;
        return values == null || values.isEmpty() ? mValues : values;
    }

    public int getOrdering() { return mOrdering; }

    public boolean isRequired() { return mIsRequired; }

    public boolean isOther() { return mIsOther; }

    public MappingRule getMappingRule() { return mMappingRule; }

    public void setSurveyId(int surveyId) { mSurveyId = surveyId; }

    public void setTitle(String title) { mTitle = title; }

    public void setTitleEn(String titleEn) { mTitleEn = titleEn; }

    public void setTitleLang3(String titleLang3) { mTitleLang3 = titleLang3; }

    public void setOrdering(int ordering) { mOrdering = ordering; }

    public void setIsRequired(boolean isRequired) { mIsRequired = isRequired; }

    public void setValues(ArrayList<String> values) { mValues = values; }

    public void setValuesEn(ArrayList<String> valuesEn) { mValuesEn = valuesEn; }

    public void setValuesLang3(ArrayList<String> valuesLang3) { mValuesLang3 = valuesLang3; }

    public void setIsOther(boolean isOther) { mIsOther = isOther; }

    public QuestionType getQuestionType() { return mQuestionType; }

    public void setQuestionType(QuestionType questionType) { mQuestionType = questionType; }

    public void setMappingRule(MappingRule mappingRule) { mMappingRule = mappingRule; }

    public void setIsAutoNext(boolean isAutoNext) { mIsAutoNext = isAutoNext; }

    public void setSrFormId(int srFormId) { mSrFormId = srFormId; }
}
