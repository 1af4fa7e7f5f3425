/*
 * Robolectric tests for the opinion monitoring screens reached from MainActivity's opinion tab:
 * quick reports with their document pages, city reports behind login and per-city follow states,
 * month reports and ranked clusters, and company feeds that need VIP. Helpers change the stub
 * server's stored users and follow maps through serverState, keyed by the uid stored under
 * login_uid, so each of them needs a login first. opinion() builds OpinionActivity and taps menus
 * in the order given, and dialogWith() waits for a showing dialog whose text contains a phrase.
 * started() peeks at the next started activity without consuming it, so a later
 * getNextStartedActivity still returns it.
 */
package com.pellevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.pellevia.android.activitys.CompanyActivity;
import com.pellevia.android.activitys.DetailsActivity;
import com.pellevia.android.activitys.LoginActivity;
import com.pellevia.android.activitys.OpinionActivity;
import com.pellevia.android.activitys.OpinionCityActivity;
import com.pellevia.android.activitys.OpinionDetailsActivity;
import com.pellevia.android.activitys.OpinionNewsDetailsActivity;
import com.pellevia.android.activitys.WebViewActivity;
import com.pellevia.android.api.Company;
import com.pellevia.android.fragments.CompanFragment;
import com.pellevia.android.fragments.KuaiBaoFragment;
import com.pellevia.android.fragments.ZhuanBaoFragment;
import com.pellevia.android.utils.SharedPrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

/** Issue 8: opinion monitoring (快报, 专报 and a city, 企业 and a company's feed). */
public class OpinionJobsTest extends AppTestBase {

    /**
     * One day in milliseconds, used for follow expiry offsets.
     */
    private static final long DAY = 86400000L;

