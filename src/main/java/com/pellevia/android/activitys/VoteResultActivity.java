/*
 * Shows a paged ranking of one vote's entries, loading further pages as the list scrolls and
 * reloading from page 1 on pull-to-refresh. A ViewPageTracker listens to the list's scroll events
 * and asks for the next page through onPageListener; every request goes through updateDataImpl,
 * which records pageNo for the reply. onApiUpdateVote replaces dataSource when pageNo is 1,
 * otherwise appends the page, and it ends paging on an empty page or a failed call. isRequesting
 * reports an outstanding load until a reply clears it, and tapping an entry opens its link in
 * WebViewActivity.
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
import com.pellevia.android.adapters.VoteRankAdapter;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.VoteDetails;
import com.pellevia.android.widget.OnPageListener;
import com.pellevia.android.widget.ViewPageTracker;

import java.util.ArrayList;

public class VoteResultActivity extends BaseTitleActivity {
    private ListView mListView = null;
    private PullRefreshLayout pullRefreshLayout = null;
    /**
     * Starts true because onCreate sends the first request; only a reply clears it.
     */
    private boolean isRequesting = true;
    private View footerView = null;
    private VoteRankAdapter voteRankAdapter = null;
    private ViewPageTracker tracker;
    /**
     * Page of the latest request; the reply handler reads it to choose between replacing and
     * appending.
     */
    private int pageNo = 1;
    private ArrayList<VoteDetails.Item> dataSource = new ArrayList<VoteDetails.Item>();
    private String voteId = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("投票结果");
        voteId = getIntent().getStringExtra("voteId");
        updateDataImpl(pageNo);
    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.rank_listview, null);
        mListView = (ListView)view.findViewById(R.id.listview);
        pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(0);
        pullRefreshLayout.setOnRefreshListener(onRefreshListener);
        tracker = new ViewPageTracker(onPageListener);
        mListView.setOnScrollListener(tracker);
        mListView.setOnItemClickListener(onItemClickListener);
        // The footer is inflated once, then added when a page load starts and removed when its
        // reply arrives.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
        return view;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The loading footer sits past the last row.
            if (i >= dataSource.size()) return;
            VoteDetails.Item item = dataSource.get(i);
            // The entry's content field is passed as the web page title.
            link(item.link, item.content, item.voteid, item.itemid);
        }
    };

    private void link(String url, String title, String voteid, String itemId){
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("source" , url);
        intent.putExtra("title" , title);
        intent.putExtra("type" , 1);
        intent.putExtra("voteid", voteid);
        intent.putExtra("itemid", itemId);
        startActivity(intent);
    }


    private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The tracker is reset along with pageNo, so paging can resume after an earlier empty
            // page or failure set the end flag.
            pageNo = 1;
            resetPage();
            updateDataImpl(pageNo);
        }
    };

    private OnPageListener onPageListener = new OnPageListener() {
        @Override
        public void onPageStart(int page) {
            // The request is sent first; its reply later removes the footer added here and clears
            // isRequesting.
            updateDataImpl(page);
            mListView.addFooterView(footerView);
            isRequesting = true;
        }

        @Override
        public boolean isRequesting() {
            return isRequesting;
        }

        @Override
        public void onChildVisible(int index) {

        }

        @Override
        public void onScrollY(float scrollY) {

        }
    };

    /**
     * Every fetch goes through here, so pageNo always holds the last page requested.
     */
    public void updateDataImpl(int pageNo) {
        this.pageNo = pageNo;
        Api.getVoteRankDetails(this.voteId+"",this.pageNo, VoteDetails.class, mApiHandler, "onApiUpdateVote");
    }

    private void stopLoad(){
        tracker.setPageEnd(true);
    }

    private void resetPage(){
        tracker.setmPage(1);
        tracker.setPageEnd(false);
    }
    public void onApiUpdateVote(Message msg){
        if(msg.arg1 == Api.API_OK){
            VoteDetails voteDetails = (VoteDetails) msg.obj;
            // The adapter is created on the first successful reply and keeps dataSource for every
            // later page.
            if(voteRankAdapter == null) {
                voteRankAdapter = new VoteRankAdapter(this);
                voteRankAdapter.setDataList(dataSource);
                mListView.setAdapter(voteRankAdapter);
            }

            // the first page replaces the list instead of appending to it
            if(pageNo == 1) {
                dataSource.clear();
                voteRankAdapter.notifyDataSetChanged();
            }

            // An empty page means there are no more entries, so the tracker is told to stop
            // paging.
            if(voteDetails.items.size() > 0){
                dataSource.addAll(voteDetails.items);
                voteRankAdapter.notifyDataSetChanged();
            }else{
                stopLoad();
            }
        }else {
            // A failed call also ends paging; pulling to refresh resets the tracker and resumes
            // it.
            stopLoad();
        }
        // These run after every reply, successful or not, so the footer, the refresh spinner and
        // the request flag are cleared each time.
        mListView.removeFooterView(footerView);
        pullRefreshLayout.setRefreshing(false);
        isRequesting = false;
    }
}
