/*
 * Reads a user's VIP status from the info object of a reply. vipstatus uses getInt, so a missing
 * or non-numeric value throws and leaves vipinfo unread; parser returns true either way.
 */
package com.pellevia.android.api;

import org.json.JSONObject;

public class VipInfo extends BaseBean {
    public int error;
    public int uid;
    public int vipstatus;
    public String vipinfo;

    public boolean parser(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            this.error = jo.optInt("error");
            JSONObject o = jo.optJSONObject("info");
            this.uid = o.optInt("uid");
            this.vipstatus = o.getInt("vipstatus");
            this.vipinfo = o.optString("vipinfo");
        } catch (Exception e) {

        }
        return true;
    }
}
