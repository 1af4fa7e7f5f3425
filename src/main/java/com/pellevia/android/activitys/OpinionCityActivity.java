/*
 * Lists news for one city, passed in as a serialized ZhuanbaoCity, in a pull-to-refresh list with
 * a search header. Loading runs as a chain: the month report comes first, its rows open dataSource
 * and start holds their count. onApiUpdateMonth then requests page 1 of the city news. Page 1
 * builds a new adapter over dataSource, while later pages, asked for by the scroll tracker through
 * onPageStart, are appended. isRequesting is what the tracker sees as a request in flight, and
 * only a news page response clears it.
 */
package com.pellevia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.adapters.OpinionCityAdapter;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.MothReport;
import com.pellevia.android.api.OpinionNews;
import com.pellevia.android.api.ZhuanbaoCity;
import com.pellevia.android.widget.OnPageListener;
import com.pellevia.android.widget.ViewPageTracker;
import com.umeng.socialize.utils.ContextUtil;

import java.util.ArrayList;

public class OpinionCityActivity extends BaseTitleActivity{

 private ListView mListView;
 /**
  * Page of the latest news request; updateDataImpl sets it and the response handler reads it to
  * tell page 1 from later pages.
  */
 private int pageNo = 1;
 private ZhuanbaoCity zhuanbaoCity;

 public ArrayList<OpinionNews> dataSource = new ArrayList<>();
 private PullRefreshLayout pullRefreshLayout=null;
 /**
  * Starts true, so the tracker sees a request in flight until the first news page returns.
  */
 private boolean isRequesting = true;
 private ViewPageTracker tracker;
 private View footerView=null;
 private boolean isFirst=true;
 /**
  * Number of month-report rows at the head of dataSource, handed to the adapter as its offset.
  */
 private  int start =0;
 private OpinionCityAdapter opinionCityAdapter;

