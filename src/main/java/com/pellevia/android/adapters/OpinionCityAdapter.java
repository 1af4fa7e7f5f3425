/*
 * Feeds a list that mixes ranked opinion-cluster rows with month heading rows, choosing the layout
 * from each item's style field. getView inflates the layout for that style once and keeps its text
 * views in a ViewHolder tag. It then fills rank badge, cluster name, count and date, or only the
 * month name. The list must be set through setDataSource or the public dataSource field before the
 * list view asks for the count.
 */
package com.pellevia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellevia.android.R;
import com.pellevia.android.api.OpinionNews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OpinionCityAdapter extends BaseAdapter {

    private Context mContext;
    public  ArrayList<OpinionNews> dataSource = null;
    private int start = 0;

    public OpinionCityAdapter(Context context) {
        this.mContext = context;
    }

    public void setDataSource(ArrayList<OpinionNews> data) {
        this.dataSource = data;
    }

    public void setStart(int start) {
        this.start = start;
    }


    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Object getItem(int i) {
        return dataSource.get(i);
    }

    @Override
    public int getItemViewType(int position) {
        // style is used directly as the view type, so it must be 0 or 1 to fit getViewTypeCount.
        // With any other value, a fresh inflate leaves view null and the getTag call below throws.
        if (dataSource != null && position < dataSource.size())
            return dataSource.get(position).style;
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        if (view == null) {
            if (type == 0) {
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_opinion, null);
                ViewHolder holder = new ViewHolder();
                holder.opinionRank = view.findViewById(R.id.opinion_rank);
                holder.opinionTitle = view.findViewById(R.id.opinion_title);
                holder.opinionDate = view.findViewById(R.id.opinion_date);
                holder.opinionCount = view.findViewById(R.id.opinion_num);
                view.setTag(holder);
            } else if (type == 1) {
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_city_month, null);
                // Month rows reuse the same holder class, with opinionTitle mapped to the month
                // name view. The other fields stay null and are never read for type 1.
                ViewHolder holder = new ViewHolder();
                holder.opinionTitle = view.findViewById(R.id.month_name);
                view.setTag(holder);
            }
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        OpinionNews opinionNews = dataSource.get(i);

        if (type == 0) {
            // Ranks 1 to 3 each get their own badge background; every other rank, including 0 or a
            // negative value, uses paihang_4.
            if (opinionNews.rank == 1) {
                holder.opinionRank.setBackground(mContext.getDrawable(R.mipmap.paihang_1));
            } else if (opinionNews.rank == 2) {
                holder.opinionRank.setBackground(mContext.getDrawable(R.mipmap.paihang_2));
            } else if (opinionNews.rank == 3) {
                holder.opinionRank.setBackground(mContext.getDrawable(R.mipmap.paihang_3));
            } else {
                holder.opinionRank.setBackground(mContext.getDrawable(R.mipmap.paihang_4));
            }
            holder.opinionRank.setText("" + opinionNews.rank);
            holder.opinionTitle.setText(opinionNews.clusterName);
            // The shown count is clusterNum plus one, so a clusterNum of 4 displays 5.
            holder.opinionCount.setText("" + (opinionNews.clusterNum + 1));
            holder.opinionDate.setText(opinionNews.publishDate);
        } else if (type == 1) {
            holder.opinionTitle.setText(opinionNews.clusterName);
        }
        return view;

    }

    class ViewHolder {
        public TextView opinionRank;
        public TextView opinionTitle;
        public TextView opinionDate;
        public TextView opinionCount;

    }

    /**
     * Parses timeStamp as epoch milliseconds and formats it as year, month and day with the
     * pattern's literal characters, in the default time zone. A non-numeric string makes
     * Long.parseLong throw NumberFormatException.
     */
    private String getDate(String timeStamp) {
        SimpleDateFormat sdfTotal = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date(Long.parseLong(timeStamp));
        return sdfTotal.format(date);
    }
}
