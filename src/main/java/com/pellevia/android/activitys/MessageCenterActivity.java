/*
 * Shows one of five paged, pull-to-refresh lists, chosen by the "mType" intent extra among the
 * PAGE_ constants. The type picks the title, is given to MessageAdapter, and is sent with each
 * Api.getMyComment request. Pages arrive in onApiMessageList, which replaces the list on page 1
 * and appends later pages, while a ViewPageTracker asks for more pages through onPageListener as
 * the list scrolls. A tap opens a vote screen or the details screen, or only shows a toast when
 * the item's isShown is 0.
 */
package com.pellevia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.adapters.MessageAdapter;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.News;
import com.pellevia.android.api.NewsComment;
import com.pellevia.android.api.NewsCommentList;
import com.pellevia.android.utils.Utils;
import com.pellevia.android.views.ContentListViewHeaderView;
import com.pellevia.android.widget.OnPageListener;
import com.pellevia.android.widget.ViewPageTracker;

import java.util.ArrayList;

public class MessageCenterActivity extends BaseTitleActivity {
	public static final int PAGE_MESSAGE_CENTER = 0;
	public static final int PAGE_MY_BOX = 1;
    public static final int PAGE_MY_THREAD = 2;
    public static final int PAGE_MY_VOTE = 3;
    public static final int PAGE_MY_COMMENT = 4;
    /**
     * Set from the intent in onCreate; a missing extra gives PAGE_MESSAGE_CENTER, and a value
     * outside 0 to 4 leaves the title unset but is still passed to the adapter and the API.
     */
    private int mType = PAGE_MESSAGE_CENTER;
	private int pageNo = 1;
	private ArrayList<NewsComment> comments = new ArrayList<NewsComment>();
	private MessageAdapter messageAdapter = null;
	private ListView mListView;
	private PullRefreshLayout pullRefreshLayout = null;
	private ContentListViewHeaderView headerView = null;
	/**
	 * Starts true, so the tracker sees a load in progress until the first response arrives.
	 */
	private boolean isRequesting = true;
	private ViewPageTracker tracker;
	private View footerView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra("mType", PAGE_MESSAGE_CENTER);
		if(mType  == PAGE_MESSAGE_CENTER){
            setScreenTitle("消息中心");
        }else if(mType  == PAGE_MY_BOX){
            setScreenTitle("我的留言");
        }else if(mType  == PAGE_MY_THREAD){
            setScreenTitle("我的发帖"); 
        }else if(mType  == PAGE_MY_VOTE){
            setScreenTitle("我的投票");  
        }else if(mType  == PAGE_MY_COMMENT){
            setScreenTitle("我的评论");  
        }
		messageAdapter = new MessageAdapter(this,mType);
		messageAdapter.setDataSource(comments);
		mListView.setAdapter(messageAdapter);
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
			// The list is not cleared here; onApiMessageList clears it only when a successful page
			// 1 response arrives, so old rows stay visible until then.
			pageNo = 1;
			resetPage(); // 恢复pageTracker的状态
			updateDataImpl(pageNo);
		}
	};
	
	private OnPageListener onPageListener = new OnPageListener() { 
		@Override
		public void onPageStart(int page) {
			updateDataImpl(page);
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
			if (pos >= comments.size()) return;
            // With isShown 0 nothing opens; a toast is shown whose text depends on whether this is
            // the vote list.
            if(comments.get(pos).isShown == 0){
                if(mType == PAGE_MY_VOTE){
                    Toast.makeText(MessageCenterActivity.this, "该投票已过期", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(MessageCenterActivity.this, "该新闻已下线", Toast.LENGTH_LONG).show();
                }

            }else{
                if(mType == PAGE_MY_VOTE){
                    Intent intent = new Intent(MessageCenterActivity.this,VoteNativeActivity.class);
                    // The vote screen receives a VoteInfo built from the row: newsid becomes
                    // voteid, title votename, pic bgimage and desc description.
                    News.VoteInfo voteInfo = new News.VoteInfo();
                    voteInfo.voteid = comments.get(pos).newsid;
                    voteInfo.votename = comments.get(pos).title;
                    voteInfo.bgimage = comments.get(pos).pic;
                    voteInfo.description = comments.get(pos).desc;
                    intent.putExtra("voteinfo", voteInfo);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(MessageCenterActivity.this, DetailsActivity.class);
                    intent.putExtra("newsid", comments.get(pos).newsid);
                    startActivity(intent);
                }
            }

		}
	};
	public void updateDataImpl(int pageNo) {
		this.pageNo = pageNo;
        Api.getMyComment(mType, pageNo, NewsCommentList.class, mApiHandler, "onApiMessageList");
	}

	private void stopLoad() {
		tracker.setPageEnd(true);
	}

	private void resetPage() {
		tracker.setmPage(1);
		tracker.setPageEnd(false);
	}

	public void onApiMessageList(Message msg){
		if (msg.arg1 == Api.API_OK){
			NewsCommentList result =  (NewsCommentList)msg.obj;
			if( result.error == 200 ) {
				// pageNo holds the page last requested, so only a page 1 response clears; e.g.
				// after a refresh the old rows are dropped here and replaced by the new first
				// page.
				if (pageNo == 1) {
					comments.clear();
					messageAdapter.notifyDataSetChanged();
				}
				if (result.comments.size() > 0) {
					this.comments.addAll(result.comments);
					messageAdapter.notifyDataSetChanged();
				} else {
					stopLoad();
				}
			}else if (result.error == 2){
                // Error 2 clears the stored login; any other error code adds nothing to the list.
                Utils.clearLoginInfo();
            }
		} 
		// Runs whatever the outcome, so the footer goes, the refresh spinner stops and the tracker
		// may request again.
		mListView.removeFooterView(footerView);
		pullRefreshLayout.setRefreshing(false);
		isRequesting = false;
	}
}
