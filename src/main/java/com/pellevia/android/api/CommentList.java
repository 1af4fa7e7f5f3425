/*
 * Parses a page of comments: total comes from info.total, and each element of info.content goes
 * through Comment.parserObject.
 */
package com.pellevia.android.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentList extends BaseBean {
    public ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Stays 0 unless parser reaches the info object.
     */
    public int total = 0;

    @Override
    public boolean parser(String data) {
        boolean isParser = false;
        try {
            JSONObject object = new JSONObject(data);
            error = object.optInt("error");

            JSONObject infoObj = object.optJSONObject("info");
            total = infoObj.optInt("total");
            JSONArray array = infoObj.optJSONArray("content");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                Comment comment = Comment.parserObject(array.getJSONObject(i));
                comments.add(comment);
            }

            // Any exception, e.g. a missing info or content key, skips this; comments added before
            // the failure remain.
            isParser = true;
        } catch (Exception e) {
        }

        return isParser;
    }
}
