/*
 * Robolectric tests that drive the news side of the app against the stub server: the news
 * fragment's column lists, article details and deep links, favourites, search and its stored
 * history, topics, category and local channels, sharing, text size, and the long-press dialog on
 * an article image. Private helpers turn taps into ready screens: column() taps a tab and waits
 * for that column's first page, rows() unwraps a list's header wrapper to reach the
 * ContentAdapter, and article() builds a DetailsActivity and reports its page as finished by hand.
 * Asserted titles, ids and counts follow from the stub server's data, and list positions count any
 * header rows ahead of the data rows.
 */
package com.pellevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pellevia.android.activitys.CategoryActivity;
import com.pellevia.android.activitys.CategoryLocationActivity;
import com.pellevia.android.activitys.DetailsActivity;
import com.pellevia.android.activitys.FavoriteActivity;
import com.pellevia.android.activitys.SearchActivity;
import com.pellevia.android.activitys.SettingFontActivity;
import com.pellevia.android.activitys.TopicActivity;
import com.pellevia.android.activitys.WebViewActivity;
import com.pellevia.android.adapters.ContentAdapter;
import com.pellevia.android.api.Article;
import com.pellevia.android.db.CityList;
import com.pellevia.android.fragments.ContentFragment;
import com.pellevia.android.fragments.MainFragment;
import com.pellevia.android.utils.SharedPrefUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Issue 4: the news jobs, from MainActivity's news and mine tabs, against the stub server. */
public class NewsJobsTest extends AppTestBase {

