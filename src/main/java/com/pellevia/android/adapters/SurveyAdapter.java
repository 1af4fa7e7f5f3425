/*
 * Shows GetSurvey.Survey entries as rows of listview_survey. Each row holds the survey title and
 * the creation time, which Utils.getDateToString turns into a date string. Rows are inflated once
 * and then reused through the ViewHolder kept in each view's tag.
 */
package com.pellevia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellevia.android.R;
import com.pellevia.android.api.GetSurvey;
import com.pellevia.android.utils.Utils;

import java.util.ArrayList;

public class SurveyAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts null, so setDataSource must be called before the adapter is attached and asked for a
     * count.
     */
    private ArrayList<GetSurvey.Survey> dataSource = null;

    public SurveyAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setDataSource(ArrayList<GetSurvey.Survey> dataSource) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // The two TextViews are looked up only for new rows; reused rows take them from the tag.
        if (convertView == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.listview_survey, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.surveyTitle = (TextView) v.findViewById(R.id.survey_title);
            viewHolder.surveyNum = (TextView) v.findViewById(R.id.survey_num);
            v.setTag(viewHolder);
        }
        ViewHolder vh = (ViewHolder) v.getTag();
        GetSurvey.Survey survey = dataSource.get(position);
        vh.surveyTitle.setText(survey.title);
        // surveyNum shows the formatted createTime, not the question count.
        vh.surveyNum.setText(Utils.getDateToString(survey.createTime));
        return v;
    }

    class ViewHolder {
        public TextView surveyTitle;
        public TextView surveyNum;
    }
}
