/*
 * Builds one comment record from a JSON object whose keys differ by source. A default key is read
 * first, and an alternate key overrides it when present. The same record covers vote comments,
 * where voteid, votename and bgimage take the place of newsid, title and pic. Exceptions are
 * swallowed and the partly filled object is returned.
 */
package com.pellevia.android.api;

import org.json.JSONObject;

public class NewsComment {
    public String cid, newsid, comment, username, dateline, title, pic;
    public int likes,isShown = 1;
    public String uid;
    /**
     * parserObject never sets headImage, so the default is kept unless a caller replaces it.
     */
    public String desc,headImage = "http://tva4.sinaimg.cn/crop.0.0.180.180.50/87f72c4ejw1e8qgp5bmzyj2050050aa8.jpg";

    public static NewsComment parserObject(JSONObject jo) {
        NewsComment e = new NewsComment();
        try {
            e.cid = jo.optString("cid");
            e.newsid = jo.optString("newsid");
            if (jo.has("voteid")){
                e.newsid = jo.optString("voteid");
            }
            e.comment = jo.optString("comment");
            if (jo.has("comments")){
                e.comment = jo.optString("comments");
            }
            e.likes = jo.optInt("likes");
            e.dateline = jo.optString("dateline");
            // publish wins over pubtime, and either one wins over dateline.
            if (jo.has("publish")){
                e.dateline = jo.optString("publish");
            }else if (jo.has("pubtime")){
                e.dateline = jo.optString("pubtime");
            }
            e.title = jo.optString("title");
            if (jo.has("votename")){
                e.title = jo.optString("votename");
            }
            e.pic = jo.optString("pic");
            if (jo.has("bgimage")){
                e.pic = jo.optString("bgimage");
            }else if (jo.optJSONArray("pic") != null){
                // pic may be a plain string, kept above, or a list whose first entry is used.
                e.pic = jo.getJSONArray("pic").optString(0);
            }
            e.uid = jo.optString("uid");
            e.username = jo.optString("username");
            // isShown stays 1 when neither key exists. When both exist, isvalid is read last and
            // decides.
            if (jo.has("isshown")){
                e.isShown = jo.optInt("isshown");
            }
            if (jo.has("isvalid")){
                e.isShown = jo.optInt("isvalid");
            }
            e.desc = jo.optString("description");
        } catch (Exception ex) {
        }
        return e;
    }
}