    /**
     * Relies on the news fragment being the first fragment in the support manager; the cast fails
     * if another fragment is added ahead of it.
     */
    private static MainFragment news(MainActivity main) {
        return (MainFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    /** Taps the column's tab and waits for its first page. */
    private static ListView column(MainActivity main, int index) throws Exception {
        MainFragment news = news(main);
        // The column's ContentFragment is created asynchronously, so this waits until fragments
        // holds more than index entries and get(index) below cannot throw.
        waitFor(() -> news.fragments.size() > index);
        ((LinearLayout) news.getView().findViewById(R.id.main_fragment_sub_menu_container)).getChildAt(index).performClick();
        ContentFragment page = news.fragments.get(index);
        // The first page's arrival shows only as the ListView gaining an adapter, so the wait
        // checks both that the page has a view and that its list is filled.
        waitFor(() -> page.getView() != null && ((ListView) page.getView().findViewById(R.id.listview)).getAdapter() != null);
        return page.getView().findViewById(R.id.listview);
    }

    private static ContentAdapter rows(ListView list) {
        // Once a list has header or footer views, ListView wraps its adapter in a
        // HeaderViewListAdapter, and the wrapped ContentAdapter's count then excludes those rows.
        // For example, a column list with one header and six articles shows them at list positions
        // 1 to 6, which are data indexes 0 to 5.
        ListAdapter adapter = list.getAdapter();
        return (ContentAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    private static DetailsActivity article(int newsId) throws Exception {
        // The int extra "newsid" names the article to load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("newsid", newsId);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        WebView web = web(details);
        // Robolectric's WebView neither renders nor reports progress, so the recorded
        // loadDataWithBaseURL call is the sign that the article body has arrived; onPageFinished
        // is then called directly.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The page finishing, as the WebView engine reports it.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://app.example/api/");
        return details;
    }

    /** The article's title block (0) or function bar (1). */
    private static View header(DetailsActivity details, int index) {
        ListView list = details.findViewById(R.id.articleDetailsViewGroup);
        // Asks the list's own adapter, not rows(), because the wrapper hands out the header views
        // first: index 0 is the title block and 1 the function bar.
        return list.getAdapter().getView(index, null, list);
    }

    private static WebView web(DetailsActivity details) throws Exception {
        // The WebView is read from the activity's private webView field through the base class's
        // reflection helper.
        return (WebView) field(details, "webView");
    }

    private static int drawableRes(ImageView view) {
        // Drawables cannot be compared by image, so the resource id they were created from is
        // compared instead.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void browseColumnsPagesToTheEndAndRefreshes() throws Exception {
        // Column 0 has one header row ahead of six articles, so list position 2 is data index 1,
        // the article asserted below with newsid 101.
        MainActivity main = agreedStart().get();
        ListView list = column(main, 0);
        ContentAdapter first = rows(list);
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(6, first.getCount());
        assertEquals("全国空气质量持续改善", first.getDataList().get(1).title);
        list.performItemClick(null, 2, 0);
        assertEquals(101, shadowOf(main).getNextStartedActivity().getIntExtra("newsid", 0));

        // The list's end asks for page 2, which is empty.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> "加载完毕".equals(lastToast()));
        // The loading footer's row, past the last article, opens nothing.
        list.performItemClick(null, 1 + first.getCount(), 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        // The list's parent is the pull-to-refresh container; a refresh installs a new
        // ContentAdapter, so the identity check against first shows that it happened.
        pullToRefresh(((View) list.getParent()));
        waitFor(() -> rows(list) != first);
        assertEquals(6, rows(list).getCount());
    }

    @Test
    public void readsAnArticleAndItsRecommendations() throws Exception {
        // Article 101 is the same article the column lists as its second row.
        DetailsActivity details = article(101);
        View title = header(details, 0);
        assertEquals("全国空气质量持续改善", ((TextView) title.findViewById(R.id.details_header_title_view)).getText().toString());
        assertEquals("新华社", ((TextView) title.findViewById(R.id.details_header_title_view_from)).getText().toString());
        assertTrue(((TextView) title.findViewById(R.id.details_header_title_view_publish)).getText().toString().startsWith("2024-05-01"));
        assertTrue(shadowOf(web(details)).getLastLoadDataWithBaseURL().data.contains("86.3%"));
        ListView list = details.findViewById(R.id.articleDetailsViewGroup);
        // The details list has two headers, the title block and the function bar, so list position
        // 2 is the first recommendation at data index 0.
        assertEquals(2, list.getHeaderViewsCount());
        int recommended = rows(list).getDataList().get(0).newsId;
        list.performItemClick(null, 2, 0);
        assertEquals(recommended, shadowOf(details).getNextStartedActivity().getIntExtra("newsid", 0));
    }

    @Test
    public void deepLinkOpensTheArticleAndSurvivesABadId() throws Exception {
        DetailsActivity link = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("pellevia://details?newsId=101"))).setup().get();
        TextView title = header(link, 0).findViewById(R.id.details_header_title_view);
        waitFor(() -> "全国空气质量持续改善".equals(title.getText().toString()));
        // A non-numeric id must leave the activity running rather than finishing it.
        DetailsActivity bad = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("pellevia://details?newsId=abc"))).setup().get();
        assertFalse(bad.isFinishing());
    }

    @Test
    public void favouritesFlipAndAreListedInMine() throws Exception {
        DetailsActivity details = article(303);
        // Index 1 of the details header is the function bar, which holds the favourite icon.
        ImageView fav = header(details, 1).findViewById(R.id.details_fav_imageview);
        fav.performClick();
        // Before login the tap only shows this toast; reset then clears it so later lastToast
        // reads are not stale.
        assertEquals("请登录后点赞", lastToast());
        ShadowToast.reset();
        login("reader", "reader123");
        fav.performClick();
        // After login the same tap sends the favourite to the server, and the icon's resource
        // changes only once that answer arrives.
        waitFor(() -> drawableRes(fav) == R.mipmap.favrited);
        MainActivity main = agreedStart().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        main.findViewById(R.id.mine_me_favorite).performClick();
        FavoriteActivity favorites = open(main, FavoriteActivity.class);
        ListView list = favorites.findViewById(R.id.listview);
        // The favourites list has no header row, so position 0 is data index 0 and the position
        // equal to the data count is the loading footer.
        waitFor(() -> rows(list).getCount() > 0);
        assertEquals(303, rows(list).getDataList().get(0).newsId);
        list.performItemClick(null, 0, 0);
        assertEquals(303, shadowOf(favorites).getNextStartedActivity().getIntExtra("newsid", 0));
        // The loading footer's row opens nothing.
        list.performItemClick(null, rows(list).getCount(), 0);
        assertNull(shadowOf(favorites).getNextStartedActivity());

        // Tapped again, it flips back and the server drops it.
        fav.performClick();
        waitFor(() -> drawableRes(fav) == R.mipmap.details_fav_no);
        FavoriteActivity again = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ListView list2 = again.findViewById(R.id.listview);
        // A fresh FavoriteActivity reloads from the server; its private isRequesting flag is
        // polled until the request is done, so the missing-article check below sees the reloaded
        // data.
        waitFor(() -> !(Boolean) field(again, "isRequesting"));
        assertTrue(rows(list2).getDataList().stream().noneMatch(a -> a.newsId == 303));
    }

    private static SearchActivity openSearch() {
        MainActivity main = agreedStart().get();
        // The search entry sits in the news fragment's view and starts SearchActivity, which
        // open() then builds.
        news(main).getView().findViewById(R.id.search).performClick();
        return open(main, SearchActivity.class);
    }

    private static void search(SearchActivity search, String word) {
        ((EditText) search.findViewById(R.id.search_edittext)).setText(word);
        // As this test uses it, the view with id search_cancle submits the typed word as a search.
        search.findViewById(R.id.search_cancle).performClick();
    }

    private static String history(SearchActivity search) {
        // Joins each history cell's "name" value with a trailing '|': two entries newest first
        // give "b|a|", and an empty history gives "".
        GridView grid = search.findViewById(R.id.history_gridview);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.append(((java.util.Map) grid.getAdapter().getItem(i)).get("name")).append('|');
        }
        return out.toString();
    }

