/*
 * Plain holders for a survey question, its options and a chosen answer, with no parsing of their
 * own; options starts as an empty list.
 */
package com.pellevia.android.api;

import java.util.ArrayList;

public class Question {
    public int questionId;
    public String question;
    public int type, sort, questionType, surveyId;

    public ArrayList<Option> options = new ArrayList<Option>();


    public static final class Option {
        public int optionId;
        public String optionName;
        public int questionId;
        public int sort, surveyId;
        public String identifier;
    }

    /**
     * Pairs a question id with the id of the chosen option.
     */
    public static final class Answer {
        public int questionId;
        public int optionId;
    }
}
