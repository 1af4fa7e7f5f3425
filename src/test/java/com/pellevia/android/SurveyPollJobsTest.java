/*
 * Tests surveys and polls under Robolectric: the survey tab list, answering and submitting in
 * QuestionActivity, the read-only review of a user's own answers, the mine tab's poll list,
 * filtering and voting in VoteNativeActivity, the ranking page, the info page with a vote token,
 * and the login prompts. The helpers build QuestionActivity or VoteNativeActivity from an intent
 * and wait for their asynchronously loaded content before returning. answer() picks options and
 * commits, then waits for a toast. Poll items are read through the HeaderViewListAdapter's wrapped
 * adapter, because position 0 of the ListView itself is the header.
 */
package com.pellevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevia.android.activitys.LoginActivity;
import com.pellevia.android.activitys.MessageCenterActivity;
import com.pellevia.android.activitys.MySurveyActivity;
import com.pellevia.android.activitys.QuestionActivity;
import com.pellevia.android.activitys.VoteActivity;
import com.pellevia.android.activitys.VoteNativeActivity;
import com.pellevia.android.activitys.VoteResultActivity;
import com.pellevia.android.activitys.WebViewActivity;
import com.pellevia.android.api.GetSurvey;
import com.pellevia.android.api.News;
import com.pellevia.android.api.VoteDetails;
import com.pellevia.android.utils.SharedPrefUtils;
import com.pellevia.android.widget.QuestionView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Issue 7: surveys (J8, J9) and polls (J23-J25). Each test that changes server state uses its own user/survey pair. */
public class SurveyPollJobsTest extends AppTestBase {

    /**
     * Maps option index 0..2 to the views for options A..C; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] OPTIONS = {R.id.question_option1, R.id.question_option2, R.id.question_option3};
    /**
     * Used bare by the not-logged-in test and with ?id=…&token=… appended by the token checks.
     */
    private static final String INTRO9 = "https://poll-service.example/hjb/page/intro9.html";

    private static MainActivity main(int tab) {
        MainActivity main = agreedStart().get();
        main.findViewById(tab).performClick();
        return main;
    }

    /**
     * Builds a fresh row view and passes pos as both the position and the id.
     */
    private static void tap(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /**
     * Assumes every child of the container is a QuestionView, in question order.
     */
    private static QuestionView question(QuestionActivity q, int i) {
        return (QuestionView) ((LinearLayout) q.findViewById(R.id.questions_container)).getChildAt(i);
    }

    private static void pick(QuestionActivity q, int i, int option) {
        question(q, i).findViewById(OPTIONS[option]).performClick();
    }

    private static void commit(QuestionActivity q) throws Exception {
        // Clearing toasts first makes waitFor see only this submission's toast; an older toast
        // would end the wait at once.
        ShadowToast.reset();
        q.findViewById(R.id.exam_commit).performClick();
        waitFor(() -> lastToast() != null);
    }

    /** Answers option A of every question, plus C of question 2 (multiple choice in both surveys), and submits. */
    private static QuestionActivity answer(Intent intent) throws Exception {
        QuestionActivity q = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
        LinearLayout c = q.findViewById(R.id.questions_container);
        // Questions load asynchronously; the container has no children until they arrive.
        waitFor(() -> c.getChildCount() > 0);
        for (int i = 0; i < c.getChildCount(); i++) {
            pick(q, i, 0);
        }
        // Question 2 is index 1 and option C is index 2, so that question ends with A and C
        // selected.
        pick(q, 1, 2);
        commit(q);
        return q;
    }

    /**
     * Builds the launch intent directly, without going through a list screen.
     */
    private static Intent questions(int surveyId) {
        return new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class)
                .putExtra("surveyId", surveyId).putExtra("questionName", "问卷").putExtra("pageType", 0);
    }

    private static VoteNativeActivity poll(Intent intent) throws Exception {
        VoteNativeActivity vn = Robolectric.buildActivity(VoteNativeActivity.class, intent).setup().get();
        ListView lv = vn.findViewById(R.id.listview);
        // Four rows means the header plus three items, the item count that the clear-filter check
        // in the J23 test expects.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
        return vn;
    }

