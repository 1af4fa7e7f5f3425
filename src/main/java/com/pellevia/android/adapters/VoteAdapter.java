/*
 * Renders vote candidates (VoteDetails.Item) as rows of vote_listview_item and forwards taps to
 * one OnVoteClickListener. Each bound row stores its position in the tag of every clickable view.
 * Two shared click listeners read that tag back: taps on the vote button call onVoteClick, and
 * taps on the link text, image area or details block call onLinkClick. Pictures are loaded with
 * Glide, and an optional background image given to setDataList is drawn behind every row.
 */
package com.pellevia.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pellevia.android.R;
import com.pellevia.android.api.VoteDetails;

import java.util.ArrayList;

public class VoteAdapter extends BaseAdapter {

    private Context mContext;
    public ArrayList<VoteDetails.Item> dataList = new ArrayList<>();
    /**
     * Shared by all rows; when null or empty, the background view is hidden.
     */
    private String bgImage = null;
    /**
     * May stay null, in which case taps are ignored.
     */
    public OnVoteClickListener onVoteClickListener = null;

    /**
     * Row taps are reported by position, not by item.
     */
    public interface OnVoteClickListener {
        public void onVoteClick(int position);

        public void onLinkClick(int position);
    }

    private View.OnClickListener onVoteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getView sets this tag to the row position and refreshes it on every bind, so a
            // recycled view reports its current row.
            int position = (int) v.getTag();
            if (onVoteClickListener != null)
                onVoteClickListener.onVoteClick(position);
        }
    };

    /**
     * Does the same lookup as onVoteListener but calls onLinkClick; one instance serves the link
     * text, the image container and the details block.
     */
    private View.OnClickListener onLinkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (onVoteClickListener != null)
                onVoteClickListener.onLinkClick(position);
        }
    };

    public void setOnVoteClickListener(OnVoteClickListener l) {
        this.onVoteClickListener = l;
    }

    public VoteAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Sets the list and the background together; the list reference is stored as given.
     */
    public void setDataList(ArrayList<VoteDetails.Item> list, String bg) {
        this.dataList = list;
        this.bgImage = bg;
    }

    @Override
    public int getCount() {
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
        View v = convertView;
        if (convertView == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.vote_listview_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.voteHeadImage = (ImageView) v.findViewById(R.id.vote_image);
            viewHolder.voteImageContainer = (RelativeLayout) v.findViewById(R.id.vote_image_container);
            viewHolder.voteDetails = (RelativeLayout) v.findViewById(R.id.vote_details);
            viewHolder.voteName = (TextView) v.findViewById(R.id.vote_details_name);
            viewHolder.voteInfo = (TextView) v.findViewById(R.id.vote_details_info);
            viewHolder.voteRank = (TextView) v.findViewById(R.id.vote_details_rank);
            viewHolder.voteLink = (TextView) v.findViewById(R.id.vote_link_url);
            viewHolder.voteButtonImage = (ImageView) v.findViewById(R.id.vote_btn_image);
            viewHolder.voteButton = (RelativeLayout) v.findViewById(R.id.vote_btn_container);
            viewHolder.voteBg = (ImageView) v.findViewById(R.id.whole_bg);
            v.setTag(viewHolder);
        }

        ViewHolder vh = (ViewHolder) v.getTag();
        VoteDetails.Item item = dataList.get(position);
        // Glide shows the default user image until item.picture has loaded.
        Glide.with(mContext).load(item.picture)
                .placeholder(R.mipmap.default_user_image)
                .into(vh.voteHeadImage);
        // TextUtils.isEmpty is true for null too, so a missing background takes the GONE branch
        // and frees the space; both branches set visibility because a recycled row keeps its
        // earlier state.
        if (!TextUtils.isEmpty(bgImage)) {
            vh.voteBg.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(bgImage).into(vh.voteBg);
        } else
            vh.voteBg.setVisibility(View.GONE);
        vh.voteName.setText(item.title);
        vh.voteInfo.setText(item.description);
        // The label prefixes the vote count, e.g. votes 42 gives "票数：42".
        String vCount = String.format("票数：%s", item.votes);
        vh.voteRank.setText(vCount);
        // Tags and listeners are reassigned on every bind because a recycled row still holds the
        // position of the row it showed before.
        vh.voteButton.setTag(position);
        vh.voteButton.setOnClickListener(onVoteListener);
        vh.voteLink.setText(item.content);
        vh.voteLink.setTag(position);
        vh.voteLink.setOnClickListener(onLinkListener);
        vh.voteImageContainer.setTag(position);
        vh.voteImageContainer.setOnClickListener(onLinkListener);
        vh.voteDetails.setTag(position);
        vh.voteDetails.setOnClickListener(onLinkListener);
        return v;
    }

    class ViewHolder {
        RelativeLayout voteImageContainer;
        RelativeLayout voteButton;
        RelativeLayout voteDetails;
        ImageView voteHeadImage;
        ImageView voteButtonImage;
        ImageView voteBg;
        TextView voteName;
        TextView voteInfo;
        TextView voteLink;
        TextView voteRank;
    }
}
