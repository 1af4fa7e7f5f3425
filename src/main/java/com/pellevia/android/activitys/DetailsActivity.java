/*
 * Displays one news article and its recommendations. The id comes from a deep-link query or an
 * intent extra, Api.getArticleDetails fetches the article, and onApiUpdateNews fills a list header
 * (title, source, author, date and a WebView of the article HTML) and a list of recommended
 * articles. The share, favourite and comment bar is added as a second header only once the page
 * has finished loading, and a delayed handler then sizes the WebView to its content. Favourites,
 * Umeng sharing, font sizes, long-press image saving, QR handling and landscape full screen all
 * run through listeners over these same fields.
 */
package com.pellevia.android.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.adapters.ContentAdapter;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.Article;
import com.pellevia.android.api.Response;
import com.pellevia.android.utils.DensityUtil;
import com.pellevia.android.utils.LoginUtil;
import com.pellevia.android.utils.QrUtils;
import com.pellevia.android.utils.SharedPrefUtils;
import com.pellevia.android.utils.Utils;
import com.pellevia.android.views.CustomWebView;
import com.pellevia.android.views.FontPopupWindow;
import com.pellevia.android.views.SharePopupWindow;
import com.pellevia.android.widget.CustomDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;

public class DetailsActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * 0 when the launching intent gives no usable id; also sent with favourite requests and to the
     * comment screen.
     */
    private int newsId;

    private TextView titleView;
    private TextView authorView;
    private TextView publishView;
    private TextView publishView2;
    private TextView channelView;

    private CustomWebView webView;

    /**
     * Null until onApiUpdateNews succeeds; the favourite branch of onClick and doShare both read
     * it.
     */
    private Article newsDetails;
    private ContentAdapter contentAdapter;
    /**
     * Given to contentAdapter as its data source in initContentView; onApiUpdateNews appends the
     * article's random list here.
     */
    private ArrayList<Article> recommendArticles = new ArrayList<Article>();

    private ImageView favImageView;
    private RelativeLayout mShareBtn;
    private ListView mListView;

    /**
     * The state asked for by the last favourite click; onApiFavrite copies it into
     * newsDetails.favFlag only when the server answers with code 0.
     */
    private int favriteStatus = FAV_STATUS_NORMAL;
    private final static int FAV_STATUS_NORMAL = 0;
    private final static int FAV_STATUS_FAVRITED = 1;

    /**
     * Created on the first share click and reused after that.
     */
    private SharePopupWindow sharePopupWindow = null;
    private CustomDialog mCustomDialog;

    /**
     * Rebuilt by initAdapter each time a QR dialog is shown.
     */
    private ArrayAdapter adapter;
    /**
     * URL of the most recently long-pressed image; the save row of the QR dialog reads it.
     */
    private String imageURL = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("");
        this.setMenu(R.mipmap.details_menu);
        // The menu icon opens the font popup through the last branch of onClick.
        this.getMenu().setOnClickListener(this);
        Uri uri = this.getIntent().getData();
        if (uri != null) {
            // Deep-link entry; a missing or non-numeric newsId gives 0, as the extra does below.
            String query = String.valueOf(uri.getQueryParameter("newsId"));
            newsId = query.matches("\\d+") ? Integer.parseInt(query) : 0;
        } else {
            // The extra key is lowercase "newsid", unlike the query parameter; it comes as an int
            // or a numeric String, and a missing or non-numeric extra gives 0.
            String extra = String.valueOf(this.getIntent().getSerializableExtra("newsid"));
            newsId = extra.matches("\\d+") ? Integer.parseInt(extra) : 0;
        }

        // The header has to be built first because initTextView is what assigns the webView field
        // used on the next lines.
        View headerView = initTextView();
        mListView.addHeaderView(headerView);
        initWebview(webView);
        // The left padding is 10 dp converted to pixels, while the right value 20 is passed as raw
        // pixels.
        webView.setPadding(DensityUtil.dip2px(this, 10), 0, 20, 0);
        mListView.setOnItemClickListener(onItemClickListener);
        // Inflated now but added to the list only in PlayerWebClient.onPageFinished.
        bottomView = getFunctionView();
        // The reply is delivered through mApiHandler to onApiUpdateNews.
        Api.getArticleDetails(newsId, mApiHandler, "onApiUpdateNews");
    }

    private View bottomView;

    @Override
    protected View initContentView() {
        View detailView = LayoutInflater.from(this).inflate(R.layout.activity_details, null);
        mListView = (ListView) detailView.findViewById(R.id.articleDetailsViewGroup);
        contentAdapter = new ContentAdapter(this);
        contentAdapter.setType(1);
        contentAdapter.setDataSource(recommendArticles);
        mListView.setAdapter(contentAdapter);
        return detailView;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the first two rows are the header and the function bar
            if (position < 2) return;
            // Opens another article screen, passing the id as an int under "newsid"; for example,
            // position 5 reads data item 3.
            Intent intent = new Intent(DetailsActivity.this, DetailsActivity.class);
            intent.putExtra("newsid", contentAdapter.getDataList().get(position - 2).newsId);
            startActivity(intent);

        }
    };

    /**
     * 功能栏
     */
    private View getFunctionView() {
        // Inflates the share, favourite and comment bar. All three controls go to onClick, which
        // tells them apart by view identity or by id.
        View functionView = LayoutInflater.from(this).inflate(R.layout.activity_details_function, null);
        mShareBtn = (RelativeLayout) functionView.findViewById(R.id.details_share);
        mShareBtn.setOnClickListener(this);
        favImageView = (ImageView) functionView.findViewById(R.id.details_fav_imageview);
        favImageView.setOnClickListener(this);
        functionView.findViewById(R.id.details_comment).setOnClickListener(this);
        return functionView;
    }

    /**
     * Named by the string that onCreate passes to Api.getArticleDetails along with mApiHandler.
     */
    public void onApiUpdateNews(Message msg) {
        // arg1 == API_OK marks a successful request; anything else only shows a toast.
        if (msg.arg1 == Api.API_OK) {
            Response res = (Response) msg.obj;
            newsDetails = (Article) res.data;
            // The HTML is loaded with a fixed base URL, so relative links and images in the
            // content resolve against it.
            webView.loadDataWithBaseURL("http://app.example/api/", newsDetails.content, "text/html", "utf-8", null);
            titleView.setText(newsDetails.title);
            if (!TextUtils.isEmpty(newsDetails.originName)) {
                channelView.setText(newsDetails.originName);
            } else {
                channelView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(newsDetails.author)) {
                authorView.setText(newsDetails.author);
            } else {
                authorView.setVisibility(View.GONE);
            }

            // When source and author text together exceed 17 characters, the date goes into
            // publishView2, which is made visible; for example, 10 + 8 = 18 uses publishView2,
            // while 9 + 8 = 17 keeps publishView.
            if (channelView.getText().length() + authorView.getText().length() > 17) {
                publishView2.setVisibility(View.VISIBLE);
                publishView2.setText(Utils.getDateToStringDetail(newsDetails.displayDate));
            } else {
                publishView.setText(Utils.getDateToStringDetail(newsDetails.displayDate));
            }

            contentAdapter.notifyDataSetChanged();
            // A favFlag of 0 shows the not-favourited icon; any other value shows the favourited
            // one.
            if (newsDetails.favFlag == FAV_STATUS_NORMAL) {
                favImageView.setImageDrawable(getResources().getDrawable(R.mipmap.details_fav_no));
            } else {
                favImageView.setImageDrawable(getResources().getDrawable(R.mipmap.favrited));
            }
            //添加随机新闻
            recommendArticles.addAll(newsDetails.randomList);
            contentAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, "获取新闻错误", Toast.LENGTH_SHORT).show();
        }
    }

    private View initTextView() {
        // Builds the header and binds its views; updateTitleFontSize at the end needs these fields
        // set.
        View infoView = LayoutInflater.from(this).inflate(R.layout.details_header_title, null);
        titleView = (TextView) infoView.findViewById(R.id.details_header_title_view);
        authorView = (TextView) infoView.findViewById(R.id.details_header_title_view_author);
        publishView = (TextView) infoView.findViewById(R.id.details_header_title_view_publish);
        channelView = (TextView) infoView.findViewById(R.id.details_header_title_view_from);
        publishView2 = (TextView) infoView.findViewById(R.id.details_header_title_view_publish2);
        webView = (CustomWebView) infoView.findViewById(R.id.details_webview);
        // Long presses inside the article go to mLongCallback.
        webView.setLongClickCallBack(mLongCallback);
        updateTitleFontSize();
        return infoView;
    }

    private void updateTitleFontSize() {
        // The "textsize" preference 0 to 3 (default 1) maps to title sizes 16, 20, 24 and 28 dp;
        // any other value leaves the title size as it was. Author and publish text are always 14
        // dp.
        int fontSize = SharedPrefUtils.getInt("textsize", 1);
        if (fontSize == 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } else if (fontSize == 1) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        } else if (fontSize == 2) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        } else if (fontSize == 3) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        }
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        publishView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }

    private void initWebview(WebView webview) {
        // Runs again from the font popup, so every setting here is reapplied and a new JavaScript
        // interface and new clients are attached on each call.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setSupportZoom(true);// 设置可以缩放
        webview.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setCacheMode(
                WebSettings.LOAD_DEFAULT);
        webview.getSettings().setPluginState(
                WebSettings.PluginState.ON);
        int fontSize = SharedPrefUtils.getInt("textsize", 1);

        // Devices whose model name contains MT7 get the stepped TextSize values instead of a
        // percentage text zoom.
        boolean isMt7 = (Build.MODEL.contains("MT7") || Build.MODEL.contains("mt7"));
        // For example, textsize 2 gives LARGER on those devices and a 400% text zoom elsewhere;
        // values outside 0 to 3 leave the text setting unchanged.
        if (fontSize == 0) {
            if (isMt7) {
                webview.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
            } else {
                webview.getSettings().setTextZoom(200);// 设置文字缩放大小
            }
        } else if (fontSize == 1) {
            if (isMt7) {
                webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
            } else {
                webview.getSettings().setTextZoom(300);// 设置文字缩放大小
            }
        } else if (fontSize == 2) {
            if (isMt7) {
                webview.getSettings().setTextSize(WebSettings.TextSize.LARGER);
            } else {
                webview.getSettings().setTextZoom(400);// 设置文字缩放大小
            }
        } else if (fontSize == 3) {
            if (isMt7) {
                webview.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
            } else {
                webview.getSettings().setTextZoom(500);// 设置文字缩放大小
            }
        }

        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        // The same private "database" directory also serves as the geolocation database path
        // further down.
        String dbPath = getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        webview.getSettings().setDatabasePath(dbPath);
        webview.getSettings().setAppCacheEnabled(true);
        String cachePath = getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
        webview.getSettings().setAppCachePath(cachePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 1024 * 1024 * 10 = 10,485,760 bytes.
        webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);// 缓存最多10M

        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setGeolocationEnabled(true);
        webview.getSettings().setGeolocationDatabasePath(dbPath);
        webview.getSettings().setPluginState(
                WebSettings.PluginState.ON);
        webview
                .getSettings()
                .setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts reach WebViewJavaScript through the object name client_android.
        webview.addJavascriptInterface(new WebViewJavaScript(), "client_android");
        // These calls use the webView field rather than the parameter; both callers pass that
        // field, so they act on the same view.
        webView.resumeTimers();
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();
        webView.buildLayer();
        webview.setWebViewClient(new PlayerWebClient());
        webview.setWebChromeClient(new PlayerWebChromeClient());
    }

    /**
     * Only logs the height the page reports; the actual sizing is done by webViewHeightHandler.
     */
    class WebViewJavaScript {
        @JavascriptInterface
        public void getBodyHeight(String height) {
            Log.i("details", "webview height:" + height);
        }
    }

    class PlayerWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The parent check keeps the function bar from being added twice when a page finishes
            // again, for example after a font-size reload.
            if (bottomView.getParent() == null) {
                mListView.addHeaderView(bottomView);
            }
            // Waits 300 ms so the content has laid out before the WebView is measured.
            webViewHeightHandler.sendEmptyMessageDelayed(1, 300);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps every link out of this WebView: http and https links open in
            // WebViewActivity, and other schemes are dropped.
            if (url.startsWith("http")) {
                goBrowser(url);
            }
            return true;
        }
    }

    class PlayerWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        // 播放视频
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }
    }

    private void goBrowser(String url) {
        // Shared by link clicks and the QR dialog; the title is passed empty.
        Intent intent = new Intent(DetailsActivity.this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "");
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // The favourite branch records the requested state in favriteStatus before the request,
        // and onApiFavrite applies it once the reply arrives.
        if (v.equals(favImageView)) {
            if (!LoginUtil.isLogin()) {
                Toast.makeText(DetailsActivity.this, "请登录后点赞", Toast.LENGTH_LONG).show();
            } else if (newsDetails.favFlag == FAV_STATUS_NORMAL) {
                favriteStatus = FAV_STATUS_FAVRITED;
                Api.favrite(newsId, 1, mApiHandler, "onApiFavrite");
            } else {
                favriteStatus = FAV_STATUS_NORMAL;
                Api.favrite(newsId, 0, mApiHandler, "onApiFavrite");
            }
        } else if (v.equals(mShareBtn)) {
            if (sharePopupWindow == null) {
                sharePopupWindow = new SharePopupWindow(DetailsActivity.this, shareClickListener);
            }
            sharePopupWindow.show(mShareBtn);
        } else if (v.getId() == R.id.details_comment) {
            Intent intent = new Intent(DetailsActivity.this, CommentActivity.class);
            intent.putExtra("type", 0);
            // The id goes out as a String here, unlike the int used when opening another article.
            intent.putExtra("newsid", String.valueOf(newsId));
            startActivity(intent);
        } else if (v.equals(getMenu())) {
            // A new popup is made on each click; its callback reapplies the WebView and title
            // sizes, then reloads so the new text zoom takes effect.
            FontPopupWindow fontPopupWindow = new FontPopupWindow(this);
            fontPopupWindow.setOnFontSizeChangedListener(new FontPopupWindow.OnFontSizeChangedListener() {

                @Override
                public void OnFontSizeUpdate() {
                    initWebview(webView);
                    updateTitleFontSize();
                    webView.reload();
                }
            });
            fontPopupWindow.show(mListView);
        }

    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The three share targets call doShare, the cancel id only dismisses, and any other id
            // is ignored.
            switch (v.getId()) {
                case R.id.share_weixin_sms:
                    doShare(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.share_weixin_quan:
                    doShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.share_weibo:
                    doShare(SHARE_MEDIA.SINA);
                    break;
                case R.id.login_cancle:
                    sharePopupWindow.dissmiss();
                    break;
            }
        }
    };

    /**
     * @param type 微信SHARE_MEDIA.WEIXIN_CIRCLE微信SHARE_MEDIA.WEIXIN 微博SHARE_MEDIA.SINA
     */
    private void doShare(SHARE_MEDIA type) {
        // Builds a web share card from the loaded article's link, title, share image and summary,
        // starts the share and dismisses the popup at once; shareListener reports the outcome.
        UMWeb web = new UMWeb(newsDetails.newsLink);
        web.setTitle(newsDetails.title);//标题
        web.setThumb(new UMImage(this, newsDetails.shareImage));  //网络图片
        web.setDescription(newsDetails.summary);//描述

        new ShareAction(this).withMedia(web)
                .setPlatform(type)
                .setCallback(shareListener)
                .share();

        sharePopupWindow.dissmiss();
    }

    /**
     * Shows a toast on success, error (with the throwable's message) and cancel; onStart does
     * nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(DetailsActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(DetailsActivity.this, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(DetailsActivity.this, "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape switches to full screen and hides the system bars, portrait reverses both, and
        // other orientations leave the window as it is.
        switch (newConfig.orientation) {
            //竖屏
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                showBar();
                break;
            //横屏
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                hideBar();
                break;
        }
    }

    //favrite
    public void onApiFavrite(Message msg) {
        // Named by the string passed to Api.favrite in onClick. Only a successful request with
        // code 0 changes favFlag and the icon; a non-zero code shows a toast, and a failed request
        // leaves everything as it was.
        if (msg.arg1 == Api.API_OK) {
            Response res = (Response) msg.obj;
            if (res.code == 0) {
                //success
                if (favriteStatus == FAV_STATUS_FAVRITED) {
                    newsDetails.favFlag = FAV_STATUS_FAVRITED;
                    favImageView.setImageDrawable(getResources().getDrawable(R.mipmap.favrited));
                } else {
                    newsDetails.favFlag = FAV_STATUS_NORMAL;
                    favImageView.setImageDrawable(getResources().getDrawable(R.mipmap.details_fav_no));
                }
            } else {
                Toast.makeText(DetailsActivity.this, "操作失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 123 and 124 with result 1 show login and logout toasts; every result is
        // then forwarded to UMShareAPI, whatever its code.
        if (requestCode == 123) {
            if (resultCode == 1) {
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 124) {
            if (resultCode == 1) {
                Toast.makeText(this, "退出成功", Toast.LENGTH_SHORT).show();
            }
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the WebView paused in step with the activity; exceptions are printed and swallowed
        // so the lifecycle call still completes.
        try {
            webView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView with the activity, with the same exception handling as onPause.
        try {
            webView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a long press the URL is kept in imageURL and QrUtils checks it; its answer arrives on
     * qrHandler.
     */
    private CustomWebView.LongClickCallBack mLongCallback = new CustomWebView.LongClickCallBack() {

        @Override
        public void onLongClickCallBack(String url) {
            QrUtils qrUtils = new QrUtils(qrHandler);
            imageURL = url; //先把图片路径保存下来
            qrUtils.verifyImage(url);
        }

    };

    private Handler qrHandler = new Handler() {
        public void handleMessage(Message msg) {
            // obj is cast to a String and arg1 is taken as the flag; both go unchanged to
            // showQrDialog.
            String qrURL = (String) msg.obj;
            int qrFlag = msg.arg1;
            /*
             * 0-not and 1-yes
             */
            showQrDialog(qrURL, qrFlag);
        }
    };

    private Handler webViewHeightHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Measuring with unspecified specs gives the full content height, which then becomes
            // the layout height, so the list header shows the whole article. The cast requires the
            // WebView's parent in the header layout to be a LinearLayout.
            webView.post(() -> {
                webView.measure(View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.UNSPECIFIED);
                int h = webView.getMeasuredHeight();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
                params.height = h;
                webView.setLayoutParams(params);

            });
        }
    };


    private Handler toastHandler = new Handler() {
        // Handed to Utils.saveMyBitmap from the QR dialog; any message it receives shows the
        // storage-permission toast, whatever the message holds.
        public void handleMessage(Message msg) {
            Toast.makeText(
                    DetailsActivity.this,
                    "图片保存失败！需要访问 “外部存储器”，请到 “应用信息 -> 权限” 中授予！",
                    Toast.LENGTH_LONG).show();
        }
    };

    private void showQrDialog(final String myurl, final int qrType) {
        // Rows are built first so that the dialog's initViews can bind them.
        initAdapter(myurl, qrType);

        mCustomDialog = new CustomDialog(this) {
            @Override
            public void initViews() {
                ListView lv = (ListView) findViewById(R.id.lv_dialog);
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // With qrType 1 the rows are save (0), open QR link (1) and cancel (2).
                        // With qrType 0 the rows are save and cancel, so cancel at 1 is remapped
                        // to 2, which only closes the dialog. Every tap closes the dialog.
                        if (qrType == 0) {
                            // without the QR option the second row is "cancel"
                            if (position == 0) {
                                position = 0;
                            } else {
                                position = 2;
                            }
                        }
                        if (position == 0) {
                            // Saves the long-pressed image from imageURL, not myurl; an empty path
                            // counts as failure.
                            String savePath = Utils.saveMyBitmap(imageURL, toastHandler);
                            if (TextUtils.isEmpty(savePath)) {
                                Toast.makeText(getContext(), "图片保存失败！请打开图片存储权限", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getContext(), "已保存至" + savePath, Toast.LENGTH_LONG).show();
                            }
                        } else if (position == 1) {
                            goBrowser(myurl);
                        }
                        closeDialog();
                    }
                });
            }
        };
        mCustomDialog.show();
    }

    private void initAdapter(String url, int qrType) {
        // Rows are "save", then the QR row only when qrType is 1, then "cancel".
        adapter = new ArrayAdapter(this, R.layout.item_dialog);
        adapter.add("保存图片");
        if (qrType == 1) {
            adapter.add("识别二维码图片");
        }
        adapter.add("取消");
    }


    public void hideBar() {
        // XOR onto a flag not yet set acts as OR, so at or above JELLY_BEAN_MR2 the result is
        // HIDE_NAVIGATION, FULLSCREEN and IMMERSIVE_STICKY together.
        int uiOptions = 0;
        // 隐藏导航栏不会隐藏顶部状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 4.0以上才有这个功能
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;//隐藏导航栏
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;// 隐藏状态栏

        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

    }

    public void showBar() {
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every flag set by hideBar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public void updateOrientation(final int screen) {
        // Can be called from any thread, since the bar change is posted to the UI thread. SENSOR
        // hides the bars, PORTRAIT shows them, and other values do nothing; the window orientation
        // itself is not changed here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (screen == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                    hideBar();
                } else if (screen == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    showBar();
                }
            }

        });

    }
}
