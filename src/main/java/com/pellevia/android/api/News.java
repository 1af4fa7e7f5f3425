/*
 * Parses one news-list entry from a JSON object into public fields, with nested channel and vote
 * data built by the inner classes' static parsers. Plain fields are read first and pics is sized
 * from style. When the type is "realvote", style, title and pics are then replaced by vote data.
 * Any exception is printed, and the partly filled object is still returned, so the result is never
 * null.
 */
package com.pellevia.android.api;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class News implements Serializable {
    /**
     * comment starts at 1, but parserObject replaces it with optInt("comments"), which gives 0
     * when the key is absent.
     */
    public int fid, displayorder, style, isvideo, comment = 1;
    public String url, title, type, tid, newsid, formattime, from, videoduration, channelid;
    public String pics[];

    public static News parserObject(JSONObject jo) {
        News e = new News();
        try {
            e.url = jo.optString("url");
            e.type = jo.optString("type");
            e.tid = jo.optString("tid");
            // optString returns an empty string for a missing key, so an entry without tid falls
            // back to topicid.
            if (TextUtils.isEmpty(e.tid)){
                e.tid=jo.optString("topicid");
            }
            e.title = jo.optString("title");
            e.newsid = jo.optString("newsid");
            e.channelid = jo.optString("channelid");

            e.style = jo.optInt("style");
            // The pics length equals style. Style 0 gives an empty array and no loop passes. Style
            // 3 fills pic[0..2]. Style 4 allocates four slots but fills only the first.
            e.pics = new String[e.style];
            e.fid = jo.optInt("fid");
            e.displayorder = jo.optInt("displayorder");
            // style 4 carries a single picture
            int count=e.style == 4 ? 1 : e.style;
            for (int i = 0; i < count; i++) {
                // With no "pic" array, optJSONArray returns null and this call throws. The catch
                // ends parsing here, so comment, channelInfo and the later fields keep their
                // defaults.
                e.pics[i] = jo.optJSONArray("pic").getString(i);
            }
            e.comment = jo.optInt("comments");
            e.formattime = jo.optString("formattime");
            e.isvideo = jo.optInt("isvideo");
            e.videoduration = jo.optString("videoduration");
            e.channelInfo = ChannelInfo.parserObject(jo.optJSONObject("channelinfo"));

            // This runs after every other field, so the vote's name and background image replace
            // title and pics. VoteInfo reads from this same entry object, not a nested one.
            if ("realvote".equals(e.type)) {
                e.style = 1;
                e.voteInfo = VoteInfo.paserObject(jo);
                e.title = e.voteInfo.votename;
                e.pics = new String[1];
                e.pics[0] = e.voteInfo.bgimage;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return e;
    }

    public VoteInfo voteInfo;
    public ChannelInfo channelInfo;

    public static class ChannelInfo implements Serializable {
        public String cid = "", cname = "", pid = "", pname = "";

        /**
         * With a null argument the first optString throws, and a ChannelInfo with all four fields
         * still empty is returned.
         */
        public static ChannelInfo parserObject(JSONObject jo) {
            ChannelInfo e = new ChannelInfo();
            try {
                e.cid = jo.optString("cid");
                e.cname = jo.optString("cname");
                e.pid = jo.optString("pid");
                e.pname = jo.optString("pname");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return e;
        }
    }

    public static class VoteInfo implements Serializable {
        public String voteid, votename, description, bgimage, itemimage,
                validperiod, top1image, top2image, memo;
        public int userlimit, useritems, isvalid;

        public static VoteInfo paserObject(JSONObject jo) {
            VoteInfo e = new VoteInfo();

            try {
                e.voteid = jo.optString("voteid");
                e.votename = jo.optString("votename");
                e.description = jo.optString("description");
                e.bgimage = jo.optString("bgimage");
                e.validperiod = jo.optString("validperiod");
                e.userlimit = jo.optInt("userlimit");
                e.useritems = jo.optInt("useritems");
                e.isvalid = jo.optInt("isvalid");
                e.memo = jo.optString("memo");
                e.top1image = jo.optString("top1image");
                e.top2image = jo.optString("top2image");
                e.itemimage = jo.optString("itemimage");
            } catch (Exception e1) {
            }
            return e;
        }
    }
}
