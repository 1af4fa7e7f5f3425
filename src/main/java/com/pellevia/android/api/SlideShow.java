/*
 * Builds one slideshow entry from a JSON object. newsid is read last with getString, so a missing
 * newsid throws into the silent catch and stays null while type, title and pic are already set.
 */
package com.pellevia.android.api;

import java.io.Serializable;

import org.json.JSONObject;

public class SlideShow implements Serializable {
    public String newsid, title, pic, type;

    public static SlideShow parserObject(JSONObject jo) {
        SlideShow e = new SlideShow();
        try {
            e.type = jo.optString("type");
            e.title = jo.optString("title");
            e.pic = jo.optString("pic");
            e.newsid = jo.getString("newsid");
        } catch (Exception e1) {
        }
        return e;
    }
}
