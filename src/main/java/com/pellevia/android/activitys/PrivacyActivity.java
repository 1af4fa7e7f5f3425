/*
 * Shows the privacy agreement page in a WebView and reports the user's choice to the calling
 * activity as a result code before closing. Agree sets 10. The exit button and the title bar's
 * back view both set 12, so a caller can tell acceptance from refusal only by that code.
 */
package com.pellevia.android.activitys;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;

public class PrivacyActivity extends BaseTitleActivity implements View.OnClickListener{
    private WebView mWebView;
    private TextView bExit;
    private TextView bAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("隐私协议");
        // mWebView is set only in initContentView, so that method must have run before this line.
        initWebview(mWebView);
        mWebView.loadUrl("https://privacy.example/private.html");
    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_privacy, null);
        mWebView = (WebView) view.findViewById(R.id.webview);
        bExit = (TextView) view.findViewById(R.id.iv_exit);
        bAgree = (TextView) view.findViewById(R.id.iv_agress);
        bExit.setOnClickListener(this);
        bAgree.setOnClickListener(this);
        // The back view is overridden, so leaving this way counts as refusal (12), the same as the
        // exit button.
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(12);
                finish();
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any other view reaching this listener is bExit, which is treated as refusal.
        if(v.equals(bAgree)){
            setResult(10);
        }else{
            setResult(12);
        }
        // Finishing right after setResult delivers the chosen code to the caller.
        finish();
    }

    private void initWebview(WebView mWebView) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);

        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setDatabasePath(dir);
        mWebView.getSettings().setAppCacheEnabled(true);
        String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setAppCachePath(appCacheDir);
        // 1024 * 1024 * 10 bytes caps the application cache at 10 MB.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
        // This WebView allows file access, while the news detail view turns it off.
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setGeolocationDatabasePath(dir);
        // The mixed-content setting exists only from API 21, so older devices skip it. Where it is
        // set, an https page may not load http subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }
}
