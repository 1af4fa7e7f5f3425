/*
 * Parses a topic page: the header fields come from info, and each entry of newslist becomes a News
 * through News.parserObject, appended to newses. parser returns true on success and false if
 * anything throws.
 */
package com.pellevia.android.api;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Subject extends BaseBean {
    public String tid, title, pic="http://www.cenews.com.cn/tpxw/201705/W020170504312751896091.jpg", publishtime, sharedurl;
    public int favorited = 0;
    public ArrayList<News> newses = new ArrayList<News>();

    public boolean parser(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            this.error = jo.optInt("error");
            JSONObject o = jo.optJSONObject("info");
            this.tid = o.optString("tid");
            this.title = o.optString("title");
            this.publishtime = o.optString("publishtime");
            this.favorited = o.optInt("favorited");
            this.sharedurl = o.optString("shareurl");
            // The default picture is kept unless the reply gives a non-empty pic.
            if (!TextUtils.isEmpty(o.optString("pic"))){
                this.pic = o.optString("pic");
            }
            JSONArray array = null;
            // Without a newslist key, array stays null and the loop throws, so parser returns
            // false even though the header fields were already set.
            if (o.has("newslist")) {
                array = o.getJSONArray("newslist");
            }
            for (int i = 0; i < array.length(); i++) {
                News e = News.parserObject(array.getJSONObject(i));
                newses.add(e);
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
