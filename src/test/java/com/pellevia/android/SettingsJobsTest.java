/*
 * Drives the settings, info web pages, feedback form, cache clearing, photo report upload and
 * privacy consent screens under Robolectric. Each test clicks real views and then checks the
 * intents those clicks started, the toasts, the dialogs, the stored preferences or the server
 * state. A screen is reached by taking the intent the previous screen started and building the
 * target activity from it, so every step depends on the click before it having started something.
 * The upload tests share one chain of steps: deliver a picker result, choose a column through
 * SelectColumnActivity, type the form fields and press upload_start.
 */
package com.pellevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.lzy.imagepicker.bean.ImageItem;
import com.pellevia.android.activitys.FeedbackActivity;
import com.pellevia.android.activitys.LoginActivity;
import com.pellevia.android.activitys.MessageCenterActivity;
import com.pellevia.android.activitys.PrivacyActivity;
import com.pellevia.android.activitys.SelectColumnActivity;
import com.pellevia.android.activitys.SettingsActivity;
import com.pellevia.android.activitys.UploadImageActivity;
import com.pellevia.android.activitys.WebViewActivity;
import com.pellevia.android.api.NewsComment;
import com.pellevia.android.utils.SharedPrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Issue 9: settings, info pages, feedback, clear cache, the photo report and the privacy consent. */
public class SettingsJobsTest extends AppTestBase {

    /**
     * Starts MainActivity after consent and switches to the mine tab, so the mine_me_* rows exist
     * and can be clicked on the returned activity.
     */
    private static MainActivity mineTab() {
        MainActivity main = agreedStart().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        return main;
    }

