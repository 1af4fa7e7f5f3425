/*
 * Reads an update check reply, a result code and a url, from the top level of the JSON. parser
 * returns true even when the text is not valid JSON.
 */
package com.pellevia.android.api;

import org.json.JSONObject;

public class UpdateInfo extends BaseBean {

    public int result;
    public String url;

    public boolean parser(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            result = jo.optInt("result");
            url = jo.optString("url");
        } catch (Exception e) {

        }
        return true;
    }
}
