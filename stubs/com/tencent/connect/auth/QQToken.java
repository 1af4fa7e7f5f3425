// Stand-in for com.tencent.connect.auth.QQToken (Tencent QQ SDK, not served by any registry).
package com.tencent.connect.auth;

public class QQToken {

    public String openId;
}
