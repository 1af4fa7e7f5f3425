/*
 * Shows a survey as one QuestionView per question and, in its editable mode, submits the user's
 * choices. The pageType extra picks the mode. 0 loads the question list and allows submission. Any
 * other value loads a previous answer set, hides the submit button and pre-selects the stored
 * options. onApiQuestionUpdate fills questions (and answers, in view mode) and rebuilds the views.
 * On submit, each view's selected option indices are mapped back to option ids and sent as one
 * JSON object.
 */
package com.pellevia.android.activitys;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.GetQuestion;
import com.pellevia.android.api.Question;
import com.pellevia.android.api.Response;
import com.pellevia.android.widget.QuestionView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionActivity extends BaseTitleActivity implements View.OnClickListener{
    private TextView mExamTextView;
    private LinearLayout questionContainer;
    private TextView examCommit = null;
    /**
     * questions and questionViews share indices: view i shows questions.get(i), and getAnswer
     * relies on that pairing.
     */
    private ArrayList<Question> questions = new ArrayList<Question>();
    private ArrayList<QuestionView> questionViews = new ArrayList<QuestionView>();
    private ArrayList<Question.Answer> answers = new ArrayList<Question.Answer>();
    public String questionName;
    public int surveyId;
    /**
     * 0 is the answerable mode; every other value is read-only viewing of submitted answers.
     */
    private int pageType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing.
        surveyId = getIntent().getIntExtra("surveyId", 0);
        questionName = getIntent().getStringExtra("questionName");
        pageType = getIntent().getIntExtra("pageType",0);
        setScreenTitle(questionName);
        if(pageType==0){
            Api.getQuestionList(surveyId, mApiHandler, "onApiQuestionUpdate");
        }else{
            Api.getMyAnswer(surveyId, mApiHandler, "onApiQuestionUpdate");
            // examCommit is set by initContentView, which must have run already or this line
            // fails.
            examCommit.setVisibility(View.GONE);
        }
    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.exam_layout, null);
        mExamTextView = (TextView) view.findViewById(R.id.exam_title);
        questionContainer = (LinearLayout) view.findViewById(R.id.questions_container);
        examCommit = (TextView) view.findViewById(R.id.exam_commit);
        examCommit.setOnClickListener(this);
        return view;
    }

    public void onApiQuestionUpdate(Message result) {
        if (result.arg1 == Api.API_OK) {
            Response response = (Response) result.obj;
            if (pageType == 0) {
                ArrayList<Question> data = (ArrayList<Question>) response.data;
                // Results are appended to any earlier entries rather than replacing them, and then
                // the whole list is rebuilt below.
                questions.addAll(data);
            } else {
                GetQuestion data = (GetQuestion) response.data;
                questions.addAll(data.question);
                answers.addAll(data.answer);
            }
            updateExamImpl(questions);
        }
    }

    private void updateExamImpl(ArrayList<Question> questions) {
        mExamTextView.setText(questionName);
        questionContainer.removeAllViews();
        questionViews.clear();
        for (int i = 0; i < questions.size(); i++) {
            QuestionView questionView = new QuestionView(this);
            // The third argument lists the option indices to show as already chosen.
            questionView.setQuestion(questions.get(i), pageType, getUserSelect(questions.get(i)));
            questionContainer.addView(questionView);
            questionViews.add(questionView);
        }
    }

    /**
     * Turns the stored answers for one question into option positions, as strings. For example,
     * options with ids 7, 9 and 12, plus stored answers for this question with option ids 9 and
     * 12, give ["1", "2"]. In answer mode the list is always empty.
     */
    private ArrayList<String> getUserSelect(Question question) {
        if (pageType == 0) return new ArrayList<String>();
        ArrayList<String> selects = new ArrayList<String>();
        ArrayList<Integer> selectOptionIds = new ArrayList<>();
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).questionId == question.questionId) {
                selectOptionIds.add(answers.get(i).optionId);
            }
        }
        for (int i = 0; i < question.options.size(); i++) {
            if (selectOptionIds.contains(question.options.get(i).optionId)) {
                selects.add(i + "");
            }
        }
        return selects;
    }

    @Override
    public void onClick(View v) {
        startCommit();
    }

    private void startCommit() {
        if (checkUserAnswer()) {
            try {
                JSONObject data = new JSONObject();
                data.put("surveyId", surveyId);
                // Builds {"surveyId": id, "answer": {"<questionId>": [optionId, ...]}}, with one
                // key per question.
                JSONObject answer = new JSONObject();
                for (int i = 0; i < questions.size(); i++) {
                    JSONArray yourAnswer = getAnswer(i);
                    answer.put(questions.get(i).questionId + "", yourAnswer);
                }
                data.put("answer", answer);
                // A JSONException thrown while building is caught below and dropped, so nothing is
                // sent in that case.
                Api.answer(data, mApiHandler, "OnApiAnswer");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reverses getUserSelect: each selected index string is parsed and mapped to that option's id.
     * Selections ["0", "2"] over option ids 7, 9 and 12 give [7, 12].
     */
    private JSONArray getAnswer(int index) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < questionViews.get(index).getUserSelect().size(); i++) {
            jsonArray.put(questions.get(index).options.get(Integer.parseInt(questionViews.get(index).getUserSelect().get(i))).optionId);
        }
        return jsonArray;
    }

    /**
     * Stops at the first question with no selection and names it 1-based in the toast, so an empty
     * second question (i = 1) reports question 2. Returns true only when every view has a
     * selection.
     */
    private boolean checkUserAnswer() {
        boolean checkValid = true;
        for (int i = 0; i < questionViews.size(); i++) {
            if (questionViews.get(i).getUserSelect().size() == 0) {
                Toast.makeText(QuestionActivity.this, "您的第" + (i + 1) + "题还未回答，请继续", Toast.LENGTH_LONG).show();
                checkValid = false;
                break;
            }
        }
        return checkValid;
    }

    public void OnApiAnswer(Message result) {
        if (result.arg1 == Api.API_OK) {
            Response response = (Response) result.obj;
            // Only code 0 closes the screen. 300011 means this survey was already submitted; that
            // code, like any other, leaves the user on the page.
            if (response.code == 0) {
                Toast.makeText(this, "提交成功!", Toast.LENGTH_LONG).show();
                finish();
            } else if(response.code == 300011){
                Toast.makeText(this, "您已经提交过此调查问卷，谢谢您的参与！", Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(this, "提交失败!", Toast.LENGTH_LONG).show();
            }

        }
    }
}
