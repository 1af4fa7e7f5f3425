// Stand-in for com.tencent.tauth.UiError (Tencent QQ SDK, not served by any registry).
package com.tencent.tauth;

public class UiError {

    public int errorCode;
}
