/*
 * Drives the comment, reply, message-centre and my-box screens under Robolectric against the stub
 * server that AppTestBase starts before each test. Most tests log in through LoginActivity first,
 * then build each screen from the intent the previous screen started, checked by next, and wait
 * with waitFor until rows carrying known comment texts appear. The helpers share one convention:
 * the comment popup is the application's latest popup window, send types into it and waits for an
 * expected toast, and row finds items by their comment text in either Comment or NewsComment.
 * Posted texts carry System.nanoTime so a run's own post can be told apart from earlier posts on
 * the same news item or topic.
 */
package com.pellevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellevia.android.activitys.CommentActivity;
import com.pellevia.android.activitys.DetailsActivity;
import com.pellevia.android.activitys.LoginActivity;
import com.pellevia.android.activitys.MessageCenterActivity;
import com.pellevia.android.activitys.ReplyActivity;
import com.pellevia.android.activitys.TopicActivity;
import com.pellevia.android.api.Comment;
import com.pellevia.android.api.NewsComment;
import com.pellevia.android.utils.SharedPrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: comments (J21), replies (J22), the message centre and my box (J16). */
public class CommentJobsTest extends AppTestBase {

    /**
     * Opens a news item's comment list with type 0 and newsid as a string extra, the same extras
     * the article test asserts the detail page sends.
     */
    private static CommentActivity comments(String newsid) throws Exception {
        Intent intent = new Intent().putExtra("type", 0).putExtra("newsid", newsid);
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    /** Row position of the comment or message whose text is text (-1 when absent). */
    private static int row(ListView list, String text) {
        // Items that are neither Comment nor NewsComment compare against null, and
        // text.equals(null) is false, so they never match; for rows ["好文章，数据很详实", "期待后续报道"],
        // row(list, "期待后续报道") returns 1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (text.equals(item instanceof Comment ? ((Comment) item).comment : item instanceof NewsComment ? ((NewsComment) item).comment : null)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * No activity field holds the popup; the application's latest popup is taken, so a click on
     * comment_bottom or on a row must have opened it before send or popup runs.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types text into the comment popup and taps send, then waits for the answer's toast. */
    private static void send(String text, String toast) throws Exception {
        // Resetting first keeps a toast with the same text from an earlier step, such as a
        // previous 评论成功, from ending this wait before the new answer arrives.
        ShadowToast.reset();
        View box = popup().getContentView();
        ((EditText) box.findViewById(R.id.comment_dialog_text)).setText(text);
        box.findViewById(R.id.comment_dialog_send).performClick();
        // waitFor throws an AssertionError after 10 s if the expected toast never shows.
        waitFor(() -> toast.equals(lastToast()));
    }

    /**
     * A click on a row opens the comment popup aimed at that row's comment, so the text sent is a
     * reply; getView with a null convertView builds a fresh row to pass as the clicked view.
     */
    private static void replyTo(ListView list, int pos, String text) throws Exception {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        send(text, "评论成功");
    }

    /**
     * The article path: the detail page's comment entry, then posting, liking and replying on the
     * comment list, then the reply page's intent.
     */
    @Test
    public void articleCommentsListPostLikeReplyAndViewAll() throws Exception {
        login("demo", "demo123");
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("newsid", 101)).setup().get();
        WebView web = details.findViewById(R.id.details_webview);
        // The WebViewClient the activity set is called as if the page had finished loading, before
        // the detail list's rows are used.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        ListView detailList = details.findViewById(R.id.articleDetailsViewGroup);
        // Row 1 of the detail list holds the comment entry; a freshly built view of that row gets
        // the click.
        detailList.getAdapter().getView(1, null, detailList).findViewById(R.id.details_comment).performClick();
        Intent intent = next(details, CommentActivity.class);
        assertEquals(0, intent.getIntExtra("type", -1));
        assertEquals("101", intent.getStringExtra("newsid"));

        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // Both comments the stub server seeds for news 101 must be listed before anything is
        // posted.
        waitFor(() -> row(list, "好文章，数据很详实") >= 0 && row(list, "期待后续报道") >= 0);

        activity.findViewById(R.id.comment_bottom).performClick();
        send("写一条评论" + System.nanoTime(), "评论成功");

        // The position is looked up after posting, since a new comment can shift rows.
        int pos = row(list, "好文章，数据很详实");
        int likes = ((Comment) list.getAdapter().getItem(pos)).likes;
        list.getAdapter().getView(pos, null, list).findViewById(R.id.listview_comment_up).performClick();
        waitFor(() -> "点赞成功".equals(lastToast()));
        // The item at the same position is read again, so this holds only if the like updates that
        // row's Comment and the row order stays the same.
        assertEquals(likes + 1, ((Comment) list.getAdapter().getItem(pos)).likes);

        replyTo(list, pos, "回复" + System.nanoTime());

        // The reply container opens ReplyActivity with the row's Comment as a serializable extra
        // plus the newsid, checked against the seeded comment's cid.
        list.getAdapter().getView(pos, null, list).findViewById(R.id.listview_comment_replay_container).performClick();
        Intent replies = next(activity, ReplyActivity.class);
        assertEquals("601", ((Comment) replies.getSerializableExtra("comment")).cid);
        assertEquals("101", replies.getStringExtra("newsid"));
    }

    /**
     * As a second user, opens the seeded comment's reply page and repeats the like and reply
     * checks on its reply list.
     */
    @Test
    public void repliesListLikeAndReply() throws Exception {
        login("reader", "reader123");
        CommentActivity activity = comments("101");
        ListView list = activity.findViewById(R.id.listview);
        waitFor(() -> row(list, "期待后续报道") >= 0);
        list.getAdapter().getView(row(list, "期待后续报道"), null, list)
                .findViewById(R.id.listview_comment_replay_container).performClick();
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, next(activity, ReplyActivity.class)).setup().get();
        ListView replies = reply.findViewById(R.id.listview);
        waitFor(() -> row(replies, "我也是") >= 0);
        assertEquals(View.VISIBLE, reply.findViewById(R.id.reply_img1).getVisibility());

        int pos = row(replies, "我也是");
        int likes = ((Comment) replies.getAdapter().getItem(pos)).likes;
        replies.getAdapter().getView(pos, null, replies).findViewById(R.id.listview_comment_up).performClick();
        waitFor(() -> "点赞成功".equals(lastToast()));
        assertEquals(likes + 1, ((Comment) replies.getAdapter().getItem(pos)).likes);

        replyTo(replies, pos, "再回复" + System.nanoTime());
    }

