/*
 * Holds a parsed program-questions API answer: a record count plus a list of question records that
 * use the server's field names. toProgramQuestion copies one record into a new ProgramQuestion and
 * activates it, so callers convert RECORDITEMS one item at a time.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.providers.ProgramQuestion;
import com.evtania.expo.system.SystemUtils;

import java.util.List;

public class RawGetProgramQuestions extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<ProgramQuestionRecordItem> RECORDITEMS;

    public static class ProgramQuestionRecordItem{

        public long id;
        public long program_id;
        /**
         * status is an Integer, so an absent value stays null and is passed to the ProgramQuestion
         * unchanged.
         */
        public Integer status;
        public long user_id;
        public String questiontext;
        public long speaker_id;
        public long pid_question;
        public String author_name;
        public String created;

        public ProgramQuestion toProgramQuestion(){
            ProgramQuestion programQuestion =  new ProgramQuestion();
            programQuestion.setProgramId(program_id);
            programQuestion.setProgramQuestionId(id);
            programQuestion.setQuestionText(questiontext);
            programQuestion.setSpeakerId(speaker_id);
            programQuestion.setStatus(status);
            programQuestion.setUserId(user_id);
            programQuestion.setPidQuestion(pid_question);
            programQuestion.setAuthorName(author_name);
            // The created timestamp arrives as a string and is converted to a long by
            // SystemUtils.StringToDateLong before it is stored.
            programQuestion.setCreated(SystemUtils.StringToDateLong(created));
            programQuestion.activate();

            return programQuestion;
        }

    }
}
