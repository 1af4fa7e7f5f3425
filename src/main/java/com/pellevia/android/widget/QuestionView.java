/*
 * Shows one quiz question with up to six option rows and tracks the chosen option indexes as
 * strings. setQuestion fills the title and the rows. In type 0, taps either toggle an option
 * (questionType 2) or replace the selection, and updateOptionStatus redraws each visible row's
 * icon and background. In type 1 the view is read-only: the given selections' identifiers are
 * appended to the title in orange, the selections are copied in and drawn, and taps are ignored.
 * Only the one-argument constructor inflates the layout, so the view must be built in code before
 * setQuestion is called.
 */
package com.pellevia.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellevia.android.R;
import com.pellevia.android.api.Question;

import java.util.ArrayList;

public class QuestionView extends LinearLayout {

	private TextView mQuestionTitle;
	private Question question = null;
	/**
	 * Holds the six option rows in order, so a row's list index is also its tag and the option
	 * index it shows.
	 */
	private ArrayList<TextView> questionViews = new ArrayList<>();

	public QuestionView(Context context) {
		super(context);
		init();
	}

	public QuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuestionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Selected option indexes as decimal strings such as "0" or "3", matching the row tags;
	 * getUserSelect hands out this same list.
	 */
	private ArrayList<String> userSelect = new ArrayList<>();

	private int selectBg = Color.parseColor("#F0F0F0");
	private int type = 0;

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.question_item, this);
		mQuestionTitle = (TextView) findViewById(R.id.question_title);

		questionViews.add((TextView) findViewById(R.id.question_option1));
		questionViews.add((TextView) findViewById(R.id.question_option2));
		questionViews.add((TextView) findViewById(R.id.question_option3));
		questionViews.add((TextView) findViewById(R.id.question_option4));
		questionViews.add((TextView) findViewById(R.id.question_option5));
		questionViews.add((TextView) findViewById(R.id.question_option6));

		for (int i = 0; i < questionViews.size(); i++) {
			// The tag is the index as a string, so handleClick and updateOptionStatus can compare
			// it directly with userSelect entries.
			questionViews.get(i).setTag(i + "");
			questionViews.get(i).setOnClickListener(onClickListener);
		}
	}

	public void setQuestion(Question question, int type,
			ArrayList<String> userSelect) {
		this.question = question;
		this.type = type;

		if (type == 0) {
			mQuestionTitle.setText(question.question);
		} else {
			// Each selected index is mapped to its option's identifier; for example, selections
			// "0" and "2" with identifiers A, B, C append "(A)(C)".
			StringBuffer stringBuffer = new StringBuffer();
			for (String s : userSelect) {
				stringBuffer.append("(");
				stringBuffer.append(this.question.options.get(Integer
						.parseInt(s)).identifier);
				stringBuffer.append(")");
			}

			SpannableString ss = new SpannableString(this.question.question
					+ stringBuffer.toString());
			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#E06129"));
			// The span starts at the question text's length, so only the appended identifiers are
			// colored.
			ss.setSpan(span, this.question.question.length(), ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mQuestionTitle.setText(ss);
		}

		// Rows beyond the option count are hidden and the others shown; options past the sixth are
		// never shown.
		for (int i = 0; i < 6; i++) {
			if (i < this.question.options.size()) {
				checkOption(
						this.question.options.get(i).identifier + "、"
								+ this.question.options.get(i).optionName, i);
			} else {
				questionViews.get(i).setVisibility(View.GONE);
			}
		}

		if (this.type == 1) {
			// Selections are appended rather than replaced, so a second type 1 call adds to the
			// earlier ones.
			this.userSelect.addAll(userSelect);
			updateOptionStatus();
		}
	}

	/**
	 * Shows the row with its text and an unselected icon (the multi-select icon for questionType
	 * 2, the single-select icon otherwise), or hides the row when the text is empty.
	 */
	private void checkOption(String option, final int index) {
		if (!TextUtils.isEmpty(option)) {
			questionViews.get(index).setVisibility(View.VISIBLE);
			questionViews.get(index).setText(option);
			if (question.questionType == 2) {
				questionViews
						.get(index)
						.setCompoundDrawablesWithIntrinsicBounds(
								getContext().getResources().getDrawable(
										R.mipmap.duoxuan), null, null, null);
			} else {
				questionViews
						.get(index)
						.setCompoundDrawablesWithIntrinsicBounds(
								getContext().getResources().getDrawable(
										R.mipmap.danxuan), null, null, null);
			}
		} else {
			questionViews.get(index).setVisibility(View.GONE);
		}
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only type 0 lets a tap change the selection.
			if (type == 0) {
			String s = (String) v.getTag();
			handleClick(s);
			
			}
		}
	};

	private void handleClick(String index) {
		// questionType 2 toggles the tapped index; any other type keeps exactly one selected
		// index.
		if (question.questionType == 2) {
			if (userSelect.contains(index)) {
				// This is remove(Object), so it removes the matching string rather than an entry
				// at a position.
				userSelect.remove(index);
			} else {
				userSelect.add(index);
			}
		} else {
			userSelect.clear();
			userSelect.add(index);
		}
		updateOptionStatus();
	}

	private void updateOptionStatus() {
		for (int i = 0; i < questionViews.size(); i++) {
			// Hidden rows are skipped, so a selected index with no visible row draws nothing.
			if (questionViews.get(i).getVisibility() == View.VISIBLE) {
				if (userSelect.contains(i + "")) {
					if (question.questionType == 2) {
						questionViews
								.get(i)
								.setCompoundDrawablesWithIntrinsicBounds(
										getContext().getResources().getDrawable(
												R.mipmap.duoxuan_select), null, null, null);
					} else {
						questionViews
								.get(i)
								.setCompoundDrawablesWithIntrinsicBounds(
										getContext().getResources().getDrawable(
												R.mipmap.danxuan_select), null, null, null);
					}
					// Selected rows get the light grey background, and unselected rows are reset
					// to white below.
					questionViews.get(i).setBackgroundColor(selectBg);
				} else {
					
					if (question.questionType == 2) {
						questionViews
								.get(i)
								.setCompoundDrawablesWithIntrinsicBounds(
										getContext().getResources().getDrawable(
												R.mipmap.duoxuan), null, null, null);
					} else {
						questionViews
								.get(i)
								.setCompoundDrawablesWithIntrinsicBounds(
										getContext().getResources().getDrawable(
												R.mipmap.danxuan), null, null, null);
					}
					questionViews.get(i).setBackgroundColor(Color.WHITE);
				}
			}
		}
	}

	/**
	 * Returns the live list, so changes the caller makes also change this view's selection.
	 */
	public ArrayList<String> getUserSelect() {
		return userSelect;
	}
}
