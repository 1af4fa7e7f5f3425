// Stand-in for com.tencent.tauth.Tencent (Tencent QQ SDK, not served by any registry).
// QQ sign-in is not rebuilt: login answers with the identity in the system property
// "stub.qq.identity" ("openid,nickname,figureurl"), or cancels when it is not set.
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** Read by com.tencent.connect.UserInfo too. */
    public static final String IDENTITY_PROPERTY = "stub.qq.identity";

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Fragment fragment, String scope, IUiListener listener) {
        String identity = System.getProperty(IDENTITY_PROPERTY);
        if (identity == null || identity.trim().isEmpty()) {
            listener.onCancel();
            return;
        }
        String openId = identity.split(",", 3)[0].trim();
        JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("openid", openId);
            json.put("access_token", "stub-token-" + openId);
            json.put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(json);
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    /** The stand-in keeps no access token: nothing reads it back. */
    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public String getOpenId() {
        return token.openId;
    }

    public QQToken getQQToken() {
        return token;
    }

    /** The stand-in login answers at once, so no activity result is waited for. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    }

    public static void handleResultData(Intent data, IUiListener listener) {
    }
}