    @Test
    public void searchesShowsNoResultAndDeletesHistory() throws Exception {
        SearchActivity search = openSearch();
        ListView list = search.findViewById(R.id.listview);
        // The word matches article 101, which the results list shows without header rows at
        // position 0.
        search(search, "空气");
        waitFor(() -> rows(list).getCount() > 0);
        assertEquals("全国空气质量持续改善", rows(list).getDataList().get(0).title);
        list.performItemClick(null, 0, 0);
        assertEquals(101, shadowOf(search).getNextStartedActivity().getIntExtra("newsid", 0));

        // A second search empties the shown list before its answer, and the list is told so.
        search(search, "没有这篇");
        // Gives the list a size so it lays out its emptied contents before the no-result view is
        // waited for.
        list.layout(0, 0, 480, 800);
        View noResult = search.findViewById(R.id.search_result);
        waitFor(() -> noResult.getVisibility() == View.VISIBLE);
        // A fresh activity reads the stored history, which puts the latest search first.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("没有这篇|空气|", history(search));
        search.findViewById(R.id.del_history).performClick();
        assertEquals("", history(search));
    }

    @Test
    public void searchHistoryKeepsTheLatestFour() throws Exception {
        SearchActivity search = openSearch();
        // Five searches in a row; only the latest four stay, newest first, so "一" is dropped.
        for (String word : new String[]{"一", "二", "三", "四", "五"}) {
            search(search, word);
        }
        assertEquals("五|四|三|二|", history(Robolectric.buildActivity(SearchActivity.class).setup().get()));
    }

    @Test
    public void topicRowOpensTopicArticles() throws Exception {
        MainActivity main = agreedStart().get();
        ListView list = column(main, 0);
        // Data index 0 of column 0 is a type 1 row whose label marks it as a topic; its list
        // position is 1 after the header.
        assertEquals(1, rows(list).getDataList().get(0).type);
        View row = rows(list).getView(0, null, list);
        assertEquals("专题", ((TextView) row.findViewById(R.id.listview_type_1_state_hot)).getText().toString());
        list.performItemClick(null, 1, 0);
        TopicActivity topic = open(main, TopicActivity.class);
        assertEquals("蓝天保卫战", ((TextView) topic.findViewById(R.id.title_text)).getText().toString());
        ListView topicList = topic.findViewById(R.id.listview);
        // The topic's article list has no header, so position 0 is the first of its three
        // articles.
        waitFor(() -> rows(topicList).getCount() == 3);
        topicList.performItemClick(null, 0, 0);
        assertEquals(104, shadowOf(topic).getNextStartedActivity().getIntExtra("newsid", 0));
    }

    private static void tapCategoryMenu(ListView list) {
        // The type 0 and type 1 row layouts keep the category menu under different ids, so
        // whichever the first row has is tapped; if it has neither, nothing is clicked.
        View row = rows(list).getView(0, null, list);
        for (int id : new int[]{R.id.listview_type_0_menu_container, R.id.listview_type_1_menu_container}) {
            if (row.findViewById(id) != null) {
                row.findViewById(id).performClick();
            }
        }
    }

    private static ListView categoryPage(ContentFragment page) throws Exception {
        // The same wait as in column(), for a category page that is shown without a tab tap.
        waitFor(() -> page.getView() != null && ((ListView) page.getView().findViewById(R.id.listview)).getAdapter() != null);
        return page.getView().findViewById(R.id.listview);
    }

