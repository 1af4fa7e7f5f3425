/*
 * Lists comments for either a news item (type 0, keyed by newsid) or a subject (any other type,
 * keyed by tid). Pages are loaded as the user scrolls, through ViewPageTracker and onPageListener,
 * and each page is appended to comments before the adapter is notified. Users can like a comment,
 * open ReplyActivity from a comment's reply action, reply in a popup by tapping a row, or post a
 * new comment from the bottom bar. Row replies and bottom-bar posts need isLogin; otherwise a
 * dialog offers LoginActivity under request 123. isRequesting guards paging: onPageStart sets it
 * and the list response clears it.
 */
package com.pellevia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.adapters.CommentAdapter;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.Comment;
import com.pellevia.android.api.CommentList;
import com.pellevia.android.api.CommonResult;
import com.pellevia.android.utils.SharedPrefUtils;
import com.pellevia.android.utils.UIUtils;
import com.pellevia.android.widget.CommonDialog;
import com.pellevia.android.widget.OnPageListener;
import com.pellevia.android.widget.ViewPageTracker;

import java.util.ArrayList;

public class CommentActivity extends BaseTitleActivity implements View.OnClickListener
{
    private ListView mListView;
    private CommentAdapter commentAdapter = null;
    private ArrayList<Comment> comments = new ArrayList<Comment>();
    private ViewPageTracker tracker;
    /**
     * Page 1 is requested in onCreate. Later page numbers arrive through onPageStart.
     */
    private int pageNo = 1;
    private String newsId;
    private String tid;
    private int likePosition;
    /**
     * Starts true because onCreate has already sent the page 1 request, so the tracker sees a
     * request in flight until onApiCommentList clears the flag.
     */
    private boolean isRequesting = true;
    private RelativeLayout mComment;
    private boolean isLogin = false;
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setScreenTitle("评论");
        type = this.getIntent().getIntExtra("type", 0);
        // The same type split chooses the endpoint in updateDataImpl, sendComment and sendReply.
        if (type == 0) {
            newsId = this.getIntent().getStringExtra("newsid");
            Api.getCommentList(newsId, pageNo, CommentList.class, mApiHandler, "onApiCommentList");
        } else {
            tid = this.getIntent().getStringExtra("tid");
            Api.getSubjectCommentList(tid, pageNo, CommentList.class, mApiHandler, "onApiCommentList");
        }