    /** MainActivity's opinion entry, then the menus at the given indexes. */
    private static OpinionActivity opinion(int... tabs) throws Exception {
        MainActivity main = agreedStart().get();
        main.findViewById(R.id.main_tab_opinion).performClick();
        // The opinion tab only starts OpinionActivity, so it is built from the intent MainActivity
        // started; with no tab arguments it stays on the first menu.
        OpinionActivity a = Robolectric.buildActivity(OpinionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (int tab : tabs) {
            ((ViewGroup) a.findViewById(R.id.main_fragment_sub_menu_container)).getChildAt(tab).performClick();
        }
        return a;
    }

    /** Test code alone sets a user's VIP flag, in the server's stored user. */
    private static void setVip(boolean vip) throws Exception {
        Map<Integer, JSONObject> users = serverState("users");
        // Parses the stored login uid, so a login must come first; without one, parseInt on ""
        // throws. The flag is set in the server's stored user JSON.
        users.get(Integer.parseInt(SharedPrefUtils.getString("login_uid", ""))).put("vip", vip);
    }

    /** Logs in as reader with the given followed cities (city id, expiry offset from now). */
    private static void readerFollowing(long... cityAndOffset) throws Exception {
        login("reader", "reader123");
        Map<Integer, Long> f = new LinkedHashMap<>();
        // Reads arguments as (city id, offset) pairs: (101, 10 * DAY) follows city 101 until ten
        // days from now, while a negative offset gives a follow that has already expired. An odd
        // count makes cityAndOffset[i + 1] throw.
        for (int i = 0; i < cityAndOffset.length; i += 2) {
            f.put((int) cityAndOffset[i], Instant.now().toEpochMilli() + cityAndOffset[i + 1]);
        }
        Map<Integer, Map<Integer, Long>> cityFocus = serverState("cityFocus");
        // Replaces the user's whole follow map, so a call with no pairs leaves the user following
        // no city.
        cityFocus.put(Integer.parseInt(SharedPrefUtils.getString("login_uid", "")), f);
    }

    private static GridView cityGrid(OpinionActivity a) throws Exception {
        // The city grid lives in the second fragment, reached by tapping menu 1.
        GridView grid = ((ZhuanBaoFragment) a.fragments.get(1)).getView().findViewById(R.id.content_province_grid);
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    private static void tapCity(GridView grid, int pos) {
        // A freshly built view for the cell is passed as the clicked view, with the position
        // doubling as the id.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
    }

    private static Dialog dialogWith(String text) throws Exception {
        // A showing dialog alone is not enough, since an earlier dialog may still be up; its
        // dialog_content text must contain the phrase.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString().contains(text));
        return ShadowDialog.getLatestDialog();
    }

    private static String started(android.app.Activity a) {
        Intent i = shadowOf(a).peekNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void quickReportsPageAndOpenADocument() throws Exception {
        OpinionActivity a = opinion();
        ListView list = ((KuaiBaoFragment) a.fragments.get(0)).getView().findViewById(R.id.listview);
        // Seven list rows: six documents plus the loading footer.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        // Six documents; scrolling to the end asks for page 2, which comes back empty.
        list.setSelection(6);
        waitFor(() -> "加载完毕".equals(lastToast()));
        // The loading footer's row, past the sixth document, opens nothing.
        list.performItemClick(null, 7, 7);
        assertNull(started(a));
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("某区工地扬尘引发居民投诉", ((TextView) row.findViewById(R.id.listview_type_1_title)).getText().toString());
        assertEquals("新华网", ((TextView) row.findViewById(R.id.listview_type_1_from)).getText().toString());
        assertEquals("05-01", ((TextView) row.findViewById(R.id.listview_type_1_formattime)).getText().toString());

        list.performItemClick(row, 2, 2);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("d1001", i.getStringExtra("documentId"));
        // The source link tapped before the document arrives opens nothing.
        OpinionNewsDetailsActivity early = Robolectric.buildActivity(OpinionNewsDetailsActivity.class, i).create().get();
        early.findViewById(R.id.yuanwenlianjie).performClick();
        assertNull(started(early));
        OpinionNewsDetailsActivity d = Robolectric.buildActivity(OpinionNewsDetailsActivity.class, i).setup().get();
        TextView title = d.findViewById(R.id.details_header_title_view);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("某区工地扬尘引发居民投诉", title.getText().toString());
        // The author line joins author and source with a slash.
        assertEquals("记者甲/新华网", ((TextView) d.findViewById(R.id.details_header_title_view_author)).getText().toString());
        assertEquals("2024-05-01 08:00", ((TextView) d.findViewById(R.id.details_header_title_view_publish)).getText().toString());
        assertTrue(shadowOf((android.webkit.WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("扬尘严重"));
        d.findViewById(R.id.yuanwenlianjie).performClick();
        Intent web = shadowOf(d).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://source.example/a/1001.html", web.getStringExtra("url"));
    }

    @Test
    public void cityReportsAskForLoginThenFollowACity() throws Exception {
        // Removing the stored uid logs the user out, so menu 1 asks for a login first.
        SharedPrefUtils.removeKey("login_uid");
        OpinionActivity a = opinion(1);
        dialogWith("请登录后查看").findViewById(R.id.ok).performClick();
        // The dialog's OK starts LoginActivity for a result; after readerFollowing logs in with no
        // cities followed, receiveResult with -1, the RESULT_OK value, returns to the reports.
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        readerFollowing();
        shadowOf(a).receiveResult(login, -1, null);

        GridView grid = cityGrid(a);
        assertEquals(4, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("北京", ((TextView) cell.findViewById(R.id.gridview_province_name)).getText().toString());
        // With no city followed, the first cell's dot is hidden.
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.gridview_province_dot).getVisibility());
        // focusStatus 0: the tips first, then the city opens and its cell gets the green dot.
        tapCity(grid, 0);
        dialogWith("有效期30天").findViewById(R.id.ok).performClick();
        Intent city = shadowOf(a).getNextStartedActivity();
        assertEquals(OpinionCityActivity.class.getName(), city.getComponent().getClassName());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.gridview_province_dot).getVisibility());
    }

    @Test
    public void cityMonthReportsClustersAndClusterDetail() throws Exception {
        // Following city 101 for ten more days gives it focusStatus 1.
        readerFollowing(101, 10 * DAY);
        OpinionActivity a = opinion(1);
        GridView grid = cityGrid(a);
        // focusStatus 1 opens the city at once.
        tapCity(grid, 0);
        waitFor(() -> started(a) != null);
        OpinionCityActivity c = Robolectric.buildActivity(OpinionCityActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("北京", ((TextView) c.findViewById(R.id.title_text)).getText().toString());
        ListView list = c.findViewById(R.id.listview);
        // Search header, two month reports, two clusters ranked by size.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals("2024年4月舆情月报", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.month_name)).getText().toString());
        View top = list.getAdapter().getView(3, null, list);
        assertEquals("某区扬尘污染投诉", ((TextView) top.findViewById(R.id.opinion_title)).getText().toString());
        assertEquals("1", ((TextView) top.findViewById(R.id.opinion_rank)).getText().toString());
        // The count shown is the number of documents the cluster lists.
        assertEquals("2", ((TextView) top.findViewById(R.id.opinion_num)).getText().toString());
        // The end of the list asks for page 2, which is empty.
        list.setSelection(4);
        waitFor(() -> "加载完毕".equals(lastToast()));
        // The loading footer's row opens nothing.
        list.performItemClick(null, 5, 5);
        assertNull(started(c));
        // A pull after the end empties the list at once, then pages to the end again.
        ShadowToast.reset();
        // After the end was reached, a pull refresh loads the first page again; the layout lets
        // the list take in the change, then paging runs to its end again.
        pullToRefresh(c.findViewById(R.id.swipeRefreshLayout));
        list.layout(0, 0, 480, 800);
        waitFor(() -> list.getAdapter().getCount() == 5);
        list.setSelection(4);
        waitFor(() -> "加载完毕".equals(lastToast()));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent month = shadowOf(c).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), month.getComponent().getClassName());
        // A month report opens DetailsActivity with its id as the string extra "501" and the
        // isCluster flag set.
        assertEquals("501", month.getStringExtra("newsid"));
        assertTrue(month.getBooleanExtra("isCluster", false));

        list.performItemClick(top, 3, 3);
        Intent cluster = shadowOf(c).getNextStartedActivity();
        assertEquals(11, cluster.getIntExtra("clusterId", 0));
        OpinionDetailsActivity d = Robolectric.buildActivity(OpinionDetailsActivity.class, cluster).setup().get();
        waitFor(() -> d.opinionNewsList != null);
        ListView docs = d.findViewById(R.id.listview);
        assertEquals("某区扬尘污染投诉", ((TextView) d.findViewById(R.id.header_title)).getText().toString());
        // The cluster page lists four rows, and its pie chart of source channels has two slices.
        assertEquals(4, docs.getAdapter().getCount());
        PieChart pie = d.findViewById(R.id.mPieChart);
        assertEquals("来源渠道", pie.getData().getDataSet().getLabel());
        assertEquals(2, pie.getData().getDataSet().getEntries().size());
        docs.performItemClick(docs.getAdapter().getView(2, null, docs), 2, 2);
        assertEquals("d1001", shadowOf(d).getNextStartedActivity().getStringExtra("documentId"));
    }

    @Test
    public void companiesAreRefusedWithoutVip() throws Exception {
        login("reader", "reader123");
        // Menus 1 then 2: the company page asks for VIP, and confirming the dialog moves the pager
        // back to page 1 with no companies loaded.
        OpinionActivity a = opinion(1, 2);
        androidx.viewpager.widget.ViewPager pager = a.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        dialogWith("会员").findViewById(R.id.ok).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, ((CompanFragment) a.fragments.get(2)).dataSource.size());
    }

