package com.evtania.expo.surveys.entities;

/**
 * Survey question kinds; the names are the server's "type" values. text and memo are free-text
 * answers (one line / several lines), radio is a single choice and checkbox a multiple choice
 * from the question's values.
 */
public enum QuestionType {
    text,
    memo,
    radio,
    checkbox;

    /**
     * Case-insensitive; an empty or unknown type is read as text, so the question still takes a
     * free answer.
     */
    public static QuestionType fromString(String type) {
        if (type != null) {
            for (QuestionType questionType : values()) {
                if (questionType.name().equalsIgnoreCase(type.trim())) {
                    return questionType;
                }
            }
        }
        return text;
    }
}
