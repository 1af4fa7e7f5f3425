/*
 * Feeds comment rows to a list view. Each row shows the author's avatar, name, like count, text
 * and time, plus up to three reply previews and a view-all line. Rows are inflated once and reused
 * through a ViewHolder kept in the view's tag, and setDataSource must run before the list asks for
 * rows. Taps on the like count or the reply box go through two shared listeners. Each listener
 * reads the row position from the tapped view's tag and forwards it to the CommentClickListener
 * set by setCommentClickListener, doing nothing if none is set.
 */
package com.pellevia.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pellevia.android.R;
import com.pellevia.android.api.Comment;
import com.pellevia.android.utils.SharedPrefUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    private ArrayList<Comment> dataList = null;
    private Context mContext = null;

    private CommentClickListener commentClickListener = null;

    /**
     * One listener serves every row. The row position comes from the tag that getView writes onto
     * the like view on each bind, so a recycled view reports the row it currently shows.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();

            if(commentClickListener != null){
                commentClickListener.doLike(position);
            }
        }
    };

    /**
     * Works like the like listener, but reads the tag set on the reply container and calls
     * doReply.
     */
    private View.OnClickListener onReplyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();

            if(commentClickListener != null){
                commentClickListener.doReply(position);
            }
        }
    };

    public CommentAdapter(Context context){
        this.mContext = context;
    }

    public void setDataSource(ArrayList<Comment> list){
        this.dataList = list;
    }

    public void setCommentClickListener(CommentClickListener listener){
        this.commentClickListener = listener;
    }

    @Override
    public int getCount(){
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_comment, null);
            ViewHolder holder = new ViewHolder();
            holder.headerView = (CircleImageView) convertView.findViewById(R.id.profile_image);
            holder.mHeader = (TextView) convertView.findViewById(R.id.listview_comment_header);
            holder.userName = (TextView) convertView.findViewById(R.id.listview_comment_username);
            holder.upCount = (TextView) convertView.findViewById(R.id.listview_comment_up);
            holder.contentView = (TextView) convertView.findViewById(R.id.listview_comment_content);
            holder.modifyTime = (TextView) convertView.findViewById(R.id.listview_comment_time);
            holder.replayContainer = (LinearLayout) convertView.findViewById(R.id.listview_comment_replay_container);
            holder.mReply1 = (TextView) convertView.findViewById(R.id.listview_comment_reply1);
            holder.mReply2 = (TextView) convertView.findViewById(R.id.listview_comment_reply2);
            holder.mReply3 = (TextView) convertView.findViewById(R.id.listview_comment_reply3);
            holder.mAll = (TextView) convertView.findViewById(R.id.listview_comment_all);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        Comment model = dataList.get(position);

        // Only the first row shows the section header. The else branch is needed because a
        // recycled first-row view can reach a later position while still showing the header.
        if(position == 0){
            holder.mHeader.setVisibility(View.VISIBLE);
        }
        else{
            holder.mHeader.setVisibility(View.GONE);
        }

        Glide.with(mContext).load(model.headImage).placeholder(R.mipmap.default_user_image).into(holder.headerView);
        holder.userName.setText(model.username);
        holder.upCount.setText(model.likes + "");
        // The position is re-tagged on every bind so onClickListener reports this row, not the one
        // the view first showed.
        holder.upCount.setTag(position);
        holder.upCount.setOnClickListener(onClickListener);
        // Text size is reapplied on each bind so a changed preference also reaches recycled rows.
        changeTextSize(holder.contentView);
        holder.contentView.setText(model.comment);
        holder.modifyTime.setText(model.dateline);

        if(model.replies.size() > 0){
            holder.replayContainer.setVisibility(View.VISIBLE);
            holder.replayContainer.setTag(position);
            holder.replayContainer.setOnClickListener(onReplyClickListener);
            // The view-all line depends on replycount, not on how many replies the list holds. For
            // example, replycount 5 shows "查看全部5条回复" (view all 5 replies) even if only three
            // previews are present.
            if(model.replycount > 2){
                holder.mAll.setVisibility(View.VISIBLE);
                holder.mAll.setText("查看全部" + model.replycount + "条回复");
            }
            else{
                holder.mAll.setVisibility(View.GONE);
            }

            // At most three previews are shown, each as username:comment, and preview views beyond
            // the list size are hidden. For example, two replies fill mReply1 and mReply2 and hide
            // mReply3.
            if(model.replies.size() == 1){
                holder.mReply1.setVisibility(View.VISIBLE);
                holder.mReply1.setText(model.replies.get(0).username + ":" + model.replies.get(0).comment);

                holder.mReply2.setVisibility(View.GONE);
                holder.mReply3.setVisibility(View.GONE);
            }
            else if(model.replies.size() == 2){
                holder.mReply1.setVisibility(View.VISIBLE);
                holder.mReply1.setText(model.replies.get(0).username + ":" + model.replies.get(0).comment);

                holder.mReply2.setVisibility(View.VISIBLE);
                holder.mReply2.setText(model.replies.get(1).username + ":" + model.replies.get(1).comment);

                holder.mReply3.setVisibility(View.GONE);
            }
            else if(model.replies.size() >= 3){
                holder.mReply1.setVisibility(View.VISIBLE);
                holder.mReply1.setText(model.replies.get(0).username + ":" + model.replies.get(0).comment);

                holder.mReply2.setVisibility(View.VISIBLE);
                holder.mReply2.setText(model.replies.get(1).username + ":" + model.replies.get(1).comment);

                holder.mReply3.setVisibility(View.VISIBLE);
                holder.mReply3.setText(model.replies.get(2).username + ":" + model.replies.get(2).comment);
            }
        }
        else{
            // With no replies the whole box is hidden, so its child views keep whatever they last
            // showed but stay out of sight.
            holder.replayContainer.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder{
        public TextView  mHeader;
        public CircleImageView headerView;
        public TextView userName;
        public TextView upCount;
        public TextView contentView;
        public TextView modifyTime;
        public LinearLayout replayContainer;
        public TextView mReply1;
        public TextView mReply2;
        public TextView mReply3;
        public TextView mAll;
    }

    /**
     * Both callbacks receive the row position, an index into the list given to setDataSource.
     */
    public interface CommentClickListener{
        public void doLike(int position);

        public void doReply(int position);
    }

    /**
     * Maps the stored textsize level to a dip size of 15 plus 2 per level. The default 1 gives 17
     * and level 3 gives 21. A stored value outside 0 to 3 leaves the view's current size
     * untouched.
     */
    private void changeTextSize(TextView textView){
        int textSize = SharedPrefUtils.getInt("textsize", 1);

        if(textSize == 0){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }
        else if(textSize == 1){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        }
        else if(textSize == 2){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        }
        else if(textSize == 3){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        }
    }
}
