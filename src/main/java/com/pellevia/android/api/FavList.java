/*
 * Parses the favourites list: each element of info.content is converted by News.parserObject and
 * appended to favlist.
 */
package com.pellevia.android.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavList extends BaseBean {
    public ArrayList<News> favlist = new ArrayList<>();

    @Override
    public boolean parser(String data) {
        boolean isParser = false;
        try {
            JSONObject object = new JSONObject(data);
            error = object.optInt("error");

            JSONObject infoObj = object.optJSONObject("info");
            // getJSONArray throws when content is missing or not an array, so parser returns false
            // with an empty list.
            JSONArray array = infoObj.getJSONArray("content");
            for (int i = 0; i < array.length(); i++) {
                News news = News.parserObject(array.getJSONObject(i));
                favlist.add(news);
            }
            isParser = true;
        } catch (Exception e) {
        }

        return isParser;
    }
}
