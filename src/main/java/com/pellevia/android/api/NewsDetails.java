/*
 * Parses the detail payload of one article from the info object of a reply, including the image
 * list and the channel info. parser returns true when everything is read, and false if anything
 * throws, such as a missing info object.
 */
package com.pellevia.android.api;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetails extends BaseBean {
    public String newsid, author, title, publishtime, html, sharedurl, summary, laiyuan,subtitle, videoUrl;
    public String images[];
    public int favorited, isvideo;

    public News.ChannelInfo channelInfo;

    public boolean parser(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            this.error = jo.optInt("error");
            JSONObject o = jo.optJSONObject("info");
            this.newsid = o.optString("newsid");
            this.author = o.optString("author");
            this.title = o.optString("title");
            this.subtitle = o.optString("subtitle");
            this.publishtime = o.optString("publishtime");
            this.html = o.optString("html");
            this.favorited = o.optInt("favorited");
            // The JSON key is shareurl; it is stored in the field sharedurl.
            this.sharedurl = o.optString("shareurl");
            this.summary = o.optString("summary");
            this.laiyuan = o.optString("laiyuan");
            this.isvideo = o.optInt("isvideo");
            this.videoUrl = o.optString("video");
            // On success images is never null, because an absent key gives an empty array. For
            // example, images ["a","b"] gives a two-element array in the same order.
            if (o.has("images")) {
                JSONArray array = o.optJSONArray("images");
                this.images = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    this.images[i] = array.getString(i);
                }
            } else {
                this.images = new String[0];
            }
            // ChannelInfo.parserObject copes with a missing channelinfo by returning empty
            // strings, so this step does not fail the parse.
            this.channelInfo = News.ChannelInfo.parserObject(o.optJSONObject("channelinfo"));
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
