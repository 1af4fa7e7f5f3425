// Stand-in for com.umeng.socialize.UMShareAPI (Umeng share SDK, not served by any registry).
// WeChat sign-in is not rebuilt: getPlatformInfo answers with the identity in the system property
// "stub.wechat.identity" ("openid,name,avatarUrl"), or cancels when it is not set.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final String IDENTITY_PROPERTY = "stub.wechat.identity";

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        UMSLEnvelopeBuild.mContext = context.getApplicationContext();
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /** Nothing to hand on: the stand-in share and sign-in answer at once. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        String identity = System.getProperty(IDENTITY_PROPERTY);
        if (identity == null || identity.trim().isEmpty()) {
            listener.onCancel(platform, 0);
            return;
        }
        String[] parts = identity.split(",", 3);
        Map<String, String> data = new HashMap<>();
        data.put("openid", parts[0].trim());
        data.put("name", parts.length > 1 ? parts[1].trim() : "");
        data.put("profile_image_url", parts.length > 2 ? parts[2].trim() : "");
        listener.onComplete(platform, 0, data);
    }
}
