/*
 * Holds parsed questions and answers as two separate lists.
 */
package com.pellevia.android.api;

import java.util.ArrayList;

public class GetQuestion {

    public ArrayList<Question> question = new ArrayList<>();
    public ArrayList<Question.Answer> answer = new ArrayList<>();
}
