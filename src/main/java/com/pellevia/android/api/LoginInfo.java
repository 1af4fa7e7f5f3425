/*
 * Parses a login response into user fields.
 */
package com.pellevia.android.api;

import org.json.JSONObject;

public class LoginInfo extends BaseBean {
    public int uid;
    public String username;
    public String token;
    public String avatar;
    public String info;
    public String votetoken;
    public int isvip;

    @Override
    public boolean parser(String data) {
        try {
            JSONObject object = new JSONObject(data);
            error = object.optInt("error");

            // error 1 means info is a plain message string; any other value reads the info object
            // for uid, name, token, avatar, message, vote token and VIP flag.
            if (error == 1) {
                info = object.optString("info");
            } else {
                JSONObject infoObj = object.optJSONObject("info");
                uid = infoObj.optInt("uid");
                username = infoObj.optString("username");
                token = infoObj.optString("token");
                avatar = infoObj.optString("avatar");
                info = infoObj.optString("info");
                votetoken = infoObj.optString("votetoken");

                isvip = infoObj.optInt("isvip");
            }
        } catch (Exception e) {
        }

        // Returns true even when parsing throws, so callers must check error.
        return true;
    }
}
