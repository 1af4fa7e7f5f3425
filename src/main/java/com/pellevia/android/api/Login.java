/*
 * Token pair with expiry times for the session and for its refresh.
 */
package com.pellevia.android.api;

public class Login {

    public String token;
    public String refreshToken;
    //过期时间
    public long expiredTime;
    //刷新过期时间
    public long refreshTokenExpiredTime;

}