    @Test
    public void vipFollowsACompanyAndReadsItsFeed() throws Exception {
        login("reader", "reader123");
        Map<Integer, java.util.Set<Integer>> companyFocus = serverState("companyFocus");
        // Clears this user's followed companies so the first company starts unfollowed; VIP is set
        // on the server before the screens load.
        companyFocus.remove(Integer.parseInt(SharedPrefUtils.getString("login_uid", "")));
        setVip(true);
        try {
            OpinionActivity a = opinion(2);
            CompanFragment cf = (CompanFragment) a.fragments.get(2);
            ListView list = cf.getView().findViewById(R.id.listview);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            // Opening an unfollowed company only shows a toast and starts nothing.
            assertEquals("您还未关注该企业，无法查看", lastToast());
            assertNull(started(a));

            TextView focus = list.getAdapter().getView(0, null, list).findViewById(R.id.company_focus);
            assertEquals("关注", focus.getText().toString());
            focus.performClick();
            // The follow request updates the Company item's isFocus from 0 to 1, and the button
            // label follows it.
            waitFor(() -> ((Company) list.getAdapter().getItem(0)).isFocus == 1);
            assertEquals("取消关注", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.company_focus)).getText().toString());

            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            Intent feed = shadowOf(a).getNextStartedActivity();
            assertEquals(5, feed.getIntExtra("companyId", 0));
            ActivityController<CompanyActivity> controller = Robolectric.buildActivity(CompanyActivity.class, feed).setup();
            // Turned, the screen shows the company's feed again.
            CompanyActivity c = controller.recreate().get();
            assertEquals("某某化工有限公司", ((TextView) c.findViewById(R.id.title_text)).getText().toString());
            ListView rows = c.findViewById(R.id.listview);
            waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
            rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
            assertEquals("d1005", shadowOf(c).getNextStartedActivity().getStringExtra("documentId"));

            // Unfollow flips it back.
            list.getAdapter().getView(0, null, list).findViewById(R.id.company_focus).performClick();
            waitFor(() -> ((Company) list.getAdapter().getItem(0)).isFocus == 0);
        } finally {
            // Resets the shared server user to non-VIP even when an assertion fails, so the flag
            // does not carry into other tests.
            setVip(false);
        }
    }

    @Test
    public void cityStatusLimitAndExpiry() throws Exception {
        // Three other cities followed for a day reach the three-city limit, so the first cell is a
        // fourth city with focusStatus -1.
        readerFollowing(102, DAY, 103, DAY, 104, DAY);
        OpinionActivity a = opinion(1);
        GridView grid = cityGrid(a);
        // A fourth city: focusStatus -1 toasts the tips and opens nothing.
        tapCity(grid, 0);
        waitFor(() -> "最多可关注3个城市".equals(lastToast()));
        assertNull(started(a));

        // An expired city (focusStatus 2): red dot, a warning, nothing opens.
        readerFollowing(101, -DAY);
        OpinionActivity b = opinion(1);
        GridView grid2 = cityGrid(b);
        assertEquals(View.VISIBLE, grid2.getAdapter().getView(0, null, grid2).findViewById(R.id.gridview_province_dot).getVisibility());
        tapCity(grid2, 0);
        dialogWith("已过期").findViewById(R.id.ok).performClick();
        assertNull(started(b));
    }
}
