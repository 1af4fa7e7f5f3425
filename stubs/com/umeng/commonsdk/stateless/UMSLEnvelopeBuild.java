// Stand-in for com.umeng.commonsdk.stateless.UMSLEnvelopeBuild (Umeng common SDK, not served by any
// registry): only its application context field, set by UMShareAPI.get.
package com.umeng.commonsdk.stateless;

import android.content.Context;

public class UMSLEnvelopeBuild {

    public static Context mContext;
}