    /**
     * The topic path: TopicActivity's title menu reads 评论 and opens CommentActivity with type 1
     * and tid as a string, 7 here from the int extra.
     */
    @Test
    public void topicCommentsListPostAndReply() throws Exception {
        login("demo", "demo123");
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, new Intent()
                .putExtra("topicId", 7).putExtra("topicName", "蓝天保卫战")).setup().get();
        TextView entry = topic.findViewById(R.id.title_menu_text);
        assertEquals("评论", entry.getText().toString());
        entry.performClick();
        Intent intent = next(topic, CommentActivity.class);
        assertEquals(1, intent.getIntExtra("type", 0));
        assertEquals("7", intent.getStringExtra("tid"));
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        waitFor(() -> row(list, "专题做得好") >= 0);

        String text = "专题评论" + System.nanoTime();
        activity.findViewById(R.id.comment_bottom).performClick();
        send(text, "评论成功");
        // A fresh CommentActivity with the same intent loads the list again from the server, which
        // is where the posted text is looked for; the first activity's list is not checked for it.
        CommentActivity again = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ListView list2 = again.findViewById(R.id.listview);
        waitFor(() -> row(list2, text) >= 0);
        replyTo(list2, row(list2, text), "专题回复");

        // The comment's reply page answers it on the same topic.
        CommentActivity third = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ListView list3 = third.findViewById(R.id.listview);
        waitFor(() -> row(list3, text) >= 0);
        list3.getAdapter().getView(row(list3, text), null, list3).findViewById(R.id.listview_comment_replay_container).performClick();
        // The reply page built from this row must post its reply on the same topic, answering the
        // reply made above.
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, next(third, ReplyActivity.class)).setup().get();
        ListView replies = reply.findViewById(R.id.listview);
        waitFor(() -> row(replies, "专题回复") >= 0);
        replyTo(replies, row(replies, "专题回复"), "回复页回复");
    }

    /**
     * Starts MainActivity with consent already stored, then opens the message centre, my box and
     * my comments from the mine tab; each next call takes the intent started by the click just
     * before it, so clicks and next calls must stay paired.
     */
    @Test
    public void messageCentreAndBoxFromMineTab() throws Exception {
        login("reader", "reader123");
        MainActivity main = agreedStart().get();
        // The news tab's first frame, before the user moves on.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The mine tab's views are found through the activity only after idle lets the fragment
        // switch finish.
        main.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        main.findViewById(R.id.mine_me_message_container).performClick();
        Intent intent = next(main, MessageCenterActivity.class);
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup().get();
        ListView list = center.findViewById(R.id.listview);
        waitFor(() -> row(list, "同意") >= 0);
        int pos = row(list, "同意");
        View view = list.getAdapter().getView(pos, null, list);
        // A message row's subtext is the reply text prefixed with 回复了你：.
        assertEquals("回复了你：同意", ((TextView) view.findViewById(R.id.listview_message_subtext)).getText().toString());
        list.performItemClick(view, pos, pos);
        Intent open = next(center, DetailsActivity.class);
        assertEquals("101", open.getStringExtra("newsid"));
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
        TextView title = details.findViewById(R.id.details_header_title_view);
        // The detail header title fills in once the article's answer arrives, so it is waited for.
        waitFor(() -> "全国空气质量持续改善".equals(title.getText().toString()));

        main.findViewById(R.id.mine_me_box).performClick();
        intent = next(main, MessageCenterActivity.class);
        // The box is the same activity with mType 1; its list holds the user's topic comment and
        // article comment.
        assertEquals(1, intent.getIntExtra("mType", -1));
        MessageCenterActivity box = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup().get();
        ListView boxList = box.findViewById(R.id.listview);
        waitFor(() -> row(boxList, "专题做得好") >= 0 && row(boxList, "好文章，数据很详实") >= 0);

        main.findViewById(R.id.mine_me_comment).performClick();
        intent = next(main, MessageCenterActivity.class);
        // mType 4 titles the page 我的评论.
        assertEquals(4, intent.getIntExtra("mType", -1));
        MessageCenterActivity mine = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup().get();
        assertEquals("我的评论", ((TextView) mine.findViewById(R.id.title_text)).getText().toString());
        ListView mineList = mine.findViewById(R.id.listview);
        waitFor(() -> row(mineList, "专题做得好") >= 0);
    }

    /**
     * An empty comment is refused on the spot with a toast, so no wait is needed, and the popup
     * stays open.
     */
    @Test
    public void emptyCommentIsRefusedAndPopupStays() throws Exception {
        login("demo", "demo123");
        CommentActivity activity = comments("101");
        activity.findViewById(R.id.comment_bottom).performClick();
        // Idling lets the popup show before its send button is taken.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        popup().getContentView().findViewById(R.id.comment_dialog_send).performClick();
        assertEquals("输入不能为空", lastToast());
        assertTrue(popup().isShowing());
    }

    /**
     * Without a login, the comment bar shows a dialog whose ok button starts LoginActivity for
     * result with request code 123; after logging in, result code 1 delivered to the activity
     * yields 登录成功 and posting then succeeds.
     */
    @Test
    public void notLoggedInAsksToLoginThenComments() throws Exception {
        CommentActivity activity = comments("101");
        activity.findViewById(R.id.comment_bottom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ShadowActivity.IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(123, result.requestCode);
        assertEquals(LoginActivity.class.getName(), result.intent.getComponent().getClassName());
        login("demo", "demo123");
        shadowOf(activity).receiveResult(result.intent, 1, null);
        assertEquals("登录成功", lastToast());
        activity.findViewById(R.id.comment_bottom).performClick();
        send("登录后评论" + System.nanoTime(), "评论成功");
    }

    /**
     * Each round reopens the list and replies once more, so round n sees n−1 replies; on round 3,
     * with two replies, view-all is still GONE, and after the third reply it shows 查看全部3条回复, the
     * reply page titled 3条回复.
     */
    @Test
    public void replyCountShowsViewAllFromThreeReplies() throws Exception {
        login("demo", "demo123");
        String text = "计数" + System.nanoTime();
        CommentActivity activity = comments("102");
        activity.findViewById(R.id.comment_bottom).performClick();
        send(text, "评论成功");
        for (int n = 1; n <= 3; n++) {
            CommentActivity again = comments("102");
            ListView list = again.findViewById(R.id.listview);
            waitFor(() -> row(list, text) >= 0);
            View all = list.getAdapter().getView(row(list, text), null, list).findViewById(R.id.listview_comment_all);
            if (n == 3) {
                assertEquals(View.GONE, all.getVisibility());
            }
            replyTo(list, row(list, text), "第" + n + "条");
        }
        CommentActivity last = comments("102");
        ListView list = last.findViewById(R.id.listview);
        waitFor(() -> row(list, text) >= 0);
        TextView all = list.getAdapter().getView(row(list, text), null, list).findViewById(R.id.listview_comment_all);
        assertEquals(View.VISIBLE, all.getVisibility());
        assertEquals("查看全部3条回复", all.getText().toString());
        ((View) all.getParent()).performClick();
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, next(last, ReplyActivity.class)).setup().get();
        assertEquals("3条回复", ((TextView) reply.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void messageWithAPlainOrEmptyPictureKeepsItsOtherFields() throws Exception {
        // A plain string pic is kept with the other fields, isshown landing in isShown.
        NewsComment plain = NewsComment.parserObject(new JSONObject("{\"pic\":\"https://img.example/p.jpg\",\"username\":\"reader\",\"isshown\":0}"));
        assertEquals("https://img.example/p.jpg", plain.pic);
        assertEquals("reader", plain.username);
        assertEquals(0, plain.isShown);
        // With pic as an empty array the parse still yields the username.
        assertEquals("reader", NewsComment.parserObject(new JSONObject("{\"pic\":[],\"username\":\"reader\"}")).username);
    }

    /**
     * A stored token the stub server no longer accepts makes the message-centre request lead the
     * app to clear the login; the wait ends once login_username reads empty.
     */
    @Test
    public void errorTwoClearsLogin() throws Exception {
        login("demo", "demo123");
        SharedPrefUtils.setString("login_token", "tk-from-before-another-device-logged-in");
        Robolectric.buildActivity(MessageCenterActivity.class, new Intent().putExtra("mType", 0)).setup();
        waitFor(() -> SharedPrefUtils.getString("login_username", "").isEmpty());
    }
}
