/*
 * Shows the user's surveys by adding a SurveyFragment, set to page type 1, into the
 * main_content_fragments container of the inflated layout_fragment view.
 */
package com.pellevia.android.activitys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.fragments.SurveyFragment;

public class MySurveyActivity extends BaseTitleActivity {
	private SurveyFragment surveyFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenTitle("我的调查");
		surveyFragment = new SurveyFragment();
		// Set before the transaction, so the fragment already has its page type when it is
		// attached.
		surveyFragment.setPageType(1);
		getSupportFragmentManager().beginTransaction().add(R.id.main_content_fragments, surveyFragment).commit();
	}

	@Override
	protected View initContentView() {
		return LayoutInflater.from(this).inflate(R.layout.layout_fragment, null);
	}
}
