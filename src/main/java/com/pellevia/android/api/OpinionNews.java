/*
 * Parses a list of opinion clusters into datas. Each element is a fresh OpinionNews carrying id,
 * name, count, date and rank, while the outer object only holds the list. Items are read only when
 * responseCode is 200. Any other code still returns true with datas untouched, and an exception
 * returns false.
 */
package com.pellevia.android.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpinionNews extends BaseBean  implements Serializable{
    public String clusterName,publishDate;
    public int clusterId,clusterNum;

    public ArrayList<OpinionNews> datas = new ArrayList<OpinionNews>();

    public int style = 0;
    /**
     * rank starts at 1, but parsed items take "ranking" through optInt, which gives 0 when the key
     * is absent.
     */
    public int rank = 1;

    public boolean parser(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            if (jo.optInt("responseCode") == 200) {
                JSONArray array = jo.optJSONArray("responseData");
                // responseData is either the list itself or an object holding it under "rows"
                if(array == null){
                    array = jo.optJSONObject("responseData").optJSONArray("rows");
                }
                for(int i=0;i< array.length();i++){
                    OpinionNews opinionNews = new OpinionNews();
                    opinionNews.clusterId = array.optJSONObject(i).optInt("clusterId");
                    opinionNews.clusterName = array.optJSONObject(i).optString("clusterName");
                    opinionNews.clusterNum = array.optJSONObject(i).optInt("clusterNum");
                    // The date is read from the key publicDate, not publishDate.
                    opinionNews.publishDate = array.optJSONObject(i).optString("publicDate");
                    opinionNews.rank = array.optJSONObject(i).optInt("ranking");
                    datas.add(opinionNews);
                }
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
