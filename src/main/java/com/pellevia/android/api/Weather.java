/*
 * Reads a weather summary nested two levels deep, under info and then content, into string fields;
 * the city name comes from the key chengshi. parser returns false if either object is missing or
 * the text is not JSON.
 */
package com.pellevia.android.api;

import org.json.JSONObject;

public class Weather extends BaseBean {
    public String cityname,wenzi,zhibiao,dateline,zhishu;

    public boolean parser(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            this.error = jo.optInt("error");
            JSONObject o = jo.optJSONObject("info");
            JSONObject o1 = o.optJSONObject("content");
            this.cityname = o1.optString("chengshi");
            this.zhibiao = o1.optString("zhibiao");
            this.zhishu = o1.optString("zhishu");
            this.wenzi = o1.optString("wenzi");
            this.dateline = o1.optString("dateline");
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
