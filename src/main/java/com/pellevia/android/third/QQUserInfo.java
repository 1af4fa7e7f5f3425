/*
 * Holds a QQ user's profile, built by the static parser from a user-info JSON object.
 */
package com.pellevia.android.third;

import org.json.JSONObject;

public class QQUserInfo {

    public String openid;

    public String city;

    public String nickname;

    public String headimgurl;

    public String sex;

    public String province;

    /**
     * openid comes from the caller because it is not read from the JSON. Missing keys become empty
     * strings through optString. headimgurl is read from figureurl_2 and sex from gender.
     */
    public static QQUserInfo parser(JSONObject jsonObject, String openid) {
        QQUserInfo userInfo = new QQUserInfo();
        userInfo.openid = openid;
        userInfo.city = jsonObject.optString("city");
        userInfo.nickname = jsonObject.optString("nickname");
        userInfo.headimgurl = jsonObject.optString("figureurl_2");
        userInfo.sex = jsonObject.optString("gender");
        userInfo.province = jsonObject.optString("province");

        return userInfo;
    }
}
