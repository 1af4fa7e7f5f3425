/*
 * Holds a WeChat user's profile, built by parser from a JSON response string; the class implements
 * Serializable.
 */
package com.pellevia.android.third;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WXUserInfo implements Serializable {

    public String openId;

    public String nickname;

    public int sex;

    public String province;

    public String city;

    public String country;

    public String headimgurl;

    public String unionid;

    /**
     * Missing keys give empty strings, and sex defaults to 0 through optInt. If content is not
     * valid JSON, the JSONObject constructor throws and the trace is printed. The method then
     * returns an object with every field at its default (null strings, sex 0) rather than
     * returning null.
     */
    public static WXUserInfo parser(String content) {
        WXUserInfo userInfo = new WXUserInfo();
        try {
            JSONObject jsonObject = new JSONObject(content);
            userInfo.openId = jsonObject.optString("openid");
            userInfo.nickname = jsonObject.optString("nickname");
            userInfo.sex = jsonObject.optInt("sex");
            userInfo.province = jsonObject.optString("province");
            userInfo.city = jsonObject.optString("city");
            userInfo.country = jsonObject.optString("country");
            userInfo.headimgurl = jsonObject.optString("headimgurl");
            userInfo.unionid = jsonObject.optString("unionid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }
}
