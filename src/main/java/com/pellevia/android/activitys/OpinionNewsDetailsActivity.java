/*
 * Shows one public-opinion item. onCreate sets up the WebView and requests the item by the
 * documentId extra. onApiUpdateYuqing then fills the header text and renders the item's HTML body
 * once the reply arrives. The fetched YuQing is kept in a field that onClick reads to open the
 * item's source link in WebViewActivity; tapping the info area opens a fixed instruction page
 * there instead. Inner WebView clients keep http and https navigation inside the view, ignore
 * every other scheme, and hand downloads to whatever app can view the URL.
 */
package com.pellevia.android.activitys;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.YuQing;
import com.pellevia.android.utils.SharedPrefUtils;

public class OpinionNewsDetailsActivity extends BaseTitleActivity implements View.OnClickListener{
    private WebView mWebView;
    private TextView titleView;
    private TextView authorView;
    private TextView publishView;
    private TextView channelView;
    private LinearLayout info;
    private TextView sourceView;
    /**
     * Null until a successful detail response arrives; onClick checks it to know whether a source
     * link exists yet.
     */
    private YuQing yuQing;
    private String documentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mWebView must already be inflated by initContentView at this point, because initWebview
        // dereferences it at once.
        initWebview(mWebView);
        setScreenTitle("舆情详情");
        documentId = getIntent().getStringExtra("documentId");
        // The last argument spells the callback's name, onApiUpdateYuqing, so renaming that method
        // means changing this string as well.
        Api.getYunQingDetails(documentId, YuQing.class, mApiHandler, "onApiUpdateYuqing");
    }

    public void onApiUpdateYuqing(Message msg){
        // A non-OK result leaves the header and the WebView empty and yuQing null.
        if(msg.arg1 == Api.API_OK){
            yuQing = (YuQing) msg.obj;
            titleView.setText(yuQing.irUrltitle);
            // Author and site name are shown on one line, separated by a slash.
            authorView.setText(yuQing.author+"/"+yuQing.irSitename);
            publishView.setText(yuQing.irUrltime);
            // No base URL is given, so the HTML from irContent is rendered as is, and relative
            // links in it have no page to resolve against.
            mWebView.loadDataWithBaseURL(null, yuQing.irContent, "text/html", "utf-8", null);
        }
    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_opinion_news_details, null);
        mWebView = (WebView) view.findViewById(R.id.webview);
        titleView = (TextView) view.findViewById(R.id.details_header_title_view);
        authorView = (TextView) view.findViewById(R.id.details_header_title_view_author);
        publishView = (TextView) view.findViewById(R.id.details_header_title_view_publish);
        channelView = (TextView) view.findViewById(R.id.details_header_title_view_channel);
        // INVISIBLE rather than GONE, so the channel line still takes up its place in the header
        // layout.
        channelView.setVisibility(View.INVISIBLE);
        info = (LinearLayout) view.findViewById(R.id.info);
        info.setOnClickListener(this);
        sourceView = (TextView) view.findViewById(R.id.yuanwenlianjie);
        sourceView.setOnClickListener(this);

        // The stored level 0 to 3 sets the title size to 16 + 4 × level dip; the default level 1
        // gives 20 dip. Any other value keeps the size set in the layout.
        int textSizeInt = SharedPrefUtils.getInt("textsize", 1);
        if(textSizeInt == 0){
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }else if(textSizeInt == 1){
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        }else if(textSizeInt == 2){
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        }else if(textSizeInt == 3){
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        }
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        publishView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        return view;
    }

    /**
     * The parameter shadows the field, and the caller passes the field itself, so both refer to
     * the same view.
     */
    private void initWebview(WebView mWebView) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Text is drawn at 300 percent of its normal size, on top of the overview-mode fit to the
        // screen width.
        mWebView.getSettings().setTextZoom(300);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);

        // One private app directory serves as both the web database path and the geolocation
        // database path below.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setDatabasePath(dir);
        mWebView.getSettings().setAppCacheEnabled(true);
        String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setAppCachePath(appCacheDir);
        // 1024 * 1024 * 10 bytes, a 10 MB cap on the application cache.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
        // These three settings turn off file access for content in this view, including file-URL
        // pages reaching other files or other origins.
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setGeolocationDatabasePath(dir);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebViewClient(new PlayerWebClient());
        mWebView.setWebChromeClient(new PlayerWebChromeClient());
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
    }

    @Override
    public void onClick(View v) {
        // Only sourceView and the info layout register this listener, so the else branch handles
        // the info area.
        if(v.equals(sourceView)){
            // The source link is known only once the detail has arrived.
            if (yuQing == null) return;
            Intent intent = new Intent(OpinionNewsDetailsActivity.this, WebViewActivity.class);
            // The item's own URL is passed to WebViewActivity with an empty title.
            intent.putExtra("url", yuQing.irUrlname);
            intent.putExtra("title", "");
            startActivity(intent);
        }else{
            Intent intent = new Intent(OpinionNewsDetailsActivity.this, WebViewActivity.class);
            intent.putExtra("url", "https://docs.example/hjb/page/yqinstruction.html");
            intent.putExtra("title", "说明文档");
            startActivity(intent);
        }
    }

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

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Uri.parse supplies the scheme; a null URL gives a null scheme, which matches neither
            // comparison.
            String scheme = url == null ? null : Uri.parse(url).getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                // Web links load inside this same WebView.
                view.loadUrl(url);
            }
            // Returning true for every URL means the system never handles a navigation itself. An
            // http or https link was loaded above, and a link such as tel: is simply ignored.
            return true;
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Instead of saving the file, the URL is offered to any app that can view it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // If no installed app can handle the URL, the exception is caught and the download
                // does nothing.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can open it.
            }
        }
    }
}
