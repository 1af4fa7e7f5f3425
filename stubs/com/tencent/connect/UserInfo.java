// Stand-in for com.tencent.connect.UserInfo (Tencent QQ SDK, not served by any registry): answers
// with the nickname and avatar of the system property "stub.qq.identity" ("openid,nickname,figureurl"),
// or cancels when it is not set or the token has no openid.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        String identity = System.getProperty(Tencent.IDENTITY_PROPERTY);
        if (identity == null || identity.trim().isEmpty() || token == null || token.openId == null) {
            listener.onCancel();
            return;
        }
        String[] parts = identity.split(",", 3);
        JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("nickname", parts.length > 1 ? parts[1].trim() : "");
            json.put("figureurl_2", parts.length > 2 ? parts[2].trim() : "");
            json.put("gender", "");
            json.put("city", "");
            json.put("province", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(json);
    }
}
