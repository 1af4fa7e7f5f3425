/*
 * Binds a list of News items to rows of layout_opinion_details for an Android list widget. The
 * owner creates the adapter with a Context and hands over the list through setDataSource. The
 * widget then calls getCount and getView for each visible row, and inflated rows are reused
 * through a ViewHolder kept in each view's tag.
 */
package com.pellevia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellevia.android.R;
import com.pellevia.android.api.News;

import java.util.ArrayList;

public class OpinionDetailsAdapter extends BaseAdapter {
    public Context mContext;
    /**
     * Starts as an empty list, so the count is zero until setDataSource is called.
     */
    public ArrayList<News> dataSource = new ArrayList<>();

    public OpinionDetailsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Only swaps the reference; no change notification is sent from here.
     */
    public void setDataSource(ArrayList<News> dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a fresh row is inflated and searched with findViewById; a recycled convertView
        // already carries its ViewHolder in its tag.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_opinion_details, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.detailsCreateTime = (TextView) view.findViewById(R.id.opinion_details_time);
            viewHolder.detailsTitle = (TextView) view.findViewById(R.id.opinion_details_title);
            viewHolder.detailsCount = (TextView) view.findViewById(R.id.opinion_details_count);
            view.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        News news = dataSource.get(position);
        // The time line shows channelid and tid joined by two spaces, e.g. channelid 3 and tid 17
        // give "3  17".
        viewHolder.detailsCreateTime.setText (news.channelid+"  "+news.tid);
        viewHolder.detailsTitle.setText(news.title);
        viewHolder.detailsCount.setText("" + news.comment);
        // The count text is still set, but INVISIBLE hides it while keeping its layout space.
        viewHolder.detailsCount.setVisibility(View.INVISIBLE);
        return view;
    }

    class ViewHolder {
        public TextView detailsCreateTime;
        public TextView detailsTitle;
        public TextView detailsCount;
    }
}