    private static CategoryActivity categoryOf(MainActivity main, int column, String firstTab) throws Exception {
        tapCategoryMenu(column(main, column));
        CategoryActivity category = open(main, CategoryActivity.class);
        // The tabs are built after the channel's menu arrives, so this waits until the first tab's
        // label matches the expected one.
        waitFor(() -> category.findViewById(R.id.top_menu_text) != null
                && firstTab.equals(((TextView) category.findViewById(R.id.top_menu_text)).getText().toString()));
        return category;
    }

    @Test
    public void categoryMenuOpensTheChannelsTabs() throws Exception {
        MainActivity main = agreedStart().get();
        CategoryActivity news = categoryOf(main, 0, "要闻");
        LinearLayout tabs = news.findViewById(R.id.main_fragment_sub_menu_container);
        assertEquals("大气", ((TextView) tabs.getChildAt(1).findViewById(R.id.top_menu_text)).getText().toString());
        ListView rows = categoryPage(news.fragments.get(0));
        // This category page has five articles; its first row keeps a month-day date.
        assertEquals(5, rows(rows).getCount());
        // The older rows keep their date.
        View first = rows(rows).getView(0, null, rows);
        assertEquals("05-01", ((TextView) first.findViewById(R.id.listview_type_1_formattime)).getText().toString());

        // 专栏 (channel 10) shows the tabs of menu 21.
        CategoryActivity category = categoryOf(main, 2, "政策");
        ListView list = categoryPage(category.fragments.get(0));
        assertEquals(2, rows(list).getCount());
        assertEquals("全国空气质量持续改善", rows(list).getDataList().get(0).title);
        // Clicking at the header count hits data index 0 however many header rows this page has.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(101, shadowOf(category).getNextStartedActivity().getIntExtra("newsid", 0));
    }

    @Test
    public void localChannelOpensCityTabs() throws Exception {
        MainActivity main = agreedStart().get();
        // Column 3 is the local channel; its menu tap fills the static CityList.sCitylist, which
        // is waited on before use.
        tapCategoryMenu(column(main, 3));
        waitFor(() -> CityList.sCitylist != null);
        assertEquals(3, CityList.sCitylist.menuList.size());
        CategoryLocationActivity local = open(main, CategoryLocationActivity.class);
        assertEquals("地方", ((TextView) local.findViewById(R.id.title_text)).getText().toString());
        ListView list = categoryPage(local.fragments.get(0));
        assertEquals("北京：新增绿地公园十处", rows(list).getDataList().get(0).title);

        // Not logged in, the city check asks for a login first.
        local.findViewById(R.id.title_menu_text).performClick();
        // The title-bar menu text starts the city check, which without a login shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A city the list lacks opens on the first tab.
        CategoryLocationActivity other = Robolectric.buildActivity(CategoryLocationActivity.class,
                new Intent(local.getIntent()).putExtra("cid", "0")).setup().get();
        assertEquals("北京：新增绿地公园十处", rows(categoryPage(other.fragments.get(0))).getDataList().get(0).title);
    }

    @Test
    public void sharesTheArticleThroughTheShareIntent() throws Exception {
        DetailsActivity details = article(101);
        header(details, 1).findViewById(R.id.details_share).performClick();
        // The share action opens a popup window; tapping its share_weixin_quan entry starts a
        // chooser whose EXTRA_INTENT holds the actual send intent read below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_weixin_quan).performClick();
        Intent send = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text carries the article's title, a piece of its summary and its web link,
        // and the stream extra carries its image link.
        assertTrue(text.contains("全国空气质量持续改善") && text.contains("一季度全国地级") && text.contains("https://news-app.example/news/101.html"));
        assertEquals(Uri.parse("https://img.example/news/101s.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("分享成功", lastToast());
    }

    @Test
    public void articleWithFivePicturesShowsThreeOfThem() throws Exception {
        // Built without the server: a lone Article with five picture names, passed straight into a
        // ContentAdapter.
        Article article = new Article();
        article.title = "五图";
        article.pictureList = new String[]{"a.jpg", "b.jpg", "c.jpg", "d.jpg", "e.jpg"};
        ArrayList<Article> data = new ArrayList<>();
        data.add(article);
        ContentAdapter adapter = new ContentAdapter(RuntimeEnvironment.getApplication());
        adapter.setDataSource(data);
        // ListView requires each item view type to be below the view type count, or its view
        // recycling breaks.
        assertTrue(adapter.getItemViewType(0) < adapter.getViewTypeCount());
        View row = adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
        // The row is built from the type 3 layout, whose title view is found.
        assertEquals("五图", ((TextView) row.findViewById(R.id.listview_type_3_title)).getText().toString());
    }

    /** Lifts a finger over the index-th of the four labels. */
    private static void pick(View bar, int index) {
        // Lays the bar out 1000 px wide and assumes its four labels run from 24 dp in from the
        // left edge to 24 dp in from the right, evenly spaced; at density 1 index 0 is x = 24 and
        // index 3 is 24 + 952 = 976. Only an ACTION_UP is sent, as the finger lifting.
        bar.layout(0, 0, 1000, 100);
        float left = 24 * bar.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, left + (1000 - 2 * left) * index / 3, 50, 0));
    }

