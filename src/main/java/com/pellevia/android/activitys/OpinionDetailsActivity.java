/*
 * Shows the news in one cluster: a header with the name and time passed in as extras, a list of
 * articles, and a pie-chart footer counting articles per source. onCreate attaches the header and
 * footer to the list made by initContentView and requests the cluster by id. onApiUpdateOpinion
 * stores the response, sets the list adapter and then draws the chart from its sources. Tapping an
 * article opens it by its newsid.
 */
package com.pellevia.android.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.adapters.OpinionDetailsAdapter;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.OpinionNewsList;

import java.util.ArrayList;

public class OpinionDetailsActivity extends BaseTitleActivity{

  /**
   * 0 when the extra is absent, and the request is still sent with that id.
   */
  private int clusterId;
  public ListView mListView=null;
  /**
   * Null until the cluster details arrive; both the click handler and the chart read it.
   */
  public OpinionNewsList opinionNewsList=null;
  private PieChart mPieChart;
  private OpinionDetailsAdapter opinionDetailsAdapter;
 @Override
protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setScreenTitle("详情");
  clusterId=getIntent().getIntExtra("clusterId",0);
   String  clusterName=getIntent().getStringExtra("clusterName");
     String  clusterTime=getIntent().getStringExtra("clusterTime");
  View view= LayoutInflater.from(this).inflate(R.layout.layout_opinion_details_header,null);
     ((TextView)view.findViewById(R.id.header_title)).setText(clusterName);
     ((TextView)view.findViewById(R.id.header_time)).setText(clusterTime);
  // The header is list position 0 and the pie footer comes after the last article, so the click
  // handler maps position p to article p - 1.
  mListView.addHeaderView(view);

  View pieView=LayoutInflater.from(this).inflate(R.layout.layout_pie,null);

      mPieChart=(PieChart)pieView.findViewById(R.id.mPieChart);
 mListView.addFooterView(pieView);
  mListView.setOnItemClickListener(onItemClickListener);
  Api.getClusterDetails(clusterId,OpinionNewsList.class, mApiHandler, "onApiUpdateOpinion");
 }

 @Override
 protected View initContentView() {

  View view=LayoutInflater.from(this).inflate(R.layout.opinion_details_listview,null);
  mListView= (ListView) view.findViewById(R.id.listview);
  return view;

 }
    private void updateFooterView(){


        // Any exception, such as from a response without sources, is printed and the remaining
        // chart steps are skipped.
        try{

            // Together with the PercentFormatter set in setData, sources with counts 30 and 10
            // show as 75% and 25%.
            mPieChart.setUsePercentValues(true);
            mPieChart.getDescription().setEnabled(false);
            // Extra padding in dp around the chart: left 5, top 10, right 5, bottom 5.
            mPieChart.setExtraOffsets(5, 10, 5, 5);

            mPieChart.setDragDecelerationFrictionCoef(0.95f);

            mPieChart.setDrawHoleEnabled(false);
            mPieChart.setHoleColor(Color.WHITE);

            mPieChart.setTransparentCircleColor(Color.WHITE);
            mPieChart.setTransparentCircleAlpha(110);

            mPieChart.setHoleRadius(58f);
            mPieChart.setTransparentCircleRadius(61f);

            mPieChart.setDrawCenterText(true);

            mPieChart.setRotationAngle(0);
            // enable rotation of the chart by touch
            mPieChart.setRotationEnabled(true);
            mPieChart.setHighlightPerTapEnabled(true);



            ArrayList<PieEntry> entries = new ArrayList<>();
             // One slice per source, sized by its count and labelled with its name, in the order
             // the response lists them.
             for (int i=0;i<opinionNewsList.sources.size();i++){
                 entries.add(new PieEntry(opinionNewsList.sources.get(i).count,opinionNewsList.sources.get(i).name));
             }
            setData(entries);
            // Slices grow in over 1400 ms, eased in and out.
            mPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

            Legend l = mPieChart.getLegend();
            // The legend sits at the top right outside the pie, with one entry per line.
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            l.setOrientation(Legend.LegendOrientation.VERTICAL);
            l.setDrawInside(false);
            l.setXEntrySpace(7f);
            l.setYEntrySpace(0f);
            l.setYOffset(0f);

            // entry label styling
            mPieChart.setEntryLabelColor(Color.WHITE);
            mPieChart.setEntryLabelTextSize(12f);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private SpannableString generateCenterSpannableText() {

        SpannableString s = new SpannableString("陈某人程序员\n我仿佛听到有人说我帅");

        return s;
    }
    private void setData(ArrayList<PieEntry> entries) {



        PieDataSet dataSet = new PieDataSet(entries, "来源渠道");

        dataSet.setSliceSpace(3f);
        // Leaves a 3 dp gap between slices and moves a tapped slice out by 5 dp.
        dataSet.setSelectionShift(5f);

        // add a lot of colors

        ArrayList<Integer> colors = new ArrayList<Integer>();


        // Slices take colors in list order, one per slice; with more slices than colors the list
        // repeats from its start.
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
              colors.add(c);


        for (int c : ColorTemplate.JOYFUL_COLORS)
              colors.add(c);


        for (int c : ColorTemplate.COLORFUL_COLORS)
              colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
                colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
               colors.add(c);


        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);



        // The new data replaces the previous chart data. highlightValues(null) then clears any
        // selected slice so it isn't drawn raised, and invalidate redraws.
        mPieChart.setData(data);

        // undo all highlights
        mPieChart.highlightValues(null);
        mPieChart.invalidate();
     }

     private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
     @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
     // position 0 is the header view, the last row is the pie chart footer
     if (position < 1 || position > opinionNewsList.datas.size()) {
         return;
     }
   Intent intent=new Intent(OpinionDetailsActivity.this,OpinionNewsDetailsActivity.class);
     intent.putExtra("documentId",opinionNewsList.datas.get(position-1).newsid);
     startActivity(intent);
  }
 };
 public void onApiUpdateOpinion(Message message) {
   // On a failed response nothing is set, so the list gets no adapter and the chart gets no data.
   if(message.arg1==Api.API_OK){


       opinionNewsList= (OpinionNewsList) message.obj;
       opinionDetailsAdapter=new OpinionDetailsAdapter(this);
       opinionDetailsAdapter.setDataSource(opinionNewsList.datas);
       mListView.setAdapter(opinionDetailsAdapter);
       // Built after the adapter is set, so a failure inside it still leaves the article list
       // shown.
       updateFooterView();
       opinionDetailsAdapter.notifyDataSetChanged();
   }
  }
}
