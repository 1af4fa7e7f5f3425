/*
 * Shows one comment at the top of a list of its replies, loaded page by page as the user scrolls.
 * The comment comes from the intent. getHeaderView puts its details and three avatar slots into
 * the list header. onApiCommentList appends each page of replies, fills those avatars from the
 * first page, and marks the end on an empty page. The tracker reads isRequesting(), which is true
 * while a page load is pending. Tapping a row opens an input popup whose text is sent as a reply
 * to the top comment, as a news or subject comment depending on the type extra. Tapping like on a
 * reply bumps its count once the server accepts.
 */
package com.pellevia.android.activitys;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.adapters.CommentAdapter;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.Comment;
import com.pellevia.android.api.CommentList;
import com.pellevia.android.api.CommonResult;
import com.pellevia.android.utils.UIUtils;
import com.pellevia.android.utils.Utils;
import com.pellevia.android.widget.OnPageListener;
import com.pellevia.android.widget.ViewPageTracker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ReplyActivity extends BaseTitleActivity {
    private ListView mListView;
    private RelativeLayout mComment;
    private CommentAdapter commentAdapter = null;
    private ArrayList<Comment> comments = new ArrayList<Comment>();
    private ViewPageTracker tracker;
    /**
     * Page number of the latest request; the first request uses 1.
     */
    private int pageNo = 1;
    private Comment comment;
    /**
     * Starts true because onCreate already requests page 1; onApiCommentList clears it after every
     * response, successful or not.
     */
    private boolean isRequesting = true;
    private CircleImageView head1;
    private CircleImageView head2;
    private CircleImageView head3;
    private String newsId;
    private int type;
    private String tid;

    /**
     * Row of the most recent like request; onApiLike increments the likes of the comment at this
     * index.
     */
    private int likePosition;

    private OnPageListener onPageListener = new OnPageListener() {
        @Override
        public void onPageStart(int page) {
            // updateDataImpl records the page and sends the request before the flag is raised.
            updateDataImpl(page);
            isRequesting = true;
        }

        @Override
        public boolean isRequesting() {
            return isRequesting;
        }

        @Override
        public void onChildVisible(int i) {

        }

        @Override
        public void onScrollY(float y) {

        }
    };

    private CommentAdapter.CommentClickListener commentClickListener = new CommentAdapter.CommentClickListener() {

        @Override
        public void doLike(int position) {
            likePosition = position;
            // position is used as a direct index into comments.
            Api.dolike(comments.get(position).cid, CommonResult.class, mApiHandler, "onApiLike");
        }

        @Override
        public void doReply(int position) {
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup and the keyboard toggle come as a pair: onDismiss toggles the keyboard
            // again when the popup closes.
            final UIUtils.CommentView commentView = UIUtils.showCommentDialog(ReplyActivity.this);
            UIUtils.toggleSoftInput(ReplyActivity.this);

            commentView.mSendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = commentView.mContentText.getText().toString();
                    // Only a zero-length input is rejected; input made of spaces alone is still
                    // sent.
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(ReplyActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        commentView.popupWindow.dismiss();
                        // The reply always targets the top comment's cid; the tapped row's
                        // position is not used.
                        sendReply(content, comment.cid);
                    }
                }
            });

            commentView.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    UIUtils.toggleSoftInput(ReplyActivity.this);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "comment" extra is required, because the title, the header and the first request all
        // read it.
        comment = (Comment) getIntent().getSerializableExtra("comment");
        newsId = getIntent().getStringExtra("newsid");
        type = getIntent().getIntExtra("type", 0);
        tid = getIntent().getStringExtra("tid");
        setScreenTitle(comment.replycount + "条回复");
        View header = getHeaderView();
        // The header goes in as the list's first row, above the replies.
        mListView.addHeaderView(header);
        Api.getReplyList(comment.cid, pageNo, CommentList.class, mApiHandler, "onApiCommentList");
    }

    private View getHeaderView() {
        View header = LayoutInflater.from(this).inflate(R.layout.reply_headerview, null);
        CircleImageView headImg = (CircleImageView) header.findViewById(R.id.profile_image);
        Glide.with(this).load(comment.headImage).into(headImg);
        ((TextView) header.findViewById(R.id.listview_comment_username)).setText(comment.username);
        ((TextView) header.findViewById(R.id.listview_comment_content)).setText(comment.comment);
        ((TextView) header.findViewById(R.id.listview_comment_time)).setText(comment.dateline + " 回复");
        ((TextView) header.findViewById(R.id.listview_comment_up)).setText(comment.likes + "");
        ((TextView) header.findViewById(R.id.reply_count_txt)).setText(comment.replycount + "人回复");
        head1 = (CircleImageView) header.findViewById(R.id.reply_img1);
        head2 = (CircleImageView) header.findViewById(R.id.reply_img2);
        head3 = (CircleImageView) header.findViewById(R.id.reply_img3);
        return header;
    }

    /**
     * Called through the tracker with the page to load; the pageNo field is updated so it matches
     * the request.
     */
    public void updateDataImpl(int pageNo) {
        this.pageNo = pageNo;
        Api.getReplyList(comment.cid, this.pageNo, CommentList.class, mApiHandler, "onApiCommentList");
    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_reply, null);
        mListView = (ListView) view.findViewById(R.id.listview);
        tracker = new ViewPageTracker(onPageListener);
        mListView.setOnScrollListener(tracker);
        mListView.setOnItemClickListener(onItemClickListener);
        commentAdapter = new CommentAdapter(this);
        commentAdapter.setDataSource(comments);
        commentAdapter.setCommentClickListener(commentClickListener);
        mListView.setAdapter(commentAdapter);
        return view;
    }

    public void onApiCommentList(Message result) {
        if (result.arg1 == Api.API_OK) {
            CommentList commentList = (CommentList) result.obj;
            if (commentList.comments.size() > 0) {//代表有回复数据
                // An empty comments list means this is the first page with data, the only time the
                // avatar row is filled.
                if (comments.size() == 0) {//第一页，判断是否显示头像队列
                    // Shows as many avatars as there are replies, up to three. One reply shows
                    // head1, two show head1 and head2, and three or more show all three with the
                    // first three replies' images.
                    if (commentList.comments.size() == 1) {
                        head1.setVisibility(View.VISIBLE);
                        head2.setVisibility(View.GONE);
                        head3.setVisibility(View.GONE);
                        Glide.with(this).load(commentList.comments.get(0).headImage).into(head1);
                    } else if (commentList.comments.size() == 2) {
                        head1.setVisibility(View.VISIBLE);
                        head2.setVisibility(View.VISIBLE);
                        head3.setVisibility(View.GONE);
                        Glide.with(this).load(commentList.comments.get(0).headImage).into(head1);
                        Glide.with(this).load(commentList.comments.get(1).headImage).into(head2);
                    } else {
                        head1.setVisibility(View.VISIBLE);
                        head2.setVisibility(View.VISIBLE);
                        head3.setVisibility(View.VISIBLE);
                        Glide.with(this).load(commentList.comments.get(0).headImage).into(head1);
                        Glide.with(this).load(commentList.comments.get(1).headImage).into(head2);
                        Glide.with(this).load(commentList.comments.get(2).headImage).into(head3);
                    }
                }
                comments.addAll(commentList.comments);
            } else {
                // An empty page tells the tracker there are no further pages.
                tracker.setPageEnd(true);
            }
            commentAdapter.notifyDataSetChanged();
        }
        // Runs for every response, so the tracker may ask for the next page.
        isRequesting = false;
    }

    public void onApiLike(Message result) {
        if (result.arg1 == Api.API_OK) {
            CommonResult commonResult = (CommonResult) result.obj;
            Toast.makeText(this, commonResult.info, Toast.LENGTH_SHORT).show();
            // error 200 counts as success and bumps the local like count; error 2 clears the
            // stored login info. The server's info text is shown in every OK case.
            if (commonResult.error == 200) {
                comments.get(likePosition).likes++;
                commentAdapter.notifyDataSetChanged();
            } else if (commonResult.error == 2) {//清除个人信息
                Utils.clearLoginInfo();
            }
        }
    }

    private void sendReply(String content, String cid) {
        // type 0 sends the reply against newsId; any other type sends it against tid.
        if (type == 0) {
            Api.sendComment(newsId, cid, content, CommonResult.class, mApiHandler, "onApiReplyResult");
        } else {
            Api.sendSubjectComment(tid, cid, content, CommonResult.class, mApiHandler, "onApiReplyResult");
        }
    }

    public void onApiReplyResult(Message result) {
        if (result.arg1 == Api.API_OK) {
            CommonResult commonResult = (CommonResult) result.obj;
            // The list is not fetched again after a reply; only the toast reports the result.
            if (commonResult.error == 2) {//清除个人信息
                Utils.clearLoginInfo();
            }
            Toast.makeText(this, commonResult.info, Toast.LENGTH_SHORT).show();
        }
    }
}
