/*
 * Robolectric tests of the home pay-code and scan buttons for a logged-in user. setUp loads the
 * config of school 10001, waits until the auth state is loaded, grants the camera permission and
 * logs in, and only then builds MainActivity. Each click is followed by started(), which returns
 * the first recorded intent and drains the rest. scan() plays the part of CaptureActivity by
 * delivering RESULT_OK with the scanned text under the extra "result". The tests then check which
 * page opens, with which extras, or which toast appears instead.
 */
package com.brameza.xuepay.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.brameza.xuepay.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import brameza.commerce.R;
import brameza.commerce.account.AuthState;
import brameza.commerce.utils.ConfigManager;
import brameza.commerce.views.ScanQrcodePayActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebOpenPaymentActivity;
import brameza.karics.library.zxing.android.CaptureActivity;
import stubserver.StubServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePayScanTest {
    private StubServer server;
    private ActivityController<MainActivity> home;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestSupport.chooseSchool("10001");
        // The callback is ignored; the await below is what waits for loading to finish.
        ConfigManager.getInstance().loadConfig("10001", (what, status, data) -> { });
        TestSupport.await(AuthState::isAuthLoaded);
        // Granted before MainActivity exists, so clicking scan leads straight to CaptureActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestSupport.login(server, "zhangwei", "zw123456");
        home = Robolectric.buildActivity(MainActivity.class).setup();
        activity = home.get();
    }

    @After
    public void tearDown() throws Exception {
        home.destroy();
        server.stop();
    }

    // 其它测试留下的页面也收到权限请求时会重复打开
    private Intent started() {
        Intent first = shadowOf(activity).getNextStartedActivity();
        // Empties the queue so that duplicate starts cannot appear as the next intent in a later
        // check; it returns null when nothing was started.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return first;
    }

    private Intent click(int id) {
        // Runs pending main-looper work so the home views are ready to take the click.
        ShadowLooper.idleMainLooper();
        activity.findViewById(id).performClick();
        return started();
    }

    private void scan(String text) {
        Intent capture = click(R.id.scan_view);
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", text));
    }

    @Test
    public void payCodeAndScanOpenTheirPages() throws Exception {
        Intent payCode = click(R.id.pay_code_view);
        assertEquals(ScanQrcodePayActivity.class.getName(), payCode.getComponent().getClassName());
        assertEquals("HOME", payCode.getStringExtra("key"));

        scan("CODE 8&9");
        // The pay page opens only after a server round trip, so the test waits for a recorded
        // intent.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = started();
        assertEquals(WebOpenPaymentActivity.class.getName(), pay.getComponent().getClassName());
        // The text is encoded twice: "CODE 8&9" first becomes CODE+8%269, then + becomes %2B and %
        // becomes %25, giving CODE%2B8%25269.
        assertEquals("account=zhangwei&sno=2021010123&content=CODE%2B8%25269", pay.getStringExtra("param"));
    }

    @Test
    public void scanBranches() throws Exception {
        // "user:"码不打开支付页
        scan("user:2021010123");
        // A fixed wait rather than await, since success here means nothing starts.
        TestSupport.settle(1000);
        assertNull(started());

        // 登录已过期时转到网页登录
        server.revokeTokens();
        scan("CODE");
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(WebLoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(activity.getString(R.string.err_token_expired), ShadowToast.getTextOfLatestToast());

        // A null active network means offline, so the scan gives the network toast and starts
        // nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        scan("CODE");
        TestSupport.settle(500);
        assertEquals(activity.getString(R.string.err_network_unaviliable), ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }
}
