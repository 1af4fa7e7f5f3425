/*
 * Holds a list of surveys; SurveyAdapter shows each title and formats createTime as a date.
 */
package com.pellevia.android.api;

import java.util.ArrayList;

public class GetSurvey {

    public ArrayList<Survey> listData = new ArrayList<>();

    public final static class Survey {
        public String title;
        public int questionsNum;
        //日期
        public int createTime;
        //调查id
        public int surveyId;
    }
}
