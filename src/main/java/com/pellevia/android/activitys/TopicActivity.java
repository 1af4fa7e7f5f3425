package com.pellevia.android.activitys;

import android.os.Bundle;

import com.pellevia.android.api.Api;

/**
 * A topic's articles: FavoriteActivity's list, paging and taps, fed by getTopicArticles.
 */
public class TopicActivity extends FavoriteActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenTitle(getIntent().getStringExtra("topicName"));
	}

	@Override
	public void updateDataImpl(int pageNo) {
		// The reply has FavoriteActivity's GetNews shape, so its handler takes it.
		Api.getTopicArticles(getIntent().getIntExtra("topicId", 0), pageNo, mApiHandler, "onApiFavList");
	}
}
