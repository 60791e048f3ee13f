/*
 * Groups the sections of one combined exposition data answer, with one field per section, each
 * typed by its own answer class such as RawGetExpoProgram, RawGetFaq or RawGetNews. Only SERVER_DT
 * is plain text; nothing here converts the sections, so each is handled through its own class.
 */
package com.evtania.expo.communicator;

public class RawGetExpositionsData extends RawApiAnswer {
    public RawGetAttaches ATTACHES;
    public RawGetExhibitors EXHIBITORS;
    public RawGetExpoProgram PROGRAMS;
    public RawGetSpeakers SPEAKERS;
    public RawGetNews NEWS;
    public RawGetFaq FAQ;
    public RawGetCompanies COMPANY;
    public String SERVER_DT;
    public RawGetItems ITEMS;
    public RawGetBroadcasts BROADCASTS;
    public RawGetChatMsg CHATMSG;
    public RawGetFavProgr FAV_PROGR;
    public RawGetFavComp FAV_COMP;
    public RawGetDirectory DIRECTORY;
    public RawGetSurveys SURVEYS;
    public RawGetSurveyQuestions SURVEY_QUESTIONS;
    public RawGetRubricators RUBRICATORS;
    public RawCompGallery COMP_GALLERY;
    public RawExpoGallery EXPO_GALLERY;
    public RawVisitorAvals VISITOR_AVALS;
    public RawVisitors VISITORS;
    public RawGetProgramQuestions PROGRAM_QUESTIONS;
    public RawGetCompanyContacts COMP_CONTACTS;
    public RawAppointments APPOINTMENTS;
    public RawMobAppImages MOBAPPIMAGES;
}
