/*
 * Builds a comment tree from JSON. parserObject copies the scalar fields and then recurses into
 * the replies array, so each reply is itself a Comment with its own replies.
 */
package com.pellevia.android.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment implements Serializable {
    public String cid;
    public String uid;
    public String comment;
    public int likes;
    public String dateline;
    public String username;
    /**
     * Read from the avatar key.
     */
    public String headImage;
    public int replycount;
    public ArrayList<Comment> replies = new ArrayList<>();

    public Comment() {

    }

    /**
     * Never returns null; missing keys become "" or 0 through the opt getters.
     */
    public static Comment parserObject(JSONObject object) {
        Comment comment = new Comment();
        try {
            comment.cid = object.optString("cid");
            comment.uid = object.optString("uid");
            comment.comment = object.optString("comment");
            comment.likes = object.optInt("likes");
            comment.dateline = object.optString("dateline");
            comment.username = object.optString("username");
            comment.replycount = object.optInt("replycount");
            comment.headImage = object.optString("avatar");
            // When replies is absent, array is null and the resulting exception is swallowed, so
            // the comment is returned with its earlier fields set and an empty replies list.
            JSONArray array = object.optJSONArray("replies");
            for(int i = 0; i < array.length(); i++) {
                Comment replyComment = Comment.parserObject(array.getJSONObject(i));
                comment.replies.add(replyComment);
            }
        } catch (Exception e) {

        }

        return comment;
    }
}