        // Any non-empty stored username counts as logged in.
        String userId = SharedPrefUtils.getString("login_username", "");
        if (!TextUtils.isEmpty(userId)) {
            isLogin = true;
        }
    }

    @Override
    protected View initContentView()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_comment, null);
        mListView = (ListView) view.findViewById(R.id.listview);
        tracker = new ViewPageTracker(onPageListener);
        mListView.setOnScrollListener(tracker);
        mListView.setOnItemClickListener(onItemClickListener);
        commentAdapter = new CommentAdapter(this);
        commentAdapter.setDataSource(comments);
        commentAdapter.setCommentClickListener(commentClickListener);
        mListView.setAdapter(commentAdapter);
        mListView.deferNotifyDataSetChanged();
        mComment = (RelativeLayout)view.findViewById(R.id.comment_bottom);
        mComment.setOnClickListener(this);
        return view;
    }

    /**
     * A non-empty page is appended. An empty page marks the end so the tracker stops asking.
     * isRequesting is cleared on every outcome, including failure, so a later scroll can request
     * again.
     */
    public void onApiCommentList(Message message) {

        if (message.arg1 == Api.API_OK) {
            CommentList data = (CommentList)message.obj;
            if (data.comments.size()>0)
            {
                comments.addAll(data.comments);
            }
            else
            {
                tracker.setPageEnd(true);
            }
            commentAdapter.notifyDataSetChanged();

        }
        isRequesting = false;

    }

    /**
     * Records the page and fetches it from the news or subject endpoint chosen by type. Both
     * endpoints answer to onApiCommentList.
     */
    public void updateDataImpl(int pageNo)
    {
        this.pageNo = pageNo;
        if (type == 0) {
            Api.getCommentList(newsId, pageNo, CommentList.class, mApiHandler, "onApiCommentList");
        } else {
            Api.getSubjectCommentList(tid, pageNo, CommentList.class, mApiHandler, "onApiCommentList");
        }
    }

    private OnPageListener onPageListener = new OnPageListener(){

        @Override
        public void onPageStart(int pageNo)
        {
            updateDataImpl(pageNo);
            // The flag stays set until onApiCommentList clears it.
            isRequesting = true;
        }

        @Override
        public boolean isRequesting() {
            return isRequesting;
        }

        @Override
        public void onScrollY(float y) {

        }

        @Override
        public void onChildVisible(int pos) {

        }

    };

    /**
     * The server's info is always shown. Only error 200 raises the local count, on the row saved
     * in likePosition. With two likes in flight, both results apply to the last tapped row.
     */
    public void onApiLike(Message msg) {
        if (msg.arg1 == Api.API_OK) {
            CommonResult result = (CommonResult) msg.obj;
            Toast.makeText(this, result.info, Toast.LENGTH_SHORT).show();
            if (result.error == 200) {
                comments.get(likePosition).likes++;
                commentAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Passes null where sendReply passes the target comment's cid. The list is not reloaded after
     * posting.
     */
    private void sendComment(String content) {
        if(type == 0) {
            Api.sendComment(newsId, null, content, CommonResult.class, mApiHandler, "onApiCommentResult");
        } else {
            Api.sendSubjectComment(tid, null, content, CommonResult.class, mApiHandler, "onApiCommentResult");
        }
    }

    private void sendReply(String content, String cid) {
        if(type == 0) {
            Api.sendComment(newsId, cid, content, CommonResult.class, mApiHandler, "onApiReplyResult");
        } else {
            Api.sendSubjectComment(tid, cid, content, CommonResult.class, mApiHandler, "onApiReplyResult");
        }
    }

    /**
     * Only shows the server's message. The comment list is not refreshed.
     */
    public void onApiCommentResult(Message msg) {
        if (msg.arg1 == Api.API_OK) {
            CommonResult result = (CommonResult) msg.obj;
            Toast.makeText(this, result.info, Toast.LENGTH_SHORT).show();
        }
    }

    public void onApiReplyResult(Message msg) {
        if (msg.arg1 == Api.API_OK) {
            CommonResult result = (CommonResult) msg.obj;
            Toast.makeText(this, result.info, Toast.LENGTH_SHORT).show();
        }
        
    }

    private CommentAdapter.CommentClickListener commentClickListener = new CommentAdapter.CommentClickListener(){

        @Override
        public void doLike(int position)
        {
            // Saved so that onApiLike knows which row to increment when the result arrives.
            likePosition = position;
            Api.dolike(comments.get(position).cid, CommonResult.class, mApiHandler, "onApiLike");

        }

        @Override
        public void doReply(int position)
        {
            // The type and both ids go along with the comment, so the reply reaches the same item.
            final Comment comment = comments.get(position);
            Intent intent = new Intent(CommentActivity.this, ReplyActivity.class);
            intent.putExtra("comment", comment);
            intent.putExtra("newsid", newsId);
            intent.putExtra("type", type).putExtra("tid", tid);
            startActivity(intent);
        }

    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

        // Row taps make the same isLogin check as the bottom bar before opening the reply box.
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, final int myposition,
                long arg3)
        {
            if (!isLogin) {
                showLoginDialog("请登录后评论，是否去登录?");
                return;
            }
            // Opens the input popup and toggles the soft keyboard. The dismiss listener below
            // toggles it again.
            final UIUtils.CommentView commentView = UIUtils.showCommentDialog(CommentActivity.this);
            UIUtils.toggleSoftInput(CommentActivity.this);
            commentView.mSendView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    final String content = commentView.mContentText.getText().toString();
                    // Empty text keeps the popup open with a warning, and nothing is sent.
                    if(TextUtils.isEmpty(content))
                    {
                        Toast.makeText(CommentActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        commentView.popupWindow.dismiss();
                        // myposition is captured when the row is tapped, so the reply goes to the
                        // cid of the comment at that position.
                        sendReply(content, comments.get(myposition).cid);
                    }
                }
            });

            // 关闭弹窗时切换软键盘
            commentView.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    UIUtils.toggleSoftInput(CommentActivity.this);
                }
            });


        }

    };

    @Override
    public void onClick(View view) {

        // The bottom bar: logged-out users get the login dialog, logged-in users get the
        // new-comment popup.
        if(!isLogin)
        {
            showLoginDialog("请登录后评论，是否去登录?");
        }
        else
        {
            shwoCommentDialog();
        }
    }

    private void showLoginDialog(String title)
    {
        // A new dialog is built on every call.
        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle(title)
        .setCancleBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                commonDialog.dismiss();
            }
        })
        .setOkBtn("登录", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                commonDialog.dismiss();
                // Request code 123 is matched in onActivityResult to set isLogin.
                CommentActivity.this.startActivityForResult(new Intent(CommentActivity.this, LoginActivity.class), 123);
            }
        });
        commonDialog.show();
    }

    //弹出评论
    private void shwoCommentDialog() {

        // Same popup flow as the row tap, but sendComment posts a top-level comment with no target
        // cid.
        final UIUtils.CommentView commentView = UIUtils.showCommentDialog(CommentActivity.this);
        UIUtils.toggleSoftInput(CommentActivity.this);
        commentView.mSendView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                final String content = commentView.mContentText.getText().toString();
                if(TextUtils.isEmpty(content))
                {
                    Toast.makeText(CommentActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    commentView.popupWindow.dismiss();
                    sendComment(content);

                }
            }
        });

        // 关闭弹窗时切换软键盘
        commentView.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                UIUtils.toggleSoftInput(CommentActivity.this);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Result 1 for request 123 sets isLogin. Result 1 for request 124 clears it. Any other
        // code or result leaves it unchanged.
        if (requestCode == 123) {
            if (resultCode == 1) {
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                isLogin = true;
            }
        } else if (requestCode == 124) {
            if (resultCode == 1) {
                Toast.makeText(this, "退出成功", Toast.LENGTH_SHORT).show();
                isLogin = false;
            }
        }

    }
}
