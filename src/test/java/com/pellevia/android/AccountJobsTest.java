/*
 * Robolectric tests that drive the account screens end to end. They cover social sign-in through
 * the mine tab's login popup, password login, SMS registration, password reset, logout from the
 * mine tab and from settings, account deletion, and a stale token being cleared. Each social test
 * sets a sign-in identity as a system property, which the @After method removes, and SMS codes are
 * read from captured standard output. Login state is checked through the keys in LOGIN_KEYS and
 * through what the mine tab shows, and checks that follow a server call wait with waitFor.
 */
package com.pellevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellevia.android.activitys.FavoriteActivity;
import com.pellevia.android.activitys.ForgetActivity;
import com.pellevia.android.activitys.LoginActivity;
import com.pellevia.android.activitys.SettingsActivity;
import com.pellevia.android.activitys.WebViewActivity;
import com.pellevia.android.fragments.MineFragment;
import com.pellevia.android.fragments.RegFragment;
import com.pellevia.android.utils.LoginUtil;
import com.pellevia.android.utils.SharedPrefUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Issue 5: WeChat/QQ and password login, register, reset password, logouts, account deletion. */
public class AccountJobsTest extends AppTestBase {

    /**
     * The preference keys a login writes; logged out means none of them is set.
     */
    private static final String[] LOGIN_KEYS = {"login_uid", "login_username", "login_token", "login_votetoken",
            "login_nickname", "login_avator", "login_refreshtoken"};

    /**
     * Clears the identity properties so one set in a test cannot sign in during another.
     */
    @After
    public void clearIdentities() {
        System.clearProperty("stub.wechat.identity");
        System.clearProperty("stub.qq.identity");
    }

    /**
     * The prefix plus the last eight digits of nanoTime, zero-padded. With nanoTime 123456789012
     * and prefix 137 this gives 13756789012, an 11-digit phone number, so repeated runs use new
     * names and numbers.
     */
    private static String fresh(String prefix) {
        return String.format("%s%08d", prefix, System.nanoTime() % 100000000L);
    }

