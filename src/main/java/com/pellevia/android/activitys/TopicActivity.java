package com.pellevia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pellevia.android.api.Api;

/**
 * A topic's articles: FavoriteActivity's list, paging and taps, fed by getTopicArticles. The title
 * bar's 评论 opens the topic's comments.
 */
public class TopicActivity extends FavoriteActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenTitle(getIntent().getStringExtra("topicName"));
		TextView comment = getMenuTextView();
		comment.setText("评论");
		comment.setOnClickListener(v -> startActivity(new Intent(this, CommentActivity.class)
				.putExtra("type", 1).putExtra("tid", String.valueOf(getIntent().getIntExtra("topicId", 0)))));
	}

	@Override
	public void updateDataImpl(int pageNo) {
		// The reply has FavoriteActivity's GetNews shape, so its handler takes it.
		Api.getTopicArticles(getIntent().getIntExtra("topicId", 0), pageNo, mApiHandler, "onApiFavList");
	}
}