    private static Intent poll9() {
        // Only voteid is set; no picture fields are set.
        News.VoteInfo info = new News.VoteInfo();
        info.voteid = "9";
        return new Intent(RuntimeEnvironment.getApplication(), VoteNativeActivity.class).putExtra("voteinfo", info);
    }

    private static ListAdapter items(VoteNativeActivity vn) {
        return ((HeaderViewListAdapter) ((ListView) vn.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter();
    }

    private static View header(VoteNativeActivity vn) {
        ListView lv = vn.findViewById(R.id.listview);
        // Position 0 of the ListView's own adapter is the header view.
        return lv.getAdapter().getView(0, null, lv);
    }

    private static String votes(ListAdapter items, int pos) {
        // The rank view of an item row shows its vote count, as "票数：" followed by the number.
        return ((TextView) items.getView(pos, null, null).findViewById(R.id.vote_details_rank)).getText().toString();
    }

    // J8: the survey tab, the login hint, then questions answered and submitted.
    @Test
    public void surveyTabTakesSurvey() throws Exception {
        MainActivity main = main(R.id.main_tab_survey);
        // The code assumes the survey tab's fragment is at index 1 of the fragment list.
        ListView list = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        tap(list, 0);
        assertEquals("调查需要登录后才能进行，请您到'我的'中登录！", lastToast());

        // Clears the logged-out toast so it can't be mistaken for a later one.
        ShadowToast.reset();
        login("demo", "demo123");
        tap(list, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(5, intent.getIntExtra("surveyId", 0));
        assertEquals("环保意识调查", intent.getStringExtra("questionName"));
        QuestionActivity q = answer(intent);
        assertEquals("提交成功!", lastToast());
        assertTrue(q.isFinishing());

        // The loading footer's row opens nothing; a pull empties the list at once and fills it again.
        list.performItemClick(null, 2, 2);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        pullToRefresh(((View) list.getParent()));
        list.layout(0, 0, 480, 800);
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    // J9: mine tab "我的调查" lists my answered survey; a tap shows my answers read-only.
    @Test
    public void mySurveysShowMyAnswers() throws Exception {
        login("reader", "reader123");
        // reader answers survey 6 first so that it appears under 我的调查.
        answer(questions(6));
        assertEquals("提交成功!", lastToast());

        MainActivity main = main(R.id.main_tab_mine);
        main.findViewById(R.id.mine_me_my_vote).performClick();
        MySurveyActivity my = open(main, MySurveyActivity.class);
        ListView list = my.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() > 0);
        int pos = 0;
        // Scans until survey 6, since the list's order is not assumed.
        while (((GetSurvey.Survey) list.getAdapter().getItem(pos)).surveyId != 6) {
            pos++;
        }
        tap(list, pos);
        QuestionActivity q = open(my, QuestionActivity.class);
        waitFor(() -> ((LinearLayout) q.findViewById(R.id.questions_container)).getChildCount() == 2);
        // Reviewing an answered survey hides the submit button.
        assertEquals(View.GONE, q.findViewById(R.id.exam_commit).getVisibility());
        TextView title = question(q, 1).findViewById(R.id.question_title);
        // The title carries the user's own answers, A and C, appended.
        assertEquals("以下哪些属于可回收物（多选）(A)(C)", title.getText().toString());
        // Tapping B in read-only mode leaves the stored selection of 0 and 2 unchanged.
        pick(q, 1, 1);
        assertEquals(Arrays.asList("0", "2"), question(q, 1).getUserSelect());
    }

    // J23: mine tab "我的投票" lists the polls with their state; a poll filters, votes, opens its info page.
    @Test
    public void minePollRowOpensPollAndVotes() throws Exception {
        // The controller is kept so the activity can be paused and resumed after logging in.
        ActivityController<MainActivity> controller = agreedStart();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_tab_mine).performClick();
        // Logged out, the row asks for a login first.
        main.findViewById(R.id.mine_me_poll).performClick();
        // Logged out, the row shows a popup window instead of starting an activity.
        assertTrue(shadowOf(main.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        login("demo", "demo123");
        // Pausing and resuming makes the mine tab see the new login.
        controller.pause().resume();
        main.findViewById(R.id.mine_me_poll).performClick();
        MessageCenterActivity mc = open(main, MessageCenterActivity.class);
        ListView list = mc.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        tap(list, 0);
        // The first poll in the list is expired and only shows a toast; the second opens.
        assertEquals("该投票已过期", lastToast());
        tap(list, 1);
        VoteNativeActivity vn = poll(shadowOf(mc).getNextStartedActivity());

        ListAdapter items = items(vn);
        View header = header(vn);
        ((EditText) header.findViewById(R.id.vote_search_input)).setText("白");
        header.findViewById(R.id.vote_search).performClick();
        assertEquals(1, items.getCount());
        assertEquals("白河", ((VoteDetails.Item) items.getItem(0)).title);
        // The count before voting lets the test check an increase of exactly one.
        int before = ((VoteDetails.Item) items.getItem(0)).votes;
        ShadowToast.reset();
        items.getView(0, null, null).findViewById(R.id.vote_btn_container).performClick();
        waitFor(() -> lastToast() != null);
        assertEquals("投票成功", lastToast());
        assertEquals("票数：" + (before + 1), votes(items, 0));
        ((EditText) header.findViewById(R.id.vote_search_input)).setText("");
        header.findViewById(R.id.vote_search).performClick();
        // An empty search restores all three items.
        assertEquals(3, items.getCount());
    }

    // The poll's background is its own image, not the list entry's picture.
    @Test
    public void pollBackgroundIsItsOwnImage() throws Exception {
        // The server's handler threads append to this list while the test thread reads it, hence a
        // thread-safe list.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", x -> {
            asked.add(x.getRequestURI().getPath());
            // Replies 404 with no body (length -1); only the requested paths matter.
            x.sendResponseHeaders(404, -1);
            x.close();
        });
        images.start();
        String base = "http://127.0.0.1:" + images.getAddress().getPort();
        // Points poll 9's background at the local server; the finally block restores it so later
        // tests see the stored value.
        JSONObject vote = ((JSONObject) serverState("d")).getJSONArray("votes").getJSONObject(0);
        String bg = vote.getString("bgimage");
        vote.put("bgimage", base + "/9bg.jpg");
        try {
            News.VoteInfo info = new News.VoteInfo();
            info.voteid = "9";
            // The list entry's picture also points at the local server, so a request for it would
            // show up in asked.
            info.top2image = base + "/9row.jpg";
            poll(new Intent(RuntimeEnvironment.getApplication(), VoteNativeActivity.class).putExtra("voteinfo", info));
            waitFor(() -> !asked.isEmpty());
            // Exactly one request was made, and it was for the background.
            assertEquals(Collections.singletonList("/9bg.jpg"), asked);
        } finally {
            vote.put("bgimage", bg);
            images.stop(0);
        }
    }

    // J24 and the item link: the rank button lists items by votes; a row's page votes for that item.
    @Test
    public void rankingListsByVotesAndItemPageVotes() throws Exception {
        login("reader", "reader123");
        VoteNativeActivity vn = poll(poll9());
        header(vn).findViewById(R.id.vote_header_rank).performClick();
        VoteResultActivity rank = open(vn, VoteResultActivity.class);
        ListView list = rank.findViewById(R.id.listview);
        // The ranking loads asynchronously; the test waits for all three items.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        Integer[] v = new Integer[3];
        for (int i = 0; i < 3; i++) {
            v[i] = ((VoteDetails.Item) list.getAdapter().getItem(i)).votes;
            // Ranks run 1, 2, 3 down the list.
            assertEquals(i + 1, ((VoteDetails.Item) list.getAdapter().getItem(i)).rank);
        }
        Integer[] sorted = v.clone();
        Arrays.sort(sorted, Collections.reverseOrder());
        // Votes must already be in descending order: reverse-sorting a copy must give the same
        // sequence.
        assertEquals(Arrays.asList(sorted), Arrays.asList(v));

        VoteDetails.Item top = (VoteDetails.Item) list.getAdapter().getItem(0);
        tap(list, 0);
        WebViewActivity page = open(rank, WebViewActivity.class);
        // The item's HTML, from its "links".
        assertEquals(top.link, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        assertTrue(top.link.startsWith("<p>"));
        ShadowToast.reset();
        // The page's vote area votes for the item shown.
        page.findViewById(R.id.vote_area).performClick();
        waitFor(() -> lastToast() != null);
        assertEquals("投票成功", lastToast());
    }

    // J25: the poll's info page opens VoteActivity, which adds the user's id and vote token.
    @Test
    public void pollInfoPageOpensVoteActivityWithToken() throws Exception {
        login("demo", "demo123");
        VoteNativeActivity vn = poll(poll9());
        header(vn).findViewById(R.id.vote_header_info).performClick();
        waitFor(() -> shadowOf(vn).peekNextStartedActivity() != null);
        VoteActivity page = open(vn, VoteActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // demo's id is 1; the token is whatever the login stored under login_votetoken.
        assertEquals(INTRO9 + "?id=1&token=" + SharedPrefUtils.getString("login_votetoken", ""), url);
        assertTrue(url.contains("&token=vt"));
    }

    // Rules: an unanswered question stops the submission; single choice keeps one, multiple choice several.
    @Test
    public void unansweredQuestionAndMultipleChoice() throws Exception {
        login("reader", "reader123");
        QuestionActivity q = Robolectric.buildActivity(QuestionActivity.class, questions(5)).setup().get();
        waitFor(() -> ((LinearLayout) q.findViewById(R.id.questions_container)).getChildCount() == 3);
        // With nothing answered, the first question is reported.
        commit(q);
        assertEquals("您的第1题还未回答，请继续", lastToast());
        pick(q, 0, 0);
        // Question 1 is single choice: picking B after A keeps only "1".
        pick(q, 0, 1);
        pick(q, 1, 0);
        pick(q, 1, 2);
        pick(q, 1, 1);
        // Question 2 is multiple choice: A, C, then B twice toggles B on and off again, leaving
        // "0" and "2".
        pick(q, 1, 1);
        assertEquals(Collections.singletonList("1"), question(q, 0).getUserSelect());
        assertEquals(Arrays.asList("0", "2"), question(q, 1).getUserSelect());
        commit(q);
        // Question 3 is still unanswered, so the activity stays open.
        assertEquals("您的第3题还未回答，请继续", lastToast());
        assertFalse(q.isFinishing());
    }

    // Rule: a second submission of the same survey is refused with 300011.
    @Test
    public void repeatSubmissionIsRefused() throws Exception {
        login("reader", "reader123");
        answer(questions(5));
        assertEquals("提交成功!", lastToast());
        // The second submission of survey 5 by the same user is refused, and the activity stays
        // open.
        QuestionActivity again = answer(questions(5));
        assertEquals("您已经提交过此调查问卷，谢谢您的参与！", lastToast());
        assertFalse(again.isFinishing());
    }

    // Rule: voting when not logged in asks for a login, in the poll and on a poll web page.
    @Test
    public void voteWhenNotLoggedInAsksForLogin() throws Exception {
        // Nobody is logged in; the vote button opens a dialog whose OK starts LoginActivity for a
        // result.
        VoteNativeActivity vn = poll(poll9());
        items(vn).getView(0, null, null).findViewById(R.id.vote_btn_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(vn).getNextStartedActivityForResult().intent.getComponent().getClassName());

        VoteActivity page = Robolectric.buildActivity(VoteActivity.class, new Intent(RuntimeEnvironment.getApplication(), VoteActivity.class)
                .putExtra("url", INTRO9).putExtra("title", "活动说明")).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // Logged out, VoteActivity loads no URL and asks for a login instead.
        assertEquals(null, shadowOf(web).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent toLogin = shadowOf(page).getNextStartedActivityForResult().intent;
        LoginActivity login = login("reader", "reader123");
        // Passing LoginActivity's own result back makes the page load the URL with reader's id, 2,
        // and the stored token.
        shadowOf(page).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        assertEquals(INTRO9 + "?id=2&token=" + SharedPrefUtils.getString("login_votetoken", ""), shadowOf(web).getLastLoadedUrl());
    }
}
