/*
 * A list fragment showing news rows from OpinionNewsList replies, with a search row as header,
 * pull-to-refresh and scroll paging. pageType 0 loads the general list, and any other value loads
 * the list for companyId. Each reply's News rows go into dataSource and, converted by
 * ContentFragment.toArticle, into articles. The adapter shows articles while clicks read
 * dataSource, so the two lists must stay index-aligned. The first load runs on the first
 * updateData call.
 */
package com.pellevia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.pellevia.android.BaseFragment;
import com.pellevia.android.R;
import com.pellevia.android.activitys.OpinionNewsDetailsActivity;
import com.pellevia.android.activitys.SearchActivity;
import com.pellevia.android.adapters.ContentAdapter;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.Article;
import com.pellevia.android.api.News;
import com.pellevia.android.api.OpinionNewsList;
import com.pellevia.android.widget.OnPageListener;
import com.pellevia.android.widget.ViewPageTracker;

import java.util.ArrayList;

public class KuaiBaoFragment extends BaseFragment {
	private int pageNo = 1;
	private ListView mListView;
	private ContentAdapter contentAdapter;
	/**
	 * Raw rows, at the same indexes as articles.
	 */
	public ArrayList<News> dataSource = new ArrayList<News>();
	// The rows ContentAdapter shows, built from dataSource.
	private ArrayList<Article> articles = new ArrayList<Article>();
	/**
	 * Used only when pageType is not 0, both for the request and as the search typeId.
	 */
	private int companyId;
	private PullRefreshLayout pullRefreshLayout = null;
	/**
	 * Starts true so no page starts before the first load; each reply clears it.
	 */
	private boolean isRequesting = true;
	private ViewPageTracker tracker;
	private View footerView = null;
    private boolean isFirst = true;
    private int pageType = 0;
	public KuaiBaoFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.kuaibao_listview, null);
		pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		pullRefreshLayout.setRefreshStyle(0);
		pullRefreshLayout.setOnRefreshListener(onRefreshListener);
		mListView = (ListView) view.findViewById(R.id.listview);
		mListView.setOnItemClickListener(onItemClickListener);
		View searchView = LayoutInflater.from(getContext()).inflate(
				R.layout.search_item, null);
		// Search opens with "from" 1 for the general list, or "from" 3 plus this company's id.
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				if (pageType == 0) {
					intent.putExtra("from", 1);
				} else {
					intent.putExtra("from", 3);
					intent.putExtra("typeId", companyId);
				}
				startActivity(intent);
			}
		});
		// The search header takes position 0, which onItemClick skips.
		mListView.addHeaderView(searchView);
		tracker = new ViewPageTracker(onPageListener);
		mListView.setOnScrollListener(tracker);
		tracker.setmPage(1);
		footerView = inflater.inflate(R.layout.footer_view, null);
		return view;
	}

	/**
	 * Chooses which list updateDataImpl requests, so it must be set before the first load.
	 */
	public void setPageType(int pageType) {
		this.pageType = pageType;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	@Override
	public void updateData() {
		super.updateData();
        if (isFirst) {
            updateDataImpl(pageNo);
            isFirst = false;
        }
	}

	private void updateDataImpl(int pageNo) {
		this.pageNo = pageNo;
		if (pageType == 0) {
			Api.getKuaiBaoList(pageNo, OpinionNewsList.class,
					mApiHandler, "onApiUpdateCompanyList");
		} else {
			Api.getCompanyKuaiBaoList(companyId, pageNo, OpinionNewsList.class, mApiHandler, "onApiUpdateCompanyList");
		}
	}
	
	private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Resets the page on both the fragment and the tracker and clears the end flag, so the
			// reply replaces the list and paging restarts.
			KuaiBaoFragment.this.pageNo=1;
			tracker.setmPage(1);
			tracker.setPageEnd(false);
			updateDataImpl(pageNo);
		}
	};

    private OnPageListener onPageListener = new OnPageListener() {
        @Override
        public void onPageStart(int page) {
            // Requests the tracker's next page, marks it in flight and shows the loading footer.
            updateDataImpl(page);
            isRequesting = true;
            mListView.addFooterView(footerView);
            if (contentAdapter != null)
                contentAdapter.notifyDataSetChanged();
        }

        @Override
        public boolean isRequesting() {
            return isRequesting;
        }

        @Override
        public void onChildVisible(int childCount) {
        }

        @Override
        public void onScrollY(float scrollY) {
        }
    };
    
    public void onApiUpdateCompanyList(Message msg) {
		if (msg.arg1 == Api.API_OK) {
			OpinionNewsList list = (OpinionNewsList) msg.obj;
			// Page 1 builds a new adapter over articles, then clears and refills both lists, so a
			// refresh replaces every row.
			if (pageNo == 1) {
				contentAdapter = new ContentAdapter(getContext());
				contentAdapter.setDataSource(articles);
				dataSource.clear();
				articles.clear();
				addNews(list.datas);
				mListView.setAdapter(contentAdapter);
			}else{
				// An empty later page ends paging with a toast.
				if(list.datas.size() < 1){
					Toast.makeText(getContext(), "加载完毕", Toast.LENGTH_SHORT).show();
					tracker.setPageEnd(true);
				}else{
					addNews(list.datas);
				}
			}
		}
		// A failed request changes no data and shows no message, but this cleanup still runs.
		pullRefreshLayout.setRefreshing(false);
		isRequesting = false;
		mListView.removeFooterView(footerView);
		if (contentAdapter != null)
			contentAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends the same rows to both lists, in the same order, to keep their indexes aligned.
	 */
	private void addNews(ArrayList<News> list) {
		dataSource.addAll(list);
		for (News news : list) {
			articles.add(ContentFragment.toArticle(news));
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Shifts past the search header at position 0; the loading footer sits past the last row.
			if (position > dataSource.size()) return;
			// For example, with 3 rows, positions 1 to 3 map to dataSource 0 to 2, and position 4,
			// the footer, was turned away above.
			News mNews = dataSource.get(position-1);
			Intent intent = new Intent(getActivity(),
					OpinionNewsDetailsActivity.class);
			intent.putExtra("documentId", mNews.newsid);
			startActivity(intent);
		}
	};
}