 @Override
protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  zhuanbaoCity= (ZhuanbaoCity) getIntent().getSerializableExtra("cityInfo");
  setScreenTitle(zhuanbaoCity.cityName);
  View view=LayoutInflater.from(this).inflate(R.layout.search_item,null);
  view.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
    Intent intent=new Intent(OpinionCityActivity.this,SearchActivity.class);
    intent.putExtra("from",2);
    intent.putExtra("typeId",zhuanbaoCity.cityId);
    startActivity(intent);
   }
  });
  // The header takes list position 0, which is why item clicks subtract one.
  mListView.addHeaderView(view);
  Api.getMonthReport(zhuanbaoCity.cityId, MothReport.class, mApiHandler, "onApiUpdateMonth");
 }
   public void onApiUpdateMonth(Message message) {
  if(message.arg1 == Api.API_OK) {

   MothReport mothReport = (MothReport) message.obj;
    dataSource.addAll(mothReport.datas);
   start= dataSource.size();
  }

      // Runs whether or not the report request succeeded. On failure start keeps its old value and
      // the news list still loads.
      updateDataImpl(pageNo);
  }

    
 @Override
 protected View initContentView() {

  View view=LayoutInflater.from(this).inflate(R.layout.company_listview,null);
  pullRefreshLayout= (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
  pullRefreshLayout.setRefreshStyle(0);
  pullRefreshLayout.setOnRefreshListener(onRefreshListener);
  mListView= (ListView) view.findViewById(R.id.listview);
  mListView.setOnItemClickListener(onItemClickListener);
  tracker=new ViewPageTracker(onPageListener);
  mListView.setOnScrollListener(tracker);
  tracker.setmPage(1);
  footerView =LayoutInflater.from(this).inflate(R.layout.footer_view,null);
  return view;
 }
 private OnPageListener onPageListener=new OnPageListener() {
  @Override
  public void onPageStart(int page) {
   updateDataImpl(page);
   // Blocks further page requests from the tracker until the response handler clears it.
   isRequesting=true;
   mListView.addFooterView(footerView);
   if (opinionCityAdapter!=null) {
    opinionCityAdapter.notifyDataSetChanged();
   }
  }

  @Override
  public boolean isRequesting() {
   return isRequesting;
  }

  @Override
  public void onChildVisible(int child) {

  }

  @Override
  public void onScrollY(float y) {

  }
 };
 private PullRefreshLayout.OnRefreshListener onRefreshListener= new PullRefreshLayout.OnRefreshListener(){
  @Override
  public void onRefresh() {
       // Resets paging, the end flag and all rows, then restarts the report-then-page-1 chain.
       pageNo=1;
   tracker.setmPage(pageNo);
   tracker.setPageEnd(false);
   dataSource.clear();
   start = 0;
   // The emptied list is shown at once; no further page is asked for until page 1 is in.
   if (opinionCityAdapter != null) {
    opinionCityAdapter.notifyDataSetChanged();
   }
   isRequesting = true;
   Api.getMonthReport(zhuanbaoCity.cityId, MothReport.class, mApiHandler, "onApiUpdateMonth");
  }
 };

 private void updateDataImpl(int page){
  pageNo = page;
  Api.getOpinionCityNews(zhuanbaoCity.cityId, pageNo, OpinionNews.class, mApiHandler, "onApiUpdateCompanyList");
 }
 public void onApiUpdateCompanyList(Message message) {
     if(message.arg1 == Api.API_OK){
           OpinionNews opinionNews= (OpinionNews) message.obj;

     for (int i=0;i<opinionNews.datas.size();i++){

         // Ranks restart at 1 in each response, so the first item of page 2 also gets rank 1.
         opinionNews.datas.get(i).rank=i+1;
     }
         if(pageNo==1){
             // A new adapter is made on every page 1, including after a refresh, over the same
             // dataSource list that already holds the report rows.
             opinionCityAdapter=new OpinionCityAdapter(this);

             dataSource.addAll(opinionNews.datas);
          opinionCityAdapter.setStart(start);
             opinionCityAdapter.setDataSource(dataSource);
             mListView.setAdapter(opinionCityAdapter);
         }else {
             // An empty later page marks the tracker as at its last page; a non-empty one is
             // appended after the rows already shown.
             if(opinionNews.datas.size()<1){
              Toast.makeText(ContextUtil.getContext(),"加载完毕",Toast.LENGTH_SHORT).show();
                  tracker.setPageEnd(true);
             }else {
              dataSource.addAll(opinionNews.datas);
             }
         }


     }
  // These steps also run on failure, so a failed request still ends the refresh spinner, removes
  // the loading footer and lets paging resume.
  pullRefreshLayout.setRefreshing(false);
  isRequesting = false;
  mListView.removeFooterView(footerView);
  if (opinionCityAdapter!=null) {
   opinionCityAdapter.notifyDataSetChanged();
  }
 }
 private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 // dataSource holds report rows first, then news. With 2 report rows, list position 3 gives pos 2,
 // which is the first news row.
 int pos=position-1;
 // The loading footer sits past the last row.
 if (pos >= dataSource.size()) return;

 // Style 0 opens the cluster detail screen with its id, name and publish date. Any other style
 // opens the article view, with clusterId sent as a string news id.
 if (dataSource.get(pos).style==0){
  Intent intent=new Intent(OpinionCityActivity.this,OpinionDetailsActivity.class);
  intent.putExtra("clusterId",dataSource.get(pos).clusterId);
  intent.putExtra("clusterName",dataSource.get(pos).clusterName);
  intent.putExtra("clusterTime",dataSource.get(pos).publishDate);
  startActivity(intent);
 }else {
     Intent intent = new Intent(OpinionCityActivity.this, DetailsActivity.class);
   intent.putExtra("newsid", dataSource.get(pos).clusterId + "");
   intent.putExtra("isCluster", true);
   startActivity(intent);
  }
 }
 };
}