    /** The mine tab of an agreed install. */
    private static MineFragment mine(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.main_tab_mine).performClick();
        // Index 1 relies on the first tab's fragment being added first; MainActivity adds
        // fragments in the order they are first shown, so mine is the second.
        return (MineFragment) main.get().getSupportFragmentManager().getFragments().get(1);
    }

    private static MineFragment mine() {
        return mine(agreedStart());
    }

    private static String name(MineFragment mine) {
        return ((TextView) mine.getView().findViewById(R.id.mine_login_btn)).getText().toString();
    }

    /**
     * True only when both the exit and the unregister rows are visible; the tests expect this
     * while logged in and not after logout.
     */
    private static boolean rowsShown(MineFragment mine) {
        return mine.getView().findViewById(R.id.mine_me_exit).getVisibility() == View.VISIBLE
                && mine.getView().findViewById(R.id.mine_me_unregister).getVisibility() == View.VISIBLE;
    }

    /** Taps the avatar and picks a sign-in choice in the login popup. */
    private static void popupLogin(MineFragment mine, int choice) {
        // The login popup opens from a tap on the avatar, and the newest popup window is taken to
        // be that popup.
        mine.getView().findViewById(R.id.headimage).performClick();
        shadowOf(mine.getActivity().getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
    }

    /**
     * Boolean form for waitFor; assertLoggedOut below names the first key that is still set.
     */
    private static boolean loggedOut() {
        for (String key : LOGIN_KEYS) {
            if (SharedPrefUtils.getString(key, null) != null) {
                return false;
            }
        }
        return true;
    }

    private static void assertLoggedOut() {
        for (String key : LOGIN_KEYS) {
            assertNull(key, SharedPrefUtils.getString(key, null));
        }
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Clicks the send-code button and reads the code the server prints to its console. */
    private static String sendCode(View button, String phone) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // Captures standard output as UTF-8; the finally block restores the real stream so later
        // output still reaches the console.
        System.setOut(new PrintStream(console, true, "UTF-8"));
        try {
            button.performClick();
            // The code is six digits after the phone and a bracketed word; the phone numbers here
            // are digits only, so they need no regex quoting.
            Pattern p = Pattern.compile("to " + phone + " \\(\\w+\\): verification code (\\d{6})");
            waitFor(() -> p.matcher(console.toString("UTF-8")).find());
            // A new matcher is needed because the one used inside the wait lambda is not kept.
            Matcher m = p.matcher(console.toString("UTF-8"));
            m.find();
            return m.group(1);
        } finally {
            System.setOut(out);
        }
    }

    /** LoginActivity switched to its register tab. */
    private static View regTab(LoginActivity login) throws Exception {
        login.findViewById(R.id.title_tab_1).performClick();
        // After the tab click, the register fragment is expected to be the second one in the
        // manager's list.
        RegFragment reg = (RegFragment) login.getSupportFragmentManager().getFragments().get(1);
        return reg.getView();
    }

    private static void register(LoginActivity login, String phone, String user, String pw) throws Exception {
        View reg = regTab(login);
        type(reg, R.id.reg_mobile_edittext, phone);
        String code = sendCode(reg.findViewById(R.id.reg_get_verify_code), phone);
        // Waits for the send button to become disabled after the code request before filling in
        // the rest of the form.
        waitFor(() -> !reg.findViewById(R.id.reg_get_verify_code).isEnabled());
        type(reg, R.id.login_username_edittext, user);
        type(reg, R.id.login_password_edittext, pw);
        type(reg, R.id.login_repassword_edittext, pw);
        type(reg, R.id.reg_verify_edittext, code);
        reg.findViewById(R.id.reg_reg_btn).performClick();
        // A successful registration is seen as LoginActivity finishing.
        waitFor(login::isFinishing);
    }

    @Test
    public void weChatLoginShowsNameAndExitLogsOut() throws Exception {
        MineFragment mine = mine();
        assertEquals("登录", name(mine));
        // The identity is an id, a nickname and an avatar URL, separated by commas.
        System.setProperty("stub.wechat.identity", fresh("wx") + ",微信小明,https://img.example/wx.png");
        popupLogin(mine, R.id.login_weixin);
        waitFor(() -> name(mine).equals("微信小明"));
        assertTrue(rowsShown(mine));
        // The avatar URL from the identity must reach the stored login.
        assertEquals("https://img.example/wx.png", LoginUtil.getAvator());

        mine.getView().findViewById(R.id.mine_me_exit).performClick();
        assertEquals("登录", name(mine));
        assertFalse(rowsShown(mine));
        assertLoggedOut();

        System.clearProperty("stub.wechat.identity");
        // With no identity set, the sign-in is expected to be cancelled, which shows the 取消了
        // toast.
        popupLogin(mine, R.id.login_weixin);
        assertEquals("取消了", lastToast());
    }

    @Test
    public void qqLoginThenDeleteAccount() throws Exception {
        MineFragment mine = mine();
        System.setProperty("stub.qq.identity", fresh("qq") + ",QQ小红,https://img.example/qq.png");
        popupLogin(mine, R.id.login_qq);
        waitFor(() -> name(mine).equals("QQ小红"));
        assertTrue(rowsShown(mine));

        mine.getView().findViewById(R.id.mine_me_unregister).performClick();
        // Deletion asks for confirmation, and pressing ok in the newest dialog goes ahead with it.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> name(mine).equals("登录"));
        assertFalse(rowsShown(mine));
        assertLoggedOut();
    }

    @Test
    public void passwordLoginReturnsResultAndMineShowsName() throws Exception {
        LoginActivity login = login("demo", "demo123");
        assertTrue(login.isFinishing());
        // The test expects result code 1 to be returned to the caller on a successful login.
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals("1", SharedPrefUtils.getString("login_uid", ""));
        assertEquals("demo", SharedPrefUtils.getString("login_username", ""));
        assertTrue(LoginUtil.isLogin());

        MineFragment mine = mine();
        assertEquals("demo", name(mine));
        assertTrue(rowsShown(mine));
    }

    @Test
    public void registerWithSmsCodeAndOpenProtocol() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The protocol link must start WebViewActivity with the title 服务协议 before the registration
        // itself is tested.
        regTab(login).findViewById(R.id.reg_text_protocol).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("服务协议", page.getStringExtra("title"));

        String user = fresh("reg");
        register(login, fresh("137"), user, "secret1");
        assertEquals("登录成功", lastToast());
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals(user, SharedPrefUtils.getString("login_username", ""));
        assertEquals(user, LoginUtil.getNickName());
    }

    @Test
    public void forgetPasswordThenNewPasswordLogsIn() throws Exception {
        String phone = fresh("136"), user = fresh("fg");
        // Registers first with oldpass1 so that the reset has an account to change.
        register(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, user, "oldpass1");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_password).performClick();
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        View root = forget.findViewById(android.R.id.content);
        type(root, R.id.reg_mobile_edittext, phone);
        type(root, R.id.reg_verify_edittext, sendCode(forget.findViewById(R.id.reg_get_verify_code), phone));
        type(root, R.id.login_password_edittext, "newpass1");
        // Passwords that do not match must be refused on the device with the 请输入信息 toast.
        type(root, R.id.login_repassword_edittext, "newpass2");
        forget.findViewById(R.id.reg_reg_btn).performClick();
        assertEquals("请输入信息", lastToast());
        type(root, R.id.login_repassword_edittext, "newpass1");
        forget.findViewById(R.id.reg_reg_btn).performClick();
        waitFor(forget::isFinishing);
        assertEquals("修改成功,请使用新密码登录", lastToast());

        // Logging in with the new password shows that the reset took effect.
        LoginActivity again = login(user, "newpass1");
        waitFor(again::isFinishing);
        assertEquals(1, shadowOf(again).getResultCode());
    }

    @Test
    public void settingsLogoutClearsEveryKey() throws Exception {
        login("reader", "reader123");
        ActivityController<MainActivity> main = agreedStart();
        MineFragment mine = mine(main);
        assertEquals("reader", name(mine));
        mine.getView().findViewById(R.id.mine_me_settings).performClick();
        SettingsActivity settings = open(main.get(), SettingsActivity.class);
        settings.findViewById(R.id.settings_exit).performClick();
        waitFor(settings::isFinishing);
        assertEquals("已退出登录", lastToast());
        // Settings is expected to finish with result code 1 after logging out.
        assertEquals(1, shadowOf(settings).getResultCode());
        assertLoggedOut();
        // Back on the mine tab, the name is the login prompt again.
        main.pause().resume();
        assertEquals("登录", name(mine));
        assertFalse(rowsShown(mine));
    }

    @Test
    public void wrongPasswordToastsServerInfo() throws Exception {
        LoginActivity login = login("demo", "wrong-pass");
        assertEquals("用户名或密码错误", lastToast());
        assertFalse(login.isFinishing());
        assertFalse(LoginUtil.isLogin());
    }

    @Test
    public void shortPhoneAndWrongCodeAreRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View reg = regTab(login);
        // A seven-digit number is refused with a format toast before any code is sent.
        type(reg, R.id.reg_mobile_edittext, "1380000");
        reg.findViewById(R.id.reg_get_verify_code).performClick();
        assertEquals("手机号码格式错误", lastToast());

        String phone = fresh("135");
        type(reg, R.id.reg_mobile_edittext, phone);
        String code = sendCode(reg.findViewById(R.id.reg_get_verify_code), phone);
        type(reg, R.id.login_username_edittext, fresh("wc"));
        type(reg, R.id.login_password_edittext, "secret1");
        // A repeat that differs sends nothing, even with the right code.
        type(reg, R.id.login_repassword_edittext, "secret2");
        type(reg, R.id.reg_verify_edittext, code);
        reg.findViewById(R.id.reg_reg_btn).performClick();
        type(reg, R.id.login_repassword_edittext, "secret1");
        // Picks a code that always differs from the real one.
        type(reg, R.id.reg_verify_edittext, code.equals("000000") ? "111111" : "000000");
        reg.findViewById(R.id.reg_reg_btn).performClick();
        waitFor(() -> "验证码错误".equals(lastToast()));
        answersLanded();
        assertFalse(login.isFinishing());
    }

    @Test
    public void code100023ClearsTheLogin() throws Exception {
        // Writes a login straight into preferences with an expired token, without going through
        // the server.
        SharedPrefUtils.setString("login_uid", "2");
        SharedPrefUtils.setString("login_username", "reader");
        LoginUtil.updateLoginInfo("reader", "");
        SharedPrefUtils.setString("login_token", "tk-expired");
        MineFragment mine = mine();
        assertEquals("reader", name(mine));
        mine.getView().findViewById(R.id.mine_me_favorite).performClick();
        Intent favorites = shadowOf(mine.getActivity()).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), favorites.getComponent().getClassName());
        // Opening favorites sends a request with the stale token, and the answer is expected to
        // clear the whole login.
        Robolectric.buildActivity(FavoriteActivity.class, favorites).setup();
        // The answer's thread clears the keys one by one: wait for the whole set.
        waitFor(AccountJobsTest::loggedOut);
    }
}
