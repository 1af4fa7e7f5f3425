/*
 * Shows a voting web page to a logged-in user, adding the stored user id and vote token to the
 * page URL before loading it. Login state comes from a non-empty stored username; without one, a
 * dialog offers to log in and closes the screen on cancel. A return from LoginActivity with result
 * code 1 builds the URL and loads it. Links open inside the same WebView, and downloads are handed
 * to another app.
 */
package com.pellevia.android.activitys;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.utils.SharedPrefUtils;
import com.pellevia.android.widget.CommonDialog;

public class VoteActivity extends BaseTitleActivity {

    private WebView mWebView;
    /**
     * Raw URL from the url extra until handleUrl has added the login parameters.
     */
    private String url;
    private boolean isLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mWebView must already be assigned by initContentView at this point, or initWebview and
        // the layout-parameter cast below fail.
        initWebview(mWebView);
        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // The cast requires the WebView's parent in activity_webview to be a LinearLayout; zeroing
        // the margins lets the page fill that area.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mWebView.getLayoutParams();
        llp.setMargins(0, 0, 0, 0);
        mWebView.setLayoutParams(llp);

        setScreenTitle(title);
        String username = SharedPrefUtils.getString("login_username", "");
        if (!TextUtils.isEmpty(username)) {
            isLogin = true;
        }

        if (isLogin) {
            url = handleUrl(url);
            mWebView.loadUrl(url);
        } else {
            showLoginDialog("参加投票活动，需要登录中国环境，您现在是否登录?");
        }
    }

    /**
     * Picks the separator by whether a query already exists: page becomes page?id=7&token=t, and
     * page?a=1 becomes page?a=1&id=7&token=t. Missing preferences add empty values.
     */
    private String handleUrl(String baseUrl) {
        String params = "id=" + SharedPrefUtils.getString("login_uid", "") + "&token=" + SharedPrefUtils.getString("login_votetoken", "");
        if (baseUrl.indexOf("?") == -1) {
            baseUrl += "?" + params;
        } else {
            baseUrl += "&" + params;
        }
        return baseUrl;
    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).
                inflate(R.layout.activity_webview, null);
        mWebView = (WebView) view.findViewById(R.id.webview);
        return view;
    }

    class PlayerWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);

        }
    }

    class PlayerWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);

        }
    }


    /**
     * JavaScript, DOM storage and databases are enabled. The database folder in app-private
     * storage also holds geolocation data, and the app cache is capped at 1024 * 1024 * 10 =
     * 10,485,760 bytes.
     */
    private void initWebview(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String databasePath = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setAppCacheEnabled(true);
        String cacheDirPath = this.getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
        // 设置Application caches的缓存目录
        webView.getSettings().setAppCachePath(cacheDirPath);
        // 设置Application caches缓存大小
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setGeolocationDatabasePath(databasePath);
        webView.getSettings().
                setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().
                setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().
                setJavaScriptCanOpenWindowsAutomatically(true);


        webView.setWebViewClient(new PlayerWebClient());
        webView.setWebChromeClient(new PlayerWebChromeClient());
        webView.setDownloadListener(new MyWebViewDownLoadListener());

    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            // The download URL is offered to any app that can view it; if none is installed, the
            // download is skipped without a message.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can open it.
            }
        }
    }

    /**
     * Cancelling here finishes the activity, since the page is never loaded without a login.
     */
    private void showLoginDialog(String msg) {
        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle(msg).setCancleBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
                finish();
            }
        }).setOkBtn("登录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
                startActivityForResult(new Intent(VoteActivity.this, LoginActivity.class), 123);
            }
        });
        commonDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked; the one request started here is the login with code 123. The
        // URL gets its parameters here because onCreate skipped handleUrl when not logged in.
        if(resultCode == 1) {
            Toast.makeText(VoteActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            isLogin = true;
            url = handleUrl(url);
            mWebView.loadUrl(url);
        }
    }
}
