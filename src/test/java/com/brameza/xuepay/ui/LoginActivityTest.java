/*
 * Tests LoginActivity against a StubServer started fresh for each test. open() waits for the
 * captcha image, submit() fills user, password and code and clicks the submit button, and each
 * test checks toasts, finishing state, session and a count of LoginSuccessEvent posts. The test
 * registers itself on the default EventBus in setUp and unregisters in tearDown, so logins counts
 * only events posted during one test.
 */
package com.brameza.xuepay.ui;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;

import com.brameza.xuepay.event.LoginSuccessEvent;
import com.brameza.xuepay.util.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import brameza.commerce.R;
import brameza.commerce.account.AccountManager;
import brameza.commerce.account.AuthState;
import brameza.commerce.utils.PermissionUtils;
import stubserver.StubServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubServer server;
    /**
     * Incremented by onLogin; reads 1 after a successful login and 0 after a refused one.
     */
    private int logins;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onLogin(LoginSuccessEvent event) {
        logins++;
    }

    private LoginActivity open() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.login_code_image);
        // Waits until the captcha image is shown, so a captcha has been issued before a test reads
        // server.lastCaptcha().
        TestSupport.await(() -> image.getDrawable() != null);
        return activity;
    }

    private void submit(Activity activity, String user, String pwd, String code) {
        ((EditText) activity.findViewById(R.id.login_user)).setText(user);
        ((EditText) activity.findViewById(R.id.login_pwd)).setText(pwd);
        ((EditText) activity.findViewById(R.id.login_code)).setText(code);
        activity.findViewById(R.id.login_submit).performClick();
    }

    @Test
    public void rightPasswordAndCaptchaLogsIn() throws Exception {
        LoginActivity activity = open();
        submit(activity, "zhangwei", "zw123456", server.lastCaptcha());
        // Login completes asynchronously; success is expected to finish the screen with RESULT_OK.
        TestSupport.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, logins);
        // A success must update every store: the session, AuthState and AccountManager's current
        // user with the account and student number the server returned.
        assertTrue(new SessionManager().isLoggedIn());
        assertTrue(AuthState.isAuthorized());
        // 用户保存在 t_person 表中
        assertEquals("zhangwei", AccountManager.getInstance().getCurrentUser().getAccount());
        assertEquals("2021010123", AccountManager.getInstance().getCurrentUser().getUserSno());
        // 登录后打开扫一扫（900）：关闭中的登录页不再应答相机权限请求
        PermissionUtils.requestCameraPermission(null);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void wrongPasswordOrCaptchaShowsServerMessage() throws Exception {
        LoginActivity activity = open();
        String next = server.lastCaptcha();
        // With a wrong password the server's message is shown as a toast, and a fresh captcha must
        // be issued, so the test waits for lastCaptcha to change.
        submit(activity, "zhangwei", "wrong", next);
        TestSupport.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.await(() -> !next.equals(server.lastCaptcha()));
        assertFalse(activity.isFinishing());
        assertFalse(new SessionManager().isLoggedIn());
        assertEquals(0, logins);
    }

    @Test
    public void emptyFieldsSendNothing() throws Exception {
        LoginActivity activity = open();
        String code = server.lastCaptcha();
        submit(activity, "zhangwei", "", code);
        // settle gives any stray request time to run. Only the local login_empty toast may appear,
        // exactly once.
        TestSupport.settle(500);
        assertEquals(activity.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // 没有请求：验证码未被使用或刷新
        assertEquals(code, server.lastCaptcha());
        assertFalse(activity.isFinishing());
    }
}
