/*
 * Feeds a ListView of articles and picks one of four row layouts from how many pictures each
 * article carries. getItemViewType turns the picture count into a type. getView inflates that
 * type's layout once, keeps its child views in a holder stored as the view's tag, and then on
 * every call fills in title, source, date, badges and Glide-loaded images. The caller must pass a
 * list to setDataSource before the list view queries the adapter; setType and
 * setOnClickCategoryMenuListener affect rows bound after them. Title size follows a stored
 * text-size preference that is read on each bind.
 */
package com.pellevia.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.pellevia.android.R;
import com.pellevia.android.api.Article;
import com.pellevia.android.utils.SharedPrefUtils;
import com.pellevia.android.utils.Utils;
import com.pellevia.android.views.GlideRoundTransform;

import java.util.ArrayList;

public class ContentAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Stored exactly as passed to setDataSource. getCount and getItem dereference it without a
	 * check, so it must be non-null before the adapter is attached.
	 */
	private ArrayList<Article> dataList = null;
	private Resources mRes;
	/**
	 * Set on each row's menu container. The row position goes into that container's tag, so one
	 * shared listener can tell which row was tapped.
	 */
	private View.OnClickListener onClickCategoryMenuListener = null;
	/**
	 * Row style chosen by the caller. It is separate from the per-row layout type in getView: only
	 * the value 1 shows the bottom line view in the layouts that have one.
	 */
	private int type = 0;

	public ContentAdapter(Context context) {
		this.mContext = context;
		// Resources are cached here for the topic-badge background drawable used in getView.
		mRes = mContext.getResources();
	}

	public void setDataSource(ArrayList<Article> data) {
		this.dataList = data;
	}

	public void setOnClickCategoryMenuListener(
			View.OnClickListener onClickCategoryMenuListener) {
		this.onClickCategoryMenuListener = onClickCategoryMenuListener;
	}

	public void setType(int type) {
		this.type = type;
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

	// 视图类型即图片数量，无图片时为0
	@Override
	public int getItemViewType(int position) {
		// A null list or out-of-range position falls back to BaseAdapter's default type instead of
		// throwing.
		if (dataList == null || position >= dataList.size())
			return super.getItemViewType(position);
		// A missing picture list counts as zero pictures and selects the text-only layout.
		// Otherwise counts 0 to 4 map straight through: for example 1 or 2 gives the single-image
		// layout and 4 gives type 4.
		if (dataList.get(position).pictureList == null)
			return 0;
		// Five or more pictures show the first three, as three do.
		return dataList.get(position).pictureList.length > 4 ? 3 : dataList.get(position).pictureList.length;
	}

	@Override
	public int getViewTypeCount() {
		// ListView uses view types as indexes into its recycle bins, so this must exceed the
		// largest type returned (4); 5 covers 0 through 4.
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This local type comes from the picture count and shadows the field, which is read below
		// as this.type.
		int type = getItemViewType(position);
		View view = null;
		NewType0 newType0 = null;
		NewType1 newType1 = null;
		NewType3 newType3 = null;
		NewType4 newType4 = null;
		// ListView only passes back a recycled view of the same view type, so its tag already
		// holds the matching holder class and the casts below succeed.
		if (convertView != null) {
			view = convertView;
		} else {
			switch (type) {
			case 1:
			case 2:
				// One- and two-picture articles share the single-image layout, and only the first
				// picture is loaded into it.
				view = LayoutInflater.from(mContext).inflate(
						R.layout.listview_type_1, null);
				newType1 = new NewType1();
				newType1.mTitle = (TextView) view
						.findViewById(R.id.listview_type_1_title);
				newType1.mComment = (TextView) view
						.findViewById(R.id.listview_type_1_comment);
				newType1.mImageView = (ImageView) view
						.findViewById(R.id.listview_type_1_image);
				newType1.mFrom = (TextView) view
						.findViewById(R.id.listview_type_1_from);
				newType1.mFormattime = (TextView) view
						.findViewById(R.id.listview_type_1_formattime);
				newType1.mVideoTime = (TextView) view
						.findViewById(R.id.listview_type_1_video);
				newType1.mHotState = (TextView) view
						.findViewById(R.id.listview_type_1_state_hot);
				newType1.mTopState = (TextView) view
						.findViewById(R.id.listview_type_1_state_top);
				newType1.mMenuContainer = (LinearLayout) view
						.findViewById(R.id.listview_type_1_menu_container);
				newType1.voteImage = (RelativeLayout) view
						.findViewById(R.id.listview_type_1_vote_contianer);
				newType1.voteTitle = (TextView) view
						.findViewById(R.id.listview_type_1_vote_title);
				newType1.votememo = (TextView) view
						.findViewById(R.id.listview_type_1_vote_memo);
				newType1.bottomLine = view.findViewById(R.id.bottom_line);
				view.setTag(newType1);
				break;

			case 0:
				view = LayoutInflater.from(mContext).inflate(
						R.layout.listview_type_0, null);
				newType0 = new NewType0();
				newType0.mTitle = (TextView) view
						.findViewById(R.id.listview_type_0_title);
				newType0.mComment = (TextView) view
						.findViewById(R.id.listview_type_0_comment);
				newType0.mFrom = (TextView) view
						.findViewById(R.id.listview_type_0_from);
				newType0.mFormattime = (TextView) view
						.findViewById(R.id.listview_type_0_formattime);
				newType0.mHotState = (TextView) view
						.findViewById(R.id.listview_type_0_state_hot);
				newType0.mTopState = (TextView) view
						.findViewById(R.id.listview_type_0_state_top);
				newType0.mMenuContainer = (RelativeLayout) view
						.findViewById(R.id.listview_type_0_menu_container);
				newType0.bottomLine = view.findViewById(R.id.bottom_line);
				view.setTag(newType0);
				break;
			case 3:
				view = LayoutInflater.from(mContext).inflate(
						R.layout.listview_type_3, null);
				newType3 = new NewType3();
				newType3.mTitle = (TextView) view
						.findViewById(R.id.listview_type_3_title);
				newType3.mComment = (TextView) view
						.findViewById(R.id.listview_type_3_comment);
				newType3.mImageView0 = (ImageView) view
						.findViewById(R.id.listview_type_3_image1);
				newType3.mImageView1 = (ImageView) view
						.findViewById(R.id.listview_type_3_image2);
				newType3.mImageView2 = (ImageView) view
						.findViewById(R.id.listview_type_3_image3);
				newType3.mFrom = (TextView) view
						.findViewById(R.id.listview_type_3_from);
				newType3.mFormattime = (TextView) view
						.findViewById(R.id.listview_type_3_formattime);
				newType3.mHotState = (TextView) view
						.findViewById(R.id.listview_type_3_state_hot);
				newType3.mTopState = (TextView) view
						.findViewById(R.id.listview_type_3_state_top);
				newType3.mMenuContainer = (RelativeLayout) view
						.findViewById(R.id.listview_type_3_menu_container);
				newType3.bottomLine = view.findViewById(R.id.bottom_line);
				view.setTag(newType3);
				break;
			// This layout has no bottom line view, so its holder has no bottomLine and the style
			// field does not affect it.
			case 4:
				view = LayoutInflater.from(mContext).inflate(
						R.layout.listview_type_4, null);
				newType4 = new NewType4();
				newType4.mTitle = (TextView) view
						.findViewById(R.id.listview_type_4_title);
				newType4.mComment = (TextView) view
						.findViewById(R.id.listview_type_4_comment);
				newType4.mImageView0 = (ImageView) view
						.findViewById(R.id.listview_type_4_image);
				newType4.mFrom = (TextView) view
						.findViewById(R.id.listview_type_4_from);
				newType4.mFormattime = (TextView) view
						.findViewById(R.id.listview_type_4_formattime);
				newType4.mHotState = (TextView) view
						.findViewById(R.id.listview_type_4_state_hot);
				newType4.mTopState = (TextView) view
						.findViewById(R.id.listview_type_4_state_top);
				newType4.mMenuContainer = (RelativeLayout) view
						.findViewById(R.id.listview_type_4_menu_container);
				view.setTag(newType4);
				break;
			}
		}

		// The holder is read back from the tag so that the reuse path and the fresh-inflate path
		// both end with a holder; after a fresh inflate it is the object just built.
		if (type == 0)
			newType0 = (NewType0) view.getTag();
		else if (type == 1 || type == 2)
			newType1 = (NewType1) view.getTag();
		else if (type == 3)
			newType3 = (NewType3) view.getTag();
		else if (type == 4)
			newType4 = (NewType4) view.getTag();

		Article article = dataList.get(position);
		// The null checks on the holders skip binding if no case matched. Each branch sets
		// visibility explicitly on the views it uses, because a recycled row keeps the previous
		// article's settings.
		if (type == 0 && newType0 != null) {
			changeTextSize(newType0.mTitle, 0);
			newType0.mTitle.setText(article.title);
			newType0.mComment.setVisibility(View.INVISIBLE);
			// The source line collapses when originName is null or empty, so it takes no space.
			newType0.mFrom
					.setVisibility(TextUtils.isEmpty(article.originName) ? View.GONE
							: View.VISIBLE);
			newType0.mFrom.setText(article.originName);
			newType0.mHotState.setVisibility(View.INVISIBLE);
			newType0.mTopState.setVisibility(View.INVISIBLE);
			newType0.mFormattime.setText(Utils
					.getDateToString(article.displayDate));
			if (this.type == 1)
				newType0.bottomLine.setVisibility(View.VISIBLE);
			else
				newType0.bottomLine.setVisibility(View.GONE);

			// With no listener set, the menu container's tag and click handler are left as they
			// are.
			if (this.onClickCategoryMenuListener != null) {
				newType0.mMenuContainer.setTag(position);
				newType0.mMenuContainer
						.setOnClickListener(onClickCategoryMenuListener);
			}
		} else if ((type == 1 || type == 2) && newType1 != null) {
			changeTextSize(newType1.mTitle, 1);
			newType1.mTitle.setText(article.title);
			newType1.mComment.setVisibility(View.INVISIBLE);
			newType1.mFrom
					.setVisibility(TextUtils.isEmpty(article.originName) ? View.GONE
							: View.VISIBLE);
			newType1.mFrom.setText(article.originName);
			newType1.mFormattime.setText(Utils
					.getDateToString(article.displayDate));
			// An article type of 0 hides both badges. Any other value shows the hot badge restyled
			// as a green "专题" label with its own background and removes the top badge from layout.
			if (article.type == 0) {
				newType1.mHotState.setVisibility(View.INVISIBLE);
				newType1.mTopState.setVisibility(View.INVISIBLE);
			} else {
				newType1.mTopState.setVisibility(View.GONE);
				newType1.mHotState.setVisibility(View.VISIBLE);
				newType1.mHotState.setText("专题");
				newType1.mHotState.setTextColor(Color.parseColor("#008000"));
				newType1.mHotState.setBackground(mRes
						.getDrawable(R.drawable.listview_subject_bg));
			}

			if (this.onClickCategoryMenuListener != null) {
				newType1.mMenuContainer.setTag(position);
				newType1.mMenuContainer
						.setOnClickListener(onClickCategoryMenuListener);
			}
			if (this.type == 1)
				newType1.bottomLine.setVisibility(View.VISIBLE);
			else
				newType1.bottomLine.setVisibility(View.GONE);

			// Video time and the vote container are hidden and the image is made visible on every
			// bind, so values from an earlier bind of a recycled row do not carry over.
			newType1.mVideoTime.setVisibility(View.INVISIBLE);
			newType1.voteImage.setVisibility(View.GONE);
			newType1.mImageView.setVisibility(View.VISIBLE);
			// pictureList[0] exists because types 1 and 2 only come from non-null lists of length
			// 1 or 2. Glide applies center-crop first, then the rounding transform, and shows
			// load_error_2 both while loading and on failure.
			Glide.with(mContext)
					.load(article.pictureList[0])
					.transform(new CenterCrop(mContext),
							new GlideRoundTransform(mContext, 4))
					.placeholder(R.mipmap.load_error_2)
					.error(R.mipmap.load_error_2).into(newType1.mImageView);
		} else if (type == 3 && newType3 != null) {
			changeTextSize(newType3.mTitle, 3);
			newType3.mTitle.setText(article.title);
			newType3.mComment.setVisibility(View.INVISIBLE);
			newType3.mFrom
					.setVisibility(TextUtils.isEmpty(article.originName) ? View.GONE
							: View.VISIBLE);
			newType3.mFrom.setText(article.originName);
			newType3.mFormattime.setText(Utils
					.getDateToString(article.displayDate));
			newType3.mHotState.setVisibility(View.INVISIBLE);
			newType3.mTopState.setVisibility(View.INVISIBLE);

			if (this.onClickCategoryMenuListener != null) {
				newType3.mMenuContainer.setTag(position);
				newType3.mMenuContainer
						.setOnClickListener(onClickCategoryMenuListener);
			}
			if (this.type == 1)
				newType3.bottomLine.setVisibility(View.VISIBLE);
			else
				newType3.bottomLine.setVisibility(View.GONE);

			// Indexes 0 to 2 are in range because this layout is only used when pictureList has
			// three entries or more than four.
			Glide.with(mContext)
					.load(article.pictureList[0])
					.transform(new CenterCrop(mContext),
							new GlideRoundTransform(mContext, 4))
					.placeholder(R.mipmap.load_error_2)
					.error(R.mipmap.load_error_2).into(newType3.mImageView0);
			Glide.with(mContext)
					.load(article.pictureList[1])
					.transform(new CenterCrop(mContext),
							new GlideRoundTransform(mContext, 4))
					.placeholder(R.mipmap.load_error_2)
					.error(R.mipmap.load_error_2).into(newType3.mImageView1);
			Glide.with(mContext)
					.load(article.pictureList[2])
					.transform(new CenterCrop(mContext),
							new GlideRoundTransform(mContext, 4))
					.placeholder(R.mipmap.load_error_2)
					.error(R.mipmap.load_error_2).into(newType3.mImageView2);
		} else if (type == 4 && newType4 != null) {
			// Type 4 comes from exactly four pictures but shows only the first, with no transforms
			// and with load_error_1 as placeholder. Source and date are hidden and a green "专题"
			// badge is always shown.
			changeTextSize(newType4.mTitle, 4);
			newType4.mTitle.setText(article.title);
			newType4.mFrom.setVisibility(View.INVISIBLE);
			newType4.mFormattime.setVisibility(View.INVISIBLE);
			newType4.mComment.setVisibility(View.INVISIBLE);
			newType4.mTopState.setVisibility(View.GONE);
			newType4.mHotState.setVisibility(View.VISIBLE);
			newType4.mHotState.setText("专题");
			newType4.mHotState.setTextColor(Color.parseColor("#008000"));
			newType4.mHotState.setBackground(mRes
					.getDrawable(R.drawable.listview_subject_bg));
			Glide.with(mContext).load(article.pictureList[0])
					.placeholder(R.mipmap.load_error_1)
					.error(R.mipmap.load_error_1).into(newType4.mImageView0);
		}
		return view;
	}

	/**
	 * Returns the same list reference the caller supplied, so changes made through it affect what
	 * the adapter shows.
	 */
	public ArrayList<Article> getDataList() {
		return this.dataList;
	}

	/**
	 * Cached child views of the text-only layout, stored as the row's tag so findViewById runs
	 * only once per inflated view.
	 */
	class NewType0 {
		public TextView mTitle;

		public TextView mComment;

		public TextView mFrom;

		public TextView mFormattime;

		public TextView mHotState;

		public TextView mTopState;

		public RelativeLayout mMenuContainer;

		public View bottomLine;
	}

	/**
	 * Holder for the single-image layout shared by types 1 and 2. The vote title and memo views
	 * are looked up, but only the vote container's visibility is set in getView.
	 */
	class NewType1 {
		public TextView mTitle;

		public ImageView mImageView;

		public TextView mComment;

		public TextView mFrom;

		public TextView mFormattime;

		public TextView mVideoTime;

		public TextView mHotState;

		public TextView mTopState;

		public LinearLayout mMenuContainer;

		public RelativeLayout voteImage;

		public TextView voteTitle;

		public TextView votememo;

		public View bottomLine;
	}

	/**
	 * Holder for the three-image layout, with one ImageView for each of the first three pictures.
	 */
	class NewType3 {
		public TextView mTitle;

		public TextView mComment;

		public ImageView mImageView0;

		public ImageView mImageView1;

		public ImageView mImageView2;

		public TextView mFrom;

		public TextView mFormattime;

		public TextView mHotState;

		public TextView mTopState;

		public RelativeLayout mMenuContainer;

		public View bottomLine;
	}

	/**
	 * Holder for the type 4 layout. Unlike the others, it has no bottomLine because that layout is
	 * not searched for one.
	 */
	class NewType4 {
		public TextView mTitle;

		public TextView mComment;

		public ImageView mImageView0;

		public TextView mFrom;

		public TextView mFormattime;

		public TextView mHotState;

		public TextView mTopState;

		public RelativeLayout mMenuContainer;
	}

	/**
	 * Reads the stored text-size level (default 1) on every bind, so a changed setting applies as
	 * rows are rebound. Levels 0 to 3 give 15, 17, 19 and 21 dp. Text-only rows (itemType 0) allow
	 * three lines at levels 0 and 1; every other case allows two. Example: the default level on a
	 * type 0 row gives 17 dp and three lines. A level outside 0 to 3 leaves the view's size and
	 * line limit unchanged.
	 */
	private void changeTextSize(TextView textView, int itemType) {
		int textSize = SharedPrefUtils.getInt("textsize", 1);

		if (textSize == 0) {
			if (itemType == 0) {
				textView.setMaxLines(3);
			} else {
				textView.setMaxLines(2);
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		} else if (textSize == 1) {
			if (itemType == 0) {
				textView.setMaxLines(3);
			} else {
				textView.setMaxLines(2);
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		} else if (textSize == 2) {
			if (itemType == 0) {
				textView.setMaxLines(2);
			} else {
				textView.setMaxLines(2);
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		} else if (textSize == 3) {
			if (itemType == 0) {
				textView.setMaxLines(2);
			} else {
				textView.setMaxLines(2);
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
		}
	}

}
