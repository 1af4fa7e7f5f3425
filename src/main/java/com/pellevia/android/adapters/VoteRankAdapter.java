/*
 * Lists vote candidates as a ranking. Each vote_rank_listview_item row shows the picture, the
 * title, a rank number on a badge, the vote count and the percentage. The badge image depends on
 * the row position, while the number on it comes from item.rank. Badge and number therefore agree
 * only when the list is in rank order.
 */
package com.pellevia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pellevia.android.R;
import com.pellevia.android.api.VoteDetails;

import java.util.ArrayList;

public class VoteRankAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Empty by default, so getCount is zero until setDataList is called.
     */
    public ArrayList<VoteDetails.Item> dataList = new ArrayList<>();

    public VoteRankAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setDataList(ArrayList<VoteDetails.Item> dataList) {
        this.dataList = dataList;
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
        // Only new rows are inflated; the ViewHolder kept in the tag avoids repeated findViewById
        // calls on reuse.
        if (convertView == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.vote_rank_listview_item, null);
            VoteRankAdapter.ViewHolder viewHolder = new ViewHolder();
            viewHolder.voteHeadImage = (ImageView) v.findViewById(R.id.vote_image);
            viewHolder.voteName = (TextView) v.findViewById(R.id.vote_details_name);
            viewHolder.opinionRank = (TextView) v.findViewById(R.id.opinion_rank);
            viewHolder.voteNumber = (TextView) v.findViewById(R.id.vote_number);
            viewHolder.votePercent = (TextView) v.findViewById(R.id.vote_percent);
            v.setTag(viewHolder);
        }

        VoteRankAdapter.ViewHolder vh = (VoteRankAdapter.ViewHolder) v.getTag();
        VoteDetails.Item item = dataList.get(position);
        Glide.with(mContext).load(item.picture)
                .placeholder(R.mipmap.default_user_image)
                .into(vh.voteHeadImage);
        vh.voteName.setText(item.title);
        // Positions 0, 1 and 2 each get their own badge and every later row shares paihang_4, e.g.
        // position 5 uses paihang_4; each branch sets a background, so a recycled row never keeps
        // an earlier badge.
        if (position == 0) {
            vh.opinionRank.setBackground(mContext.getDrawable(R.mipmap.paihang_1));
        } else if (position == 1) {
            vh.opinionRank.setBackground(mContext.getDrawable(R.mipmap.paihang_2));
        } else if (position == 2) {
            vh.opinionRank.setBackground(mContext.getDrawable(R.mipmap.paihang_3));
        } else {
            vh.opinionRank.setBackground(mContext.getDrawable(R.mipmap.paihang_4));
        }
        // Concatenating with "" turns the rank into text; it is not derived from position.
        vh.opinionRank.setText(item.rank+"");
        // e.g. votes 120 shows "120票".
        vh.voteNumber.setText(item.votes + "票");
        // percentage is shown as received, with no formatting here.
        vh.votePercent.setText(item.percentage);
        return v;
    }

    class ViewHolder {
        RelativeLayout voteButton;
        RelativeLayout voteDetails;
        ImageView voteHeadImage;
        ImageView voteBg;
        TextView voteName;
        TextView voteNumber;
        LinearLayout voteImageContainer;
        TextView opinionRank;
        TextView votePercent;
    }
}
