/*
 * Reads and writes the signed-in user's state as SharedPrefUtils entries under login_ keys. A
 * non-empty stored token is the only test for being logged in. updateLoginToken therefore logs the
 * user in and clearLogin logs them out. The profile getters return empty strings before any login
 * and after logout.
 */
package com.pellevia.android.utils;

import android.text.TextUtils;

import com.pellevia.android.api.Login;

public class LoginUtil {

    /**
     * An empty string, which is also the default for a missing key, counts as logged out.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * 更新登录状态
     */
    public static void updateLoginToken(Login userinfo) {
        // These four keys are written together; clearLogin removes them with the other login keys.
        SharedPrefUtils.setString("login_token", userinfo.token);
        SharedPrefUtils.setString("login_refreshtoken", userinfo.refreshToken);
        SharedPrefUtils.setLong("login_expiredTime", userinfo.expiredTime);
        SharedPrefUtils.setLong("login_refreshTokenExpiredTime", userinfo.refreshTokenExpiredTime);
    }

    public static String getToken() {
        return SharedPrefUtils.getString("login_token", "");
    }

    public static String getRefreshToken() {
        return SharedPrefUtils.getString("login_refreshtoken", "");
    }

    /**
     * Nickname and avatar are stored apart from the tokens, and isLogin does not look at them.
     */
    public static void updateLoginInfo(String nickName, String avator) {
        SharedPrefUtils.setString("login_nickname", nickName);
        SharedPrefUtils.setString("login_avator", avator);
    }

    public static String getNickName() {
        return SharedPrefUtils.getString("login_nickname", "");
    }

    public static String getAvator() {
        return SharedPrefUtils.getString("login_avator", "");
    }

    /**
     * Drops every login key (token, profile and the password login's uid/username/votetoken), so
     * every screen sees the logout.
     */
    public static void clearLogin() {
        SharedPrefUtils.removeKey("login_uid");
        SharedPrefUtils.removeKey("login_username");
        SharedPrefUtils.removeKey("login_votetoken");
        // login_isvip is removed too, even though nothing in this class writes it.
        SharedPrefUtils.removeKey("login_isvip");
        SharedPrefUtils.removeKey("login_token");
        SharedPrefUtils.removeKey("login_refreshtoken");
        SharedPrefUtils.removeKey("login_expiredTime");
        SharedPrefUtils.removeKey("login_refreshTokenExpiredTime");
        SharedPrefUtils.removeKey("login_nickname");
        SharedPrefUtils.removeKey("login_avator");
    }
}
