/*
 * Turns an opinion search reply into News items, mapping each document's fields onto News fields
 * and building pictures from the item type. Per-source counts are collected from sourceList into
 * sources. Only a responseCode of 200 leads to parsing; other codes return true with both lists
 * unchanged. An exception returns false, and any items already appended are kept.
 */
package com.pellevia.android.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpinionNewsList extends BaseBean {
    public ArrayList<News> datas = new ArrayList<News>();
    public ArrayList<Source> sources = new ArrayList<Source>();

    public boolean parser(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            if (jo.optInt("responseCode") == 200) {
                JSONArray array = null;
                JSONObject responseData = jo.optJSONObject("responseData");
                // documentList takes priority over rows. If neither key exists, array stays null
                // and the loop throws, so parser returns false.
                if (responseData.has("documentList")) {
                    array = jo.optJSONObject("responseData").optJSONArray("documentList");
                } else if (responseData.has("rows")) {
                    array = jo.optJSONObject("responseData").optJSONArray("rows");
                }
                for(int i=0;i< array.length();i++){
                    News news = new News();
                    // The item type picks the picture layout: 0 for none, 1 for pic1, and 3 for
                    // pic1 to pic3. Any other value leaves style at 0 and pics null.
                    int itemStyle = array.getJSONObject(i).optInt("type");
                    if(itemStyle == 0){
                        news.style = 0;
                    }else if(itemStyle == 1){
                        news.style = 1;
                        news.pics = new String[1];
                        news.pics[0] = array.getJSONObject(i).optString("pic1");
                    }else if(itemStyle == 3){
                        news.style = 3;
                        news.pics = new String[3];
                        news.pics[0] = array.getJSONObject(i).optString("pic1");
                        news.pics[1] = array.getJSONObject(i).optString("pic2");
                        news.pics[2] = array.getJSONObject(i).optString("pic3");
                    }
                    // Every item gets the type "opinion", whatever its source data says.
                    news.type = "opinion";
                    news.from = array.getJSONObject(i).optString("irSitename");
                    news.newsid = array.getJSONObject(i).optString("id");
                    if(TextUtils.isEmpty(news.newsid)){
                        news.newsid = array.getJSONObject(i).optString("documentId");
                    }
                    news.title = array.getJSONObject(i).optString("irUrltitle");
                    // Titles are cut to 50 characters before any site-specific shortening below.
                    // For example, a 70-character title keeps its first 50.
                    if (news.title.length() > 50) {
                        news.title = news.title.substring(0, 50);
                    }
                    news.url = array.getJSONObject(i).optString("irContent");
                    news.formattime = array.getJSONObject(i).optString("irUrltime");
                    // channelid and tid are reused to hold createTime and the site name.
                    news.channelid = array.getJSONObject(i).optString("createTime");
                    news.tid = array.getJSONObject(i).optString("irSitename");
                    news.comment = array.getJSONObject(i).optInt("reviewCount");
                    //自媒体加作者
                    String author = array.getJSONObject(i).optString("author");

                    // For items from this one site, the title is cut to 20 characters plus "..."
                    // and, when an author exists, prefixed with the author and a colon. For
                    // example, author A with a 30-character title gives A, a colon, the first 20
                    // characters and "...". A 12-character title gives A, a colon and the whole
                    // title.
                    if ("新浪微博".equals(news.from)) {
                        //         新媒体 标题的长度为20
                        if (!TextUtils.isEmpty(author)) {
                            if (news.title.length() > 20) {
                                news.title = author + ":" + news.title.substring(0, 20)+"...";
                            }else{
                                news.title = author + ":" + news.title;
                            }
                        } else {
                            if (news.title.length() > 20) {
                                news.title = news.title.substring(0, 20)+"...";
                            }
                        }

                    }
                    datas.add(news);
                }
                if (responseData.has("sourceList")) {
                    JSONObject o = responseData.getJSONObject("sourceList");
                    // Each key of sourceList is a source name and its value is the count; optInt
                    // gives 0 for a value that cannot be read as a number.
                    Iterator<String> keys = o.keys();
                    while (keys.hasNext()) {
                        Source source = new Source();
                        source.name = keys.next();
                        source.count = o.optInt(source.name);
                        sources.add(source);
                    }
                }
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Holds the name and count from one entry of sourceList.
     */
    public static class Source {
        public int count;
        public String name;
    }

}
