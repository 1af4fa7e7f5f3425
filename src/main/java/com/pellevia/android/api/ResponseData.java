/*
 * Reads the state and the responseData text of a reply. parser returns true in every case; a
 * missing state key throws before toast is read, leaving both unset.
 */
package com.pellevia.android.api;

import org.json.JSONObject;

public class ResponseData extends BaseBean {
    public String state;
    public String toast;

    public boolean parser(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            this.state = jo.getString("state");
            this.toast = jo.optString("responseData");
        } catch (Exception e) {

        }
        return true;
    }
}
