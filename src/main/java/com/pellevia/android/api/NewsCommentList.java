/*
 * Parses a paged comment reply: total and each entry of the content array under info become
 * NewsComment objects appended to comments. parser returns true on success and false if any step
 * throws, such as a missing info or content. The list is never cleared, so entries added before a
 * failure, or by earlier calls, remain.
 */
package com.pellevia.android.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsCommentList extends BaseBean {
    public ArrayList<NewsComment> comments = new ArrayList<NewsComment>();

    public int total;

    public boolean parser(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            this.error = jo.optInt("error");
            JSONObject o = jo.optJSONObject("info");
            total = o.optInt("total");
            JSONArray array = o.optJSONArray("content");
            for (int i = 0; i < array.length(); i++) {
                NewsComment e = NewsComment.parserObject(array.getJSONObject(i));
                // When info carries a user object, its uid, username and avatar overwrite those of
                // every comment in the list.
                if (o.has("user")){
                    JSONObject user = o.getJSONObject("user");
                    e.uid = user.optString("uid");
                    e.username = user.optString("username");
                    e.headImage = user.optString("avatar");
                }
                comments.add(e);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
