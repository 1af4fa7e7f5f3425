/*
 * Turns the info array of a monthly report response into OpinionNews entries. docdate goes into
 * clusterName, newsid into clusterId, and each entry is marked with style 1. parser returns true
 * even if the array is missing.
 */
package com.pellevia.android.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MothReport extends BaseBean{
    public ArrayList<OpinionNews> datas = new ArrayList<>();

    @Override
    public boolean parser(String data) {
        try {
            JSONObject object = new JSONObject(data);
            JSONArray array = object.getJSONArray("info");
            for (int i = 0; i < array.length(); i++) {
                OpinionNews opinionNews = new OpinionNews();
                opinionNews.clusterName = array.getJSONObject(i).optString("docdate");
                opinionNews.clusterId = array.getJSONObject(i).optInt("newsid");
                opinionNews.style = 1;
                datas.add(opinionNews);
            }
        } catch (Exception e) {
        }

        return true;
    }
}
