// Stand-in for com.umeng.socialize.media.UMImage (Umeng share SDK, not served by any registry):
// keeps the image URL, which the stand-in share sends as the stream.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
