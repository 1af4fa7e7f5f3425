/*
 * Shows a paged, pull-to-refresh list of the user's favorite articles and opens an article's
 * details on tap. Pages are requested through Api.getFavoriteList and arrive in onApiFavList,
 * which appends them to favlist, the list handed to the adapter. A ViewPageTracker watches
 * scrolling and asks for further pages through onPageListener, while isRequesting and the footer
 * view mark a load in progress. A pull refresh empties the list, resets the page count and the
 * tracker, and starts again from page one.
 */
package com.pellevia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baoyz.widget.PullRefreshLayout;
import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.adapters.ContentAdapter;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.Article;
import com.pellevia.android.api.GetNews;
import com.pellevia.android.api.Response;
import com.pellevia.android.widget.OnPageListener;
import com.pellevia.android.widget.ViewPageTracker;

import java.util.ArrayList;

public class FavoriteActivity extends BaseTitleActivity {
	private int pageNo = 1;
	private ArrayList<Article> favlist = new ArrayList<Article>();
	private ContentAdapter contentAdapter = null;
	private ListView mListView;
	private PullRefreshLayout pullRefreshLayout = null;
	/**
	 * Starts true, so the tracker sees a load in progress until the first response arrives.
	 */
	private boolean isRequesting = true;
	private ViewPageTracker tracker;
	private View footerView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setScreenTitle("我的点赞");
		contentAdapter = new ContentAdapter(this);
		contentAdapter.setDataSource(favlist);
		// mListView is assigned only in initContentView, so this relies on super.onCreate having
		// already built the content view.
		mListView.setAdapter(contentAdapter);
		updateDataImpl(pageNo);
	}

	@Override
	protected View initContentView() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_message_center, null);
		mListView = (ListView)contentView.findViewById(R.id.listview);
		pullRefreshLayout = (PullRefreshLayout)contentView.findViewById(R.id.swipeRefreshLayout);
		pullRefreshLayout.setRefreshStyle(0);
		pullRefreshLayout.setOnRefreshListener(onRefreshListener);
		tracker = new ViewPageTracker(onPageListener);
		mListView.setOnScrollListener(tracker);
		mListView.setOnItemClickListener(onItemClickListener);
		footerView =  LayoutInflater.from(this).inflate(R.layout.footer_view, null);
		return contentView;
	}
	
	private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener(){
		@Override
		public void onRefresh() {
			pageNo = 1;
			// Clearing before the request means the page 1 response replaces the old rows instead
			// of adding to them.
			favlist.clear();
			resetPage(); // 恢复pageTracker的状态
			updateDataImpl(pageNo);
		}
	};
	
	private OnPageListener onPageListener = new OnPageListener() { 
		@Override
		public void onPageStart(int page) {
			updateDataImpl(page);
			// The footer sits below the rows while a page loads; onApiFavList removes it whatever
			// the outcome.
			mListView.addFooterView(footerView);
			isRequesting = true;
		}

		@Override
		public void onChildVisible(int position) {
		}

		@Override
		public void onScrollY(float scrollY) {
		}

		@Override
		public boolean isRequesting() {
			return isRequesting;
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos,
				long l) {
			// The loading footer sits past the last row.
			if (pos >= favlist.size()) return;
			Intent intent = new Intent(FavoriteActivity.this,DetailsActivity.class);
			intent.putExtra("newsid", contentAdapter.getDataList().get(pos).newsId);
			startActivity(intent);
		}
	};
	public void updateDataImpl(int pageNo) {
		// Records the page being requested, e.g. onPageStart(3) sets pageNo to 3; the string
		// passed next names onApiFavList below.
		this.pageNo = pageNo;
        Api.getFavoriteList(pageNo, mApiHandler, "onApiFavList");
	}

	private void stopLoad() {
		tracker.setPageEnd(true);
	}

	private void resetPage() {
		tracker.setmPage(1);
		tracker.setPageEnd(false);
	}

	/**
	 * arg1 == API_OK means response.data holds a GetNews. An empty page marks the end so the tracker
	 * stops asking. Any other arg1 adds nothing but still ends the loading state below.
	 */
	public void onApiFavList(Message msg){
		if (msg.arg1 == Api.API_OK){
			Response response = (Response)msg.obj;
			GetNews result =  (GetNews)response.data;
				if( result.listData.size() >0 ){
					this.favlist.addAll(result.listData);
					contentAdapter.notifyDataSetChanged();
				}else{
					stopLoad();
				}
		} 
		// These three steps run on success, on an empty page and on failure alike, so the spinner
		// always stops and the tracker may request again.
		mListView.removeFooterView(footerView);
		pullRefreshLayout.setRefreshing(false);
		isRequesting = false;
	}
}
