/*
 * Shows a paged, pull-to-refresh list of surveys, either all surveys or the user's own, depending
 * on pageType. onCreateView wires up the list, the scroll tracker, the adapter and the search
 * button, then requests the first page. Later pages are requested through
 * onPageListener.onPageStart. A pull-to-refresh starts again from page 1. Every reply comes back
 * to onApiFavList, which adds the rows, clears the footer and the in-flight flag, and ends paging
 * when a page comes back empty.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.pellevia.android.BaseFragment;
import com.pellevia.android.R;
import com.pellevia.android.activitys.QuestionActivity;
import com.pellevia.android.activitys.SearchActivity;
import com.pellevia.android.adapters.SurveyAdapter;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.GetSurvey;
import com.pellevia.android.api.Response;
import com.pellevia.android.utils.LoginUtil;
import com.pellevia.android.widget.OnPageListener;
import com.pellevia.android.widget.ViewPageTracker;

import java.util.ArrayList;

public class SurveyFragment extends BaseFragment {

	/**
	 * Last page requested. updateDataImpl overwrites it, and onApiFavList reads it to decide
	 * whether a reply replaces the list (page 1) or extends it.
	 */
	private int pageNo = 1;

	/**
	 * Rows backing the adapter; every change here is followed by notifyDataSetChanged.
	 */
	private final ArrayList<GetSurvey.Survey> surveyList = new ArrayList<>();

	private SurveyAdapter surveyAdapter = null;

	private ListView mListView;
	private PullRefreshLayout pullRefreshLayout = null;
	private RelativeLayout titleContainer;

    private ViewPageTracker tracker ;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Starts true because onCreateView fires a request at once. It is reported to the tracker
	 * through isRequesting() and cleared when any reply arrives.
	 */
	private boolean isRequesting = true;

	private View footerView = null;

	private int pageType = 0;  //0 全部  1 我的

	/**
	 * Must be called before onCreateView, because it picks the endpoint for the first request and
	 * whether the title bar is hidden. It is also passed on to QuestionActivity.
	 */
	public void setPageType(int type){
		pageType = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// request for data from net when create fragment
		View main = inflater.inflate(R.layout.survey_fragment, null);

		titleContainer = (RelativeLayout)main.findViewById(R.id.main_title_container);

		mListView = (ListView) main.findViewById(R.id.listview);

		pullRefreshLayout = (PullRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);

		pullRefreshLayout.setRefreshStyle(0);
		pullRefreshLayout.setOnRefreshListener(onRefreshListener);

		tracker = new ViewPageTracker(onPageListener);
		mListView.setOnScrollListener(tracker);

		mListView.setOnItemClickListener(onItemClickListener);

		footerView = LayoutInflater.from(getContext()).inflate(R.layout.footer_view, null);

		surveyAdapter = new SurveyAdapter(getContext());
		surveyAdapter.setDataSource(surveyList);
		mListView.setAdapter(surveyAdapter);

		main.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//全部调查点击放大镜
				getActivity().startActivity(new Intent(getActivity(),SearchActivity.class));
			}
		});

		updateDataImpl(pageNo);
		if (pageType == 1){
			titleContainer.setVisibility(View.GONE);
		}

		return main;
	}

	private final PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Back to page 1, so the reply handler treats the next reply as a fresh list.
			pageNo = 1;
			surveyList.clear();
			// The emptied list is shown at once; no further page is asked for until page 1 is in.
			surveyAdapter.notifyDataSetChanged();
			isRequesting = true;
			// Rewinds the tracker to page 1 and re-enables paging, which an earlier empty page may
			// have ended.
			resetPage();
			updateDataImpl(pageNo);
		}

	};

    private final OnPageListener onPageListener = new OnPageListener() {
        @Override
        public void onPageStart(int page) {
            // This also sets pageNo, so the reply handler knows this is not page 1. The footer
            // stays until the reply arrives.
            updateDataImpl(page);
            mListView.addFooterView(footerView);
            isRequesting = true;
        }

        @Override
        public void onChildVisible(int index) {

        }

        @Override
        public boolean isRequesting() {
            return isRequesting;
        }

		@Override
		public void onScrollY(float scrollDy) {
		}
	};

	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
								long id) {
			if (!LoginUtil.isLogin()){
			 	//未登录情况
				Toast.makeText(getActivity(),"调查需要登录后才能进行，请您到'我的'中登录！",Toast.LENGTH_SHORT).show();
				return;
			}

			// The loading footer sits past the last row.
			if (pos >= surveyList.size()) return;
			Intent intent = new Intent(getActivity(), QuestionActivity.class);
			// No header views are added, so pos indexes surveyList directly.
			intent.putExtra("surveyId", surveyList.get(pos).surveyId);
			intent.putExtra("questionName",surveyList.get(pos).title);
			intent.putExtra("pageType",pageType);
			startActivity(intent);

		}
	};

	/**
	 * The string names onApiFavList as the handler for the reply, for both endpoints.
	 */
	public void updateDataImpl(int page) {
			pageNo = page;
			if (pageType == 0){
				Api.getSurveyList(pageNo, mApiHandler, "onApiFavList");
			}else{
				Api.getMySurveyList(pageNo, mApiHandler, "onApiFavList");
			}
	}



	private void stopLoad() {
		tracker.setPageEnd(true);
	}

	private void resetPage() {
		tracker.setmPage(1);
		tracker.setPageEnd(false);
	}

	/**
	 * arg1 == API_OK marks success. The footer removal, refresh stop and flag reset below run on every
	 * reply, failed or not, so loading state never stays stuck.
	 */
	public void onApiFavList(Message msg) {
		if (msg.arg1 == Api.API_OK) {

			Response response = (Response) msg.obj;

			// A page-1 reply replaces whatever rows are present rather than appending to them.
			if(pageNo ==1){
				surveyList.clear();
			}
			ArrayList<GetSurvey.Survey> list = new ArrayList<>();

			// The reply shapes differ: for pageType 1, data is the list itself; otherwise it is a
			// GetSurvey wrapping the list in listData.
			if(pageType == 1){
				list.addAll((ArrayList)response.data);
			}else{
				list.addAll(((GetSurvey)response.data).listData);
			}
			if (list.size() > 0) {
				surveyList.addAll(list);
				surveyAdapter.notifyDataSetChanged();
			} else {
				// For example, if page 4 returns 0 rows, the tracker is marked as ended and no
				// more pages are requested until a refresh calls resetPage.
				stopLoad();
			}
		}
		mListView.removeFooterView(footerView);
		pullRefreshLayout.setRefreshing(false);
		isRequesting = false;
	}
}
