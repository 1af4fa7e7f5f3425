/*
 * Reads the page title and page url of a vote from the info object of a reply. parser returns
 * false when the JSON is invalid or info is missing.
 */
package com.pellevia.android.api;

import org.json.JSONObject;

public class VoteInfo extends BaseBean {
    public String pagetitle, pageurl;

    public boolean parser(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            this.error = jo.optInt("error");
            JSONObject o = jo.optJSONObject("info");
            this.pagetitle = o.optString("pagetitle");
            this.pageurl = o.optString("pageurl");
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
