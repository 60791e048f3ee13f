package com.evtania.expo.providers;

/**
 * A question asked to a speaker of a programme item (table ProgramQuestions).
 */
public class ProgramQuestion {

    private long mProgramQuestionId;
    private long mProgramId;
    private long mSpeakerId;
    private long mUserId;
    private long mCreated;
    private Integer mStatus;
    private long mPidQuestion;
    private String mQuestionText;
    private String mAuthorName;

    public ProgramQuestion() {
    }

    /**
     * Called once every setter has run. A question derives nothing from its fields.
     */
    public void activate() {
    }

    public void setProgramQuestionId(long programQuestionId) { mProgramQuestionId = programQuestionId; }

    public void setProgramId(long programId) { mProgramId = programId; }

    public void setSpeakerId(long speakerId) { mSpeakerId = speakerId; }

    public void setUserId(long userId) { mUserId = userId; }

    public void setCreated(long created) { mCreated = created; }

    public void setStatus(Integer status) { mStatus = status; }

    public void setPidQuestion(long pidQuestion) { mPidQuestion = pidQuestion; }

    public void setQuestionText(String questionText) { mQuestionText = questionText; }

    public void setAuthorName(String authorName) { mAuthorName = authorName; }
}