    private static float dip(TextView view) {
        // Turns the pixel text size back into dp by dividing by the display density.
        return view.getTextSize() / view.getResources().getDisplayMetrics().density;
    }

    @Test
    public void textSizeIsStoredAndShown() throws Exception {
        ActivityController<MainActivity> controller = agreedStart();
        MainActivity main = controller.get();
        ListView list = column(main, 0);
        main.findViewById(R.id.main_tab_mine).performClick();
        main.findViewById(R.id.mine_me_setting).performClick();
        SettingFontActivity font = open(main, SettingFontActivity.class);
        // Index 3 on the settings bar stores textsize 3, and the preview title grows to 28 dp.
        pick(font.findViewById(R.id.font_seek_bar), 3);
        assertEquals(3, SharedPrefUtils.getInt("textsize", 1));
        assertEquals(28f, dip(font.findViewById(R.id.font_title)), 0.1f);
        // Opened again, the bar shows the stored size.
        SettingFontActivity again = Robolectric.buildActivity(SettingFontActivity.class).setup().get();
        // The bar's private progress field shows that a new activity starts from the stored size.
        assertEquals(3, field(again.findViewById(R.id.font_seek_bar), "progress"));
        // The news list redraws with the new size when it shows again.
        controller.pause().resume();
        main.findViewById(R.id.main_tab_news).performClick();
        waitFor(() -> dip(list.getChildAt(1).findViewById(R.id.listview_type_1_title)) == 21f);

        // The article's font popup.
        DetailsActivity details = article(102);
        // The details menu opens the font popup; index 0 on its bar stores size 0.
        details.getMenu().performClick();
        pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.font_seek_bar), 0);
        assertEquals(0, SharedPrefUtils.getInt("textsize", 1));
        assertEquals(16f, dip(header(details, 0).findViewById(R.id.details_header_title_view)), 0.1f);
        // The same choice sets the title to 16 dp and the WebView's text zoom to 200.
        assertEquals(200, web(details).getSettings().getTextZoom());
    }

    /** Serves one QR code PNG (holding link) at the returned URL. */
    private static String qrImage(String link) throws Exception {
        // Encodes the link as a 200 by 200 QR matrix and copies it to an RGB image, set cells
        // black and others white, then writes it as PNG into memory.
        BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system pick a free loopback port; every path gets the same PNG, and the
        // URL built from the bound port points at it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/qr.png";
    }

    /** WebView hands performLongClick to its engine, so the listener is called as a long press would. */
    private static void longPress(View view) throws Exception {
        ((View.OnLongClickListener) field(field(view, "mListenerInfo"), "mOnLongClickListener")).onLongClick(view);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPressedImageIsSavedOrItsQrCodeOpened() throws Exception {
        String url = qrImage("https://news-app.example/qr-target.html");
        DetailsActivity details = article(101);
        WebView web = web(details);
        // The shadow reports an image hit at the QR image's URL, as a long press on a picture
        // would.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        longPress(web);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
        // The dialog offers three actions: index 0 saves the image and index 1 reads the QR code
        // in it.
        assertEquals(3, options.getAdapter().getCount());
        assertEquals("识别二维码图片", options.getAdapter().getItem(1));
        options.performItemClick(null, 0, 0);
        assertTrue(lastToast().startsWith("已保存至"));
        // The toast's four-character prefix is followed by the saved file's path; the file is
        // written asynchronously, so its size is waited on.
        File saved = new File(lastToast().substring(4));
        waitFor(() -> saved.length() > 0);

        longPress(web);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog)).performItemClick(null, 1, 0);
        // Reading the QR code opens WebViewActivity with the link it encodes as the url extra.
        Intent browser = shadowOf(details).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://news-app.example/qr-target.html", browser.getStringExtra("url"));
    }
}
