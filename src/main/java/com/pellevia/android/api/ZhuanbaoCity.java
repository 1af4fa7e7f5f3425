/*
 * Parses a city reply whose responseData varies in shape, and fills the matching part of this
 * object. A list becomes new ZhuanbaoCity entries in datas. A single object fills this instance's
 * own cityId, cityName, focusStatus, tips and remainDays. A string is kept as is in responseData.
 * state is read before the response code check, so it is set even when the code is not 200.
 */
package com.pellevia.android.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhuanbaoCity extends BaseBean  implements Serializable{
    public int cityId;
    public String cityName;
    public int focusStatus;
    public String state,tips;
    public int remainDays;
    public String responseData;

    public ArrayList<ZhuanbaoCity> datas = new ArrayList<ZhuanbaoCity>();

    public boolean parser(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            this.state = jo.optString("state");
            if (jo.optInt("responseCode") == 200) {
                // responseData may be a list of cities, a single city, or a plain message
                Object array = jo.opt("responseData");
                if (array instanceof JSONArray){
                    JSONArray responseData = jo.optJSONArray("responseData");
                    for(int i=0;i< responseData.length();i++){
                        ZhuanbaoCity city = new ZhuanbaoCity();
                        city.cityId = responseData.optJSONObject(i).optInt("cityId");
                        city.cityName = responseData.optJSONObject(i).optString("cityName");
                        city.focusStatus = responseData.optJSONObject(i).optInt("focusStatus");
                        datas.add(city);
                    }
                }else if(array instanceof JSONObject){
                    JSONObject  responseData = jo.optJSONObject("responseData");
                    this.cityId = responseData.optInt("cityId");
                    this.cityName = responseData.optString("cityName");
                    this.focusStatus = responseData.optInt("focusStatus");
                    this.tips = responseData.optString("tips");
                    this.remainDays = responseData.optInt("remainDays");
                }else if(array instanceof  String){
                    this.responseData = jo.optString("responseData");
                }
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