    /**
     * The cast assumes the id belongs to a TextView; another view type throws ClassCastException,
     * and an id not in the layout throws NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads from whichever dialog Robolectric saw last, so call it right after the dialog in
     * question appears; any later dialog would replace it.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Returns the content of the most recent popup window shown anywhere in the application, which
     * is the camera/album chooser in these tests.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Only sets the field; the activity reads it later, when a submit button is clicked.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void settingsFromMineTabStoresChoicesAndOpensPages() throws Exception {
        // The helper leaves the mine tab selected, so the settings row is present.
        MainActivity main = mineTab();
        main.findViewById(R.id.mine_me_settings).performClick();
        // Builds SettingsActivity from the intent MainActivity actually started, so it sees the
        // same extras as a real launch.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next(main, SettingsActivity.class)).setup().get();
        assertEquals("中", text(settings, R.id.settings_textsize_info));

        // Changes the text size from its default label to the big choice.
        settings.findViewById(R.id.settings_textsize).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textsize_big).performClick();
        // Runs the posted main-looper work, such as the dialog closing and the label refreshing,
        // before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("大", text(settings, R.id.settings_textsize_info));
        settings.findViewById(R.id.settings_wifi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wifi_small).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("极省流量(不下载图)", text(settings, R.id.settings_wifi_info));
        // The low-data choice is stored as 2 under "wifi"; the default of 1 passed here is
        // returned only if the key is absent.
        assertEquals(2, SharedPrefUtils.getInt("wifi", 1));

        // These are three parallel arrays: index i of rows, titles and urls describes one row, so
        // all three must keep the same length and order.
        int[] rows = {R.id.settings_aboutus, R.id.settings_service, R.id.settings_copyright, R.id.settings_offical_website};
        String[] titles = {"关于我们", "服务协议", "版权信息", "官方网站"};
        String[] urls = {"https://news-app.example/about_us.html", "https://news-app.example/agreement.html",
                "https://news-app.example/copyright.html", "https://app.newsportal.example"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // The page may be started asynchronously; peek leaves the intent in place so next can
            // still take it.
            waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
            Intent page = next(settings, WebViewActivity.class);
            assertEquals(titles[i], page.getStringExtra("title"));
            assertEquals(urls[i], page.getStringExtra("url"));
        }
        // Only checks that the feedback row opens FeedbackActivity.
        settings.findViewById(R.id.settings_feedback).performClick();
        next(settings, FeedbackActivity.class);
    }

    @Test
    public void infoPagesOpenFollowLinksAndHandOverDownloads() throws Exception {
        MainActivity main = mineTab();
        // next consumes each started intent, so every row's page is read before the next row is
        // clicked.
        main.findViewById(R.id.mine_me_about).performClick();
        assertEquals("关于我们", next(main, WebViewActivity.class).getStringExtra("title"));
        main.findViewById(R.id.mine_me_greement).performClick();
        assertEquals("https://news-app.example/agreement.html", next(main, WebViewActivity.class).getStringExtra("url"));
        main.findViewById(R.id.mine_me_privacy).performClick();
        // The privacy row's intent is built into a real WebViewActivity so its title view, WebView
        // load and settings can be checked.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next(main, WebViewActivity.class)).setup().get();
        assertEquals("隐私声明", text(page, R.id.title_text));
        WebView web = page.findViewById(R.id.webview);
        assertEquals("https://news-app.example/private.html", shadowOf(web).getLastLoadedUrl());
        // A secure page loads no plain-HTTP parts.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // The client returns true and loads the link itself in the same WebView, so the last
        // loaded URL becomes the link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news-app.example/link.html"));
        assertEquals("https://news-app.example/link.html", shadowOf(web).getLastLoadedUrl());
        // The download listener receives an apk URL with empty user agent and content disposition,
        // and 10 as the content length; the page hands it to an ACTION_VIEW intent.
        shadowOf(web).getDownloadListener().onDownloadStart("https://news-app.example/app.apk", "", "", "application/vnd.android.package-archive", 10);
        Intent download = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://news-app.example/app.apk", download.getDataString());
    }

    @Test
    public void feedbackRejectsEmptyAndSendsText() throws Exception {
        // The activity is built without an intent, so it starts from an empty text field.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Submitting empty text shows a toast and leaves the activity open.
        feedback.findViewById(R.id.feedback_commit).performClick();
        assertEquals("输入不能为空", lastToast());
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.feedback_edittext, "页面加载慢");
        feedback.findViewById(R.id.feedback_commit).performClick();
        // Sending is asynchronous, so the test waits until the activity finishes before checking
        // the thanks toast.
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", lastToast());
    }

    @Test
    public void clearingCacheEmptiesBothCachesAndLowersTheSize() throws Exception {
        // Glide's singletons outlive a test's files; drop them so Glide uses this test's cache dir.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // tearDown is a private static method of Glide, reached only through reflection.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field wrapper = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        wrapper.setAccessible(true);
        // The static DiskLruCacheWrapper instance is cleared as well, so the next wrapper is
        // created for the current cache directory.
        wrapper.set(null, null);
        File glide = new File(MyApplication.sContext.getCacheDir(), "image_manager_disk_cache");
        glide.mkdirs();
        // Puts 2048 bytes in Glide's disk cache; together with the one-byte data file that makes
        // 2049 bytes, and 2049 / 1024 = 2.0009 shows as "2.0KB".
        new FileOutputStream(new File(glide, "a.0")).write(new byte[2048]);
        // Adds a one-byte file to the external cache directory, which clearing must delete.
        File data = new File(MyApplication.sContext.getExternalCacheDir(), "5_getnews");
        new FileOutputStream(data).write(1);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("2.0KB", text(settings, R.id.settings_cache_size));
        settings.findViewById(R.id.settings_clear_cache).performClick();
        assertEquals("清除完毕", lastToast());
        // After clearing, both caches count as zero bytes, shown as "0.0B".
        assertEquals("0.0B", text(settings, R.id.settings_cache_size));
        assertFalse(data.exists());
    }

    /** Real JPEGs of noise, over Luban's 100 KB, as the picker would return them. */
    private static ArrayList<ImageItem> picked(int count) throws Exception {
        ArrayList<ImageItem> items = new ArrayList<>();
        // Random RGB with full alpha (0xFF000000 ORed in) compresses badly, so a 400x400 JPEG at
        // quality 100 stays above the 100 KB checked below.
        int[] noise = new int[400 * 400];
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xFF000000 | (int) (Math.random() * 0xFFFFFF);
        }
        for (int i = 0; i < count; i++) {
            // The temp files carry the "pick" prefix; the photo report test later asserts the
            // uploaded picture's path lacks it, which shows a compressed copy went up.
            File f = File.createTempFile("pick", ".jpg");
            Bitmap.createBitmap(noise, 400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(f));
            assertTrue(f.length() > 100 * 1024);
            ImageItem item = new ImageItem();
            item.path = f.getPath();
            items.add(item);
        }
        return items;
    }

    /**
     * Builds the noise files and feeds them in as the picker's result.
     */
    private static void deliverImages(UploadImageActivity upload, int count) throws Exception {
        deliver(upload, picked(count));
    }

    private static void deliver(UploadImageActivity upload, ArrayList<ImageItem> items) {
        // getNextStartedActivity consumes the picker intent, so call this once per picker launch.
        Intent grid = shadowOf(upload).getNextStartedActivity();
        // Returns RESULT_FIRST_USER with the items under "extra_result_items", the result the
        // upload screen reads from the picker.
        shadowOf(upload).receiveResult(grid, Activity.RESULT_FIRST_USER, new Intent().putExtra("extra_result_items", items));
    }

    private static void chooseColumn(UploadImageActivity upload) throws Exception {
        // Opens SelectColumnActivity from the upload screen and builds it from the request the
        // upload screen made.
        upload.findViewById(R.id.upload_select_column).performClick();
        Intent request = next(upload, SelectColumnActivity.class);
        SelectColumnActivity select = Robolectric.buildActivity(SelectColumnActivity.class, request).setup().get();
        ListView list = select.findViewById(R.id.listview);
        // Columns load asynchronously; the list stays empty until they arrive.
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Taps the second row (position 1); the photo report test expects that to be column 32,
        // shown as "监测".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(1, shadowOf(select).getResultCode());
        // Hands the selection back under the same request intent and result code 1, as returning
        // from the screen would.
        shadowOf(upload).receiveResult(request, 1, shadowOf(select).getResultIntent());
    }

    @Test
    public void photoReportUploadsEveryFieldAndFile() throws Exception {
        login("demo", "demo123");
        MainActivity main = agreedStart().get();
        main.findViewById(R.id.main_tab_photo).performClick();
        popup().findViewById(R.id.photo_capture).performClick();
        Intent start = next(main, UploadImageActivity.class);
        // Started from the photo tab's capture entry, the upload screen gets "from" = 1.
        assertEquals(1, start.getIntExtra("from", 0));
        UploadImageActivity upload = Robolectric.buildActivity(UploadImageActivity.class, start).setup().get();
        // The first picker launch asks for the camera through the TAKE extra.
        assertTrue(shadowOf(upload).peekNextStartedActivity().getBooleanExtra("TAKE", false));
        deliverImages(upload, 1);

        // The second slot asks camera or album again; the album may fill the other three.
        upload.findViewById(R.id.upload_image_2).performClick();
        popup().findViewById(R.id.photo_album).performClick();
        assertFalse(shadowOf(upload).peekNextStartedActivity().hasExtra("TAKE"));
        // Four slots with one already filled leave a select limit of 3 for the album.
        assertEquals(3, com.lzy.imagepicker.ImagePicker.getInstance().getSelectLimit());
        deliverImages(upload, 2);

        chooseColumn(upload);
        assertEquals("选择栏目:32", lastToast());
        assertEquals("监测", text(upload, R.id.upload_column_name));
        // nanoTime makes the title unique, so the list check below finds this report and not one
        // left by another test.
        String title = "随手拍" + System.nanoTime();
        type(upload, R.id.upload_input_title, title);
        type(upload, R.id.upload_input_content, "河边有垃圾");
        type(upload, R.id.upload_text_1, "说明一");
        type(upload, R.id.upload_text_3, "说明三");
        upload.findViewById(R.id.upload_start).performClick();
        // The wait dialog is kept before waiting so the test can check it closed once the activity
        // finished.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("正在上传，请稍后", dialogText(R.id.wait_dialog_text));
        waitFor(upload::isFinishing);
        assertEquals("上传成功，等待审核", lastToast());
        assertFalse(wait.isShowing());

        // 我的发帖 lists it, with the first of the three pictures Luban compressed.
        main.findViewById(R.id.main_tab_mine).performClick();
        main.findViewById(R.id.mine_me_thread).performClick();
        Intent threads = next(main, MessageCenterActivity.class);
        // The mine tab's thread row opens MessageCenterActivity with mType 2, whose title is then
        // checked.
        assertEquals(2, threads.getIntExtra("mType", 0));
        MessageCenterActivity mine = Robolectric.buildActivity(MessageCenterActivity.class, threads).setup().get();
        ListView list = mine.findViewById(R.id.listview);
        // The list loads asynchronously, so the test waits until row 0 carries this test's title.
        waitFor(() -> list.getAdapter().getCount() > 0 && title.equals(((NewsComment) list.getAdapter().getItem(0)).title));
        assertEquals("我的发帖", text(mine, R.id.title_text));
        NewsComment row = (NewsComment) list.getAdapter().getItem(0);
        assertEquals("河边有垃圾", row.desc);
        // The stored picture must not be a picked temp file; its URI is read as a file whose first
        // two bytes are FF D8, the JPEG start-of-image marker.
        assertFalse(row.pic.contains("pick"));
        byte[] jpeg = Files.readAllBytes(Paths.get(URI.create(row.pic)));
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The stored report keeps every field of the form.
        List<JSONObject> photos = serverState("photos");
        JSONObject stored = photos.get(photos.size() - 1);
        // The three delivered pictures all reach the server.
        assertEquals(3, stored.getJSONArray("pics").length());
        // The fields are joined with single spaces: cid 32, position, s12369 "1", then desc1 to
        // desc4. The empty desc2 and desc4 give a double space and a trailing space.
        assertEquals("32 北京 1 说明一  说明三 ", stored.getString("cid") + " " + stored.getString("position") + " " + stored.getString("s12369")
                + " " + stored.getString("desc1") + " " + stored.getString("desc2") + " " + stored.getString("desc3") + " " + stored.getString("desc4"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureThatCannotBeCompressedGoesUpAsItIs() throws Exception {
        login("demo", "demo123");
        UploadImageActivity upload = Robolectric.buildActivity(UploadImageActivity.class).setup().get();
        upload.findViewById(R.id.upload_image_1).performClick();
        popup().findViewById(R.id.photo_album).performClick();
        ImageItem item = new ImageItem();
        item.path = File.createTempFile("broken", ".jpg").getPath();
        Files.write(Paths.get(item.path), new byte[200 * 1024]);
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        deliver(upload, items);
        chooseColumn(upload);
        type(upload, R.id.upload_input_title, "无法压缩");
        type(upload, R.id.upload_input_content, "原图上传");
        upload.findViewById(R.id.upload_start).performClick();
        waitFor(upload::isFinishing);
        // The upload succeeds with the uncompressed file.
        assertEquals("上传成功，等待审核", lastToast());
    }

    @Test
    public void uploadChecksEachToastAndLeavingWithImagesAsks() throws Exception {
        // Nobody is logged in here, so the first press asks for a login.
        UploadImageActivity upload = Robolectric.buildActivity(UploadImageActivity.class).setup().get();
        upload.findViewById(R.id.upload_start).performClick();
        assertEquals("请登录后上传图片，是否去登录?", dialogText(R.id.dialog_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent loginRequest = next(upload, LoginActivity.class);
        // Result code 1 with no data is what the upload screen treats as a successful login.
        shadowOf(upload).receiveResult(loginRequest, 1, null);
        assertEquals("登录成功", lastToast());

        // Each press reports the first missing item in turn: column, title, content, then at least
        // one image.
        upload.findViewById(R.id.upload_start).performClick();
        assertEquals("请选择栏目", lastToast());
        chooseColumn(upload);
        upload.findViewById(R.id.upload_start).performClick();
        assertEquals("请输入标题", lastToast());
        type(upload, R.id.upload_input_title, "标题");
        upload.findViewById(R.id.upload_start).performClick();
        assertEquals("请输入正文", lastToast());
        type(upload, R.id.upload_input_content, "正文");
        upload.findViewById(R.id.upload_start).performClick();
        assertEquals("至少选择一张图片", lastToast());

        upload.findViewById(R.id.upload_image_1).performClick();
        popup().findViewById(R.id.photo_album).performClick();
        deliverImages(upload, 1);
        // With a picked image not yet uploaded, back asks for confirmation instead of finishing.
        upload.findViewById(R.id.title_back).performClick();
        assertFalse(upload.isFinishing());
        assertEquals("您还未上传选择的图片，是否退出?", dialogText(R.id.dialog_content));
        // The cancle button of that dialog leaves the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle).performClick();
        assertTrue(upload.isFinishing());
    }

    @Test
    public void privacyExitAndBackCloseTheApp() throws Exception {
        // MainActivity is started without agreedStart, so it opens the privacy consent first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent request = next(main, PrivacyActivity.class);
        PrivacyActivity consent = Robolectric.buildActivity(PrivacyActivity.class, request).setup().get();
        WebView web = consent.findViewById(R.id.webview);
        assertEquals("https://privacy.example/private.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        consent.findViewById(R.id.iv_exit).performClick();
        // The exit icon ends the consent with result code 12.
        assertEquals(12, shadowOf(consent).getResultCode());
        assertTrue(consent.isFinishing());
        // A second instance built from the same request checks the back button on its own, since
        // the first is already finishing.
        PrivacyActivity again = Robolectric.buildActivity(PrivacyActivity.class, request).setup().get();
        again.findViewById(R.id.title_back).performClick();
        assertEquals(12, shadowOf(again).getResultCode());
        // Feeding result 12 back to MainActivity closes the app's main screen.
        shadowOf(main).receiveResult(request, 12, null);
        assertTrue(main.isFinishing());
    }
}
