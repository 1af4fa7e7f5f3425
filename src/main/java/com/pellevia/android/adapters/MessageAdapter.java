/*
 * Lists comment and reply records for one of several message-center pages. The page is fixed at
 * construction as mType and compared against the MessageCenterActivity page constants. getView
 * inflates one row layout, keeps its views in a ViewHolder tag, and binds avatar, thread picture,
 * user name, date, thread title and a sub-line whose content depends on the page. setDataSource
 * must be given a non-null list before the list view asks for the count.
 */
package com.pellevia.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pellevia.android.R;
import com.pellevia.android.activitys.MessageCenterActivity;
import com.pellevia.android.api.NewsComment;
import com.pellevia.android.utils.SharedPrefUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<NewsComment> dataList = null;
	private int mType;
	private String myUserName;

	public MessageAdapter(Context context, int type) {
		this.mContext = context;
		this.mType = type;
		// Read once here, so a name saved after construction only appears in adapters created
		// later; it is empty when nothing is stored.
		myUserName = SharedPrefUtils.getString("login_username", "");
	}

	public void setDataSource(ArrayList<NewsComment> data) {
		this.dataList = data;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listview_message, null);
			ViewHolder holder = new ViewHolder();
			holder.headImage = (CircleImageView) view
					.findViewById(R.id.listview_message_headimage);
			holder.userName = (TextView) view
					.findViewById(R.id.listview_message_username);
			holder.subText = (TextView) view
					.findViewById(R.id.listview_message_subtext);
			holder.publishDate = (TextView) view
					.findViewById(R.id.listview_message_publishdate);
			holder.threadContent = (TextView) view
					.findViewById(R.id.listview_message_threadcontent);
			holder.comment = (TextView) view
					.findViewById(R.id.listview_message_comment);
			holder.threadImage = (ImageView) view
					.findViewById(R.id.listview_message_threadimage);
			view.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		NewsComment comment = dataList.get(position);
		Glide.with(mContext).load(comment.headImage)
				.placeholder(R.mipmap.default_user_image).into(holder.headImage);
		if (mType == MessageCenterActivity.PAGE_MY_THREAD) {
			Glide.with(mContext).load(comment.pic)
					.placeholder(R.mipmap.load_error_2)
					.error(R.mipmap.load_error_2).into(holder.threadImage);
		} else {
			Glide.with(mContext).load(comment.pic)
					.placeholder(R.mipmap.load_error_2)
					.error(R.mipmap.load_error_2).into(holder.threadImage);
		}
		// On the my-comments page every row shows the stored name of the signed-in user instead of
		// the record's username.
		if (mType == MessageCenterActivity.PAGE_MY_COMMENT) {
			holder.userName.setText(myUserName);
		} else {
			holder.userName.setText(comment.username);
		}
		holder.publishDate.setText(comment.dateline);
		// An isShown value of 0 greys the thread title, and any other value shows it black. Both
		// colors are set explicitly because rows are recycled.
		if (comment.isShown == 0) {
			holder.threadContent.setTextColor(Color.parseColor("#a2a2a2"));
		} else {
			holder.threadContent.setTextColor(Color.BLACK);
		}
		holder.threadContent.setText(comment.title);
		holder.comment.setText("0" + "评论");
		// mType never changes after construction, so on the message-center page subText is never
		// hidden and needs no visibility reset. It shows the comment after a fixed reply prefix.
		if (mType == MessageCenterActivity.PAGE_MESSAGE_CENTER) {
			holder.subText.setText("回复了你：" + comment.comment);
		} else if (!TextUtils.isEmpty(comment.comment) && mType != MessageCenterActivity.PAGE_MY_THREAD)
		{
			// On other pages the comment appears only when it is non-empty and the page is not
			// my-threads. Visibility is set on both paths because a recycled row may carry the
			// other state.
			holder.subText.setVisibility(View.VISIBLE);
			holder.subText.setText(comment.comment);
		} else {
			holder.subText.setVisibility(View.GONE);
		}
		return view;
	}

	class ViewHolder {
		CircleImageView headImage;
		TextView userName;
		TextView subText;
		TextView publishDate;
		TextView threadContent;
		TextView comment;
		ImageView threadImage;
	}

}
