// Stand-in for com.umeng.socialize.ShareAction (Umeng share SDK, not served by any registry):
// hands the page's title, description and link (as text) and its thumbnail URL (as the stream)
// to Android's ACTION_SEND chooser, whatever the platform, then reports to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        StringBuilder text = new StringBuilder();
        if (web != null) {
            for (String part : new String[]{web.title, web.description, web.url}) {
                if (part != null && part.length() > 0) {
                    if (text.length() > 0) text.append('\n');
                    text.append(part);
                }
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (web != null && web.title != null) send.putExtra(Intent.EXTRA_SUBJECT, web.title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (web != null && web.thumb != null) send.putExtra(Intent.EXTRA_STREAM, Uri.parse(web.thumb.url));
        if (listener != null) listener.onStart(platform);
        try {
            activity.startActivity(Intent.createChooser(send, "分享"));
        } catch (ActivityNotFoundException e) {
            if (listener != null) listener.onError(platform, e);
            return;
        }
        // onResult fires as soon as the chooser opens, whether or not anything is sent, and
        // onCancel is never called. In the Umeng SDK, the listener hears back only after the
        // chosen platform reports the outcome.
        if (listener != null) listener.onResult(platform);
    }
}
