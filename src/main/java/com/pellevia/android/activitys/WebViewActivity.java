/*
 * Displays either a remote page or an HTML string in a WebView, titled from the "title" extra. For
 * type 1 it also shows a tappable vote area that votes for the item named by the "voteid" and
 * "itemid" extras. initContentView finds the views, then onCreate configures the WebView through
 * initWebview and chooses what to load. Link taps stay in the same WebView, certificate errors
 * cancel the load, and downloads are handed to another app. Voting follows the vote list's login
 * pattern: isLogin comes from the saved username or from a result code of 1, and otherwise a
 * dialog offers LoginActivity.
 */
package com.pellevia.android.activitys;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.CommonResult;
import com.pellevia.android.utils.SharedPrefUtils;
import com.pellevia.android.utils.UIUtils;
import com.pellevia.android.widget.CommonDialog;

/**
 * 资讯WebView 页面
 */
public class WebViewActivity extends BaseTitleActivity implements View.OnClickListener {
    private WebView mWebView;
    private RelativeLayout voteContainer;
    private String url;
    /**
     * HTML content from the "source" extra, shown only when no url is given.
     */
    private String soruce;
    /**
     * 1 marks a page that belongs to a vote entry, which makes voteContainer visible.
     */
    private int type;
    private String voteid;
    private String itemid;
    private boolean isLogin = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mWebView and voteContainer are assigned only in initContentView, so this call needs that
        // method to have run before this point.
        initWebview(mWebView);
        url = getIntent().getStringExtra("url");
        soruce = getIntent().getStringExtra("source");
        type = getIntent().getIntExtra("type", 0);
        voteid = getIntent().getStringExtra("voteid");
        itemid = getIntent().getStringExtra("itemid");
        String title = getIntent().getStringExtra("title");
        // The title extra must be non-null because it is compared with equals; the first two
        // comparisons have empty branches and change nothing.
        if (title.equals("版权信息")){
        }else if (title.equals("关于我们")){
        }
        if (title.equals("官方网站")){
            // The cast needs the WebView's parent in activity_webview to be a LinearLayout; for
            // this one title, all four margins are cleared.
            LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mWebView.getLayoutParams(); //取WebView当前的布局参数
            linearParams.setMargins(0,0,0,0);
            mWebView.setLayoutParams(linearParams);
        }
        setScreenTitle(title);
        if (type == 1){ //原生投票内容
            voteContainer.setVisibility(View.VISIBLE);
            // Login is checked only for vote pages, since only those pages show the vote area.
            if (!TextUtils.isEmpty(SharedPrefUtils.getString("login_username", ""))){
                isLogin = true;
            }
        }
        if (TextUtils.isEmpty(url)) {
            // Text zoom is a percentage, so 300 shows the inline HTML at three times the default
            // of 100.
            mWebView.getSettings().setTextZoom(300);
            mWebView.loadDataWithBaseURL(null, soruce, "text/html", "utf-8", null);
        }else {
            mWebView.loadUrl(url);
        }

    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_webview, null);
        mWebView = (WebView)view.findViewById(R.id.webview);
        voteContainer = (RelativeLayout) view.findViewById(R.id.vote_area);
        voteContainer.setOnClickListener(this);
        return view;
    }

    /**
     * Applies the WebSettings options and installs the page, chrome and download callbacks; the
     * database and geolocation data share one private app directory.
     */
    private void initWebview(WebView webView) {
        // 设置webview支持JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置webview支持双击与捏合缩放
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 支持数据存储
        webView.getSettings().setDomStorageEnabled(true);
        // 设置缓存可用
        webView.getSettings().setDatabaseEnabled(true);
        // 设置缓存数据库的路径
        String dbPath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE)
                .getPath();
        webView.getSettings().setDatabasePath(dbPath);
        // 启用应用缓存
        webView.getSettings().setAppCacheEnabled(true);
        // 设置缓存路径
        String cpath = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
                .getPath();
        webView.getSettings().setAppCachePath(cpath);
        // 设置应用缓存最大值
        webView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024);
        // 设置文件存储权限
        webView.getSettings().setAllowFileAccess(true);
        // 启用地理定位
        webView.getSettings().setGeolocationEnabled(true);
        // 设置地理定位数据库路径
        webView.getSettings().setGeolocationDatabasePath(dbPath);

        // setMixedContentMode exists only from API 21, hence the version check; on those versions
        // http content inside https pages is blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 启用Flash
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 优先加载Ui
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 自动开窗
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new PlayerWebClient());
        webView.setWebChromeClient(new PlayerWebChromeClient());
        webView.setDownloadListener(new MyWebViewDownLoadListener());
    }

	 /**
	  * Only passes the received title to the base class, so the screen title set in onCreate stays
	  * as it is.
	  */
	 class PlayerWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    class PlayerWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Loads every navigated link in this same WebView and returns true to report that the app
         * handled it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        /**
         * Cancelling stops the load of any page whose certificate check fails, with no prompt to
         * the user.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();

        }

    }

    /**
     * Hands a download URL to whichever app handles ACTION_VIEW for it, instead of downloading
     * inside the WebView.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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
     * Only voteContainer registers this activity as its click listener, so this runs when the vote
     * area is tapped.
     */
    @Override
    public void onClick(View v) {
        if (isLogin){
            Api.vote(voteid, itemid, CommonResult.class, mApiHandler, "onApiVoteResult");
        }else{
            showLoginDialog("参加投票活动，需要登录中国环境，您现在是否登录?");
        }
    }
    /**
     * Only the server's message is shown; unlike the vote list, no count is kept here.
     */
    public void onApiVoteResult(Message msg){
        if(msg.arg1 == Api.API_OK){
            CommonResult result = (CommonResult)msg.obj;
			UIUtils.showToast(this, result.info);
        }
    }
    /**
     * requestCode is not checked, so result code 1 from any started activity marks the user as
     * logged in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==1){
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
            isLogin = true;
        }
    }
    /**
     * Cancel finishes this screen; Login starts LoginActivity with request code 123.
     */
    private void showLoginDialog(String title){
        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle(title).setCancleBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                finish();
            }
        }).setOkBtn("登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                startActivityForResult(intent, 123);
            }
        });
        commonDialog.show();
    }
}
