/*
 * Tests the Cordova web container and the web screens built on it against the stub server. A
 * shadow keeps what the web view would post; helpers start one activity at a time, feed URLs to
 * its WebViewClient, call the WebChromeClient's prompt the way cordova.js does, and post forms
 * like the web view. The tests cover how the start URL is posted with the session, what the
 * message and login screens load, which URLs finish the page, open other screens or are rewritten,
 * and how the native plugin changes the toolbar and answers a scan.
 */
package com.brameza.xuepay.cordova;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.brameza.xuepay.event.LoginSuccessEvent;
import com.brameza.xuepay.event.LogoutEvent;
import com.brameza.xuepay.ui.activity.LockSettingsActivity;
import com.brameza.xuepay.ui.activity.MainActivity;

import org.apache.cordova.engine.SystemWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import brameza.commerce.R;
import brameza.commerce.auth.AuthParams;
import brameza.commerce.component.TitleBar;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.CacheUtils;
import brameza.commerce.views.JSOpenPageInterface;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebMessageActivity;
import brameza.commerce.views.WebOpenPaymentActivity;
import brameza.karics.library.zxing.android.CaptureActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyCordovaWebViewActivityTest.PostingWebView.class)
public class MyCordovaWebViewActivityTest {
    /**
     * The stub server answers at this address, as both the container and the direct posts use it.
     */
    private static final String BASE = "http://127.0.0.1:18765/";

    /** Robolectric's WebView, also keeping what postUrl sends. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = new String(data, StandardCharsets.UTF_8);
        }
    }

    private StubServer server;
    /**
     * Only the latest activity is kept, so the next start and tearDown can destroy it.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * JUnit makes a new instance per test, so this list starts empty each time and get(0) is that
     * test's first event.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestSupport.chooseSchool("10001");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Every test starts at least one activity, so the controller is set here.
        controller.destroy();
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onLogin(LoginSuccessEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        events.add(event);
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Destroying the previous activity first keeps one web view alive at a time.
        if (controller != null) {
            controller.destroy();
        }
        // setup runs create, start and resume, so the web view has loaded or posted by the time it
        // returns.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls));
        controller = c.setup();
        return c.get();
    }

    private static SystemWebView webView(Activity activity) {
        return activity.findViewById(R.id.cordovaWebView);
    }

    private static PostingWebView web(Activity activity) {
        // Shadow.extract yields the recording shadow because of the class's Config.
        return Shadow.extract(webView(activity));
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A page's URL change, as the web view hands it to the container. */
    private boolean navigate(Activity activity, String url) {
        // True means the container handled the URL itself instead of letting the web view load it.
        return web(activity).getWebViewClient().shouldOverrideUrlLoading(webView(activity), url);
    }

    /** The form post the web view sends, redirects not followed. */
    private static Response post(String url, String data) throws Exception {
        // Redirects are not followed so the Location header of the login answer stays visible.
        return new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), data)).build()).execute();
    }

    /** cordova.js's prompt bridge, as a page at the school's server calls it. */
    private static String prompt(Activity activity, String message, String defaultValue) {
        // The result's confirm callback is a no-op; the answer is read back from the result.
        JsPromptResult result = new JsPromptResult(r -> { });
        web(activity).getWebChromeClient().onJsPrompt(webView(activity), BASE, message, defaultValue, result);
        return result.getStringResult();
    }

    private static void exec(Activity activity, int secret, String callbackId, String... args) throws Exception {
        // As cordova.js does, the message is the JSON array of arguments and the default value is
        // "gap:" with the bridge secret, service, action and callback id.
        prompt(activity, new JSONArray(args).toString(), "gap:" + new JSONArray()
                .put(secret).put("XuePayCordovaPlugin").put("synCordovaPlugin").put(callbackId));
    }

    @Test
    public void postsTheIntentUrlWithTheSession() throws Exception {
        // With a session, the query of the start URL moves into the body and the session
        // parameters are appended after it.
        TestSupport.login(server, "zhangwei", "zw123456");
        Activity activity = start(MyCordovaWebViewActivity.class,
                new Intent().putExtra("isPost", true).putExtra("url", BASE + "web/pay?content=a"));
        assertEquals(BASE + "web/pay", web(activity).postedUrl);
        assertEquals("content=a&" + AuthParams.getUrlQuery(), web(activity).postedData);

        // With extra_param set, the session parameters are left out and only the URL's own query
        // is posted.
        activity = start(MyCordovaWebViewActivity.class, new Intent().putExtra("isPost", true)
                .putExtra("extra_param", "1").putExtra("url", BASE + "web/pay?content=a"));
        assertEquals("content=a", web(activity).postedData);
        // A URL without a query posts the session parameters alone.
        activity = start(MyCordovaWebViewActivity.class, new Intent().putExtra("isPost", true).putExtra("url", BASE + "web/pay"));
        assertEquals(BASE + "web/pay", web(activity).postedUrl);
        assertEquals(AuthParams.getUrlQuery(), web(activity).postedData);

        // the payment screen as the home page opens it: param + session to the school's payment page
        activity = start(WebOpenPaymentActivity.class,
                new Intent().putExtra("param", "account=zhangwei&sno=2021010123&content=PAY%253Acanteen-01%253A12.50"));
        // The payment screen posts its param plus the session to the school's payment page.
        assertEquals(BASE + "web/pay", web(activity).postedUrl);
        // The content arrives double-encoded (%253A) and the page shows plain colons.
        assertTrue(post(web(activity).postedUrl, web(activity).postedData).body().string().contains("支付内容：PAY:canteen-01:12.50"));
    }

    @Test
    public void webScreensLoadTheirPages() throws Exception {
        Activity message = start(WebMessageActivity.class,
                new Intent("WEB_MSG").putExtra("JPush_title", "通知").putExtra("url", BASE + "web/message?id=1"));
        // The message URL gets a '&' appended with nothing after it while nobody is logged in.
        assertEquals(BASE + "web/message?id=1&", web(message).getLastLoadedUrl());
        TitleBar titleBar = message.findViewById(R.id.titleBar_cordova);
        // The JPush_title extra becomes the title bar's text.
        assertEquals("通知", ((TextView) titleBar.getChildAt(1)).getText().toString());
        // The WEB_MSG action resolves to the message screen.
        assertEquals(WebMessageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent("WEB_MSG"), 0).activityInfo.name);

        // the school's login form
        Activity login = start(WebLoginActivity.class, new Intent());
        // The login page gets a '?' appended, as it has no query of its own.
        assertEquals(BASE + "web/login?", web(login).getLastLoadedUrl());
        // the form's answer leads to "brameza2m?json=..."
        assertTrue(navigate(login, post(BASE + "web/login", "user=zhangwei&pwd=zw123456").header("Location")));
        assertTrue(login.isFinishing());
        assertEquals("zhangwei", UserMe.load().getAccount());
        assertTrue(events.get(0) instanceof LoginSuccessEvent);
    }

    @Test
    public void urlRules() throws Exception {
        // Each of these endings finishes the page.
        for (String end : new String[]{"pagefinish", "exitapp", "poptorootview"}) {
            Activity activity = start(MyCordovaWebViewActivity.class, new Intent());
            assertTrue(navigate(activity, BASE + "brameza2m/" + end));
            assertTrue(end, activity.isFinishing());
        }

        TestSupport.login(server, "zhangwei", "zw123456");
        // The gesture lock is turned on so the test can see login_cancled turn it off.
        CacheUtils.putBoolean("gesture_status", true);
        Activity activity = start(MyCordovaWebViewActivity.class, new Intent());
        // login_cancled clears the token, turns the gesture lock off, finishes and opens the main
        // screen.
        assertTrue(navigate(activity, BASE + "brameza2m/login_cancled"));
        assertTrue(activity.isFinishing());
        assertEquals("", UserMe.load().getToken());
        assertFalse(CacheUtils.getBoolean("gesture_status"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        activity = start(MyCordovaWebViewActivity.class, new Intent());
        // The site's own phone login page is swapped for the app's web login screen.
        assertTrue(navigate(activity, BASE + "Phone/Login?from=app"));
        assertTrue(activity.isFinishing());
        assertEquals(WebLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        TestSupport.login(server, "zhangwei", "zw123456");
        activity = start(MyCordovaWebViewActivity.class, new Intent());
        // loggedout clears the token, posts a LogoutEvent and opens the web login screen.
        assertTrue(navigate(activity, BASE + "brameza2m/loggedout"));
        assertTrue(activity.isFinishing());
        assertEquals("", UserMe.load().getToken());
        assertTrue(events.get(0) instanceof LogoutEvent);
        assertEquals(WebLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        activity = start(MyCordovaWebViewActivity.class, new Intent());
        // The gesture-lock app id opens the lock settings and leaves the page open.
        assertTrue(navigate(activity, BASE + "web/app?id=brameza.gesture.lock"));
        assertFalse(activity.isFinishing());
        assertEquals(LockSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A weixin: URL is handed to another app as a browsable intent.
        assertTrue(navigate(activity, "weixin://wap/pay?prepayid=1"));
        Intent app = nextStarted();
        assertEquals("weixin://wap/pay?prepayid=1", app.getDataString());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));

        // A payment URL is loaded with its redirect_url decoded and that redirect's origin as the
        // Referer.
        assertTrue(navigate(activity, "https://wx.tenpay.com/checkmweb?prepay_id=1&redirect_url=https%3A%2F%2Fpay.school.cn%2Fdone"));
        assertEquals("https://wx.tenpay.com/checkmweb?prepay_id=1&redirect_url=https://pay.school.cn/done",
                web(activity).getLastLoadedUrl());
        assertEquals("https://pay.school.cn", web(activity).getLastAdditionalHttpHeaders().get("Referer"));
        // the payment's return page then loads as it is
        assertFalse(navigate(activity, "https://pay.school.cn/done?result=1"));

        // An ordinary page on the school's server is handled by the container, which loads it in
        // the same web view.
        assertTrue(navigate(activity, BASE + "web/app?id=2"));
        assertEquals(BASE + "web/app?id=2", web(activity).getLastLoadedUrl());
    }

    @Test
    public void pluginChangesTheToolbarAndAnswersTheScan() throws Exception {
        Activity activity = start(MyCordovaWebViewActivity.class,
                new Intent().putExtra("isPost", false).putExtra("url", BASE + "web/app?id=1"));
        // gap_init returns the bridge secret that every later exec must carry.
        int secret = Integer.parseInt(prompt(activity, "", "gap_init:0"));

        // Each plugin action changes one part of the toolbar: hide, background colour, title and
        // right button text.
        exec(activity, secret, "c1", "brameza.synpay.bar.hide", "1");
        assertEquals(View.GONE, activity.findViewById(R.id.cordova_toolbar).getVisibility());
        exec(activity, secret, "c2", "brameza.synpay.bar.bg.color", "#ff0000");
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.cordova_toolbar).getBackground()).getColor());
        exec(activity, secret, "c3", "brameza.synpay.bar.title", "缴费");
        assertEquals("缴费", ((TextView) activity.findViewById(R.id.cordova_title)).getText().toString());
        exec(activity, secret, "c4", "brameza.synpay.right.button", "完成");
        assertEquals("完成", ((TextView) activity.findViewById(R.id.cordova_right)).getText().toString());
        ((JSOpenPageInterface) web(activity).getJavascriptInterface("AndroidFunc")).openPage(BASE + "web/app?id=2");
        Intent page = nextStarted();
        assertEquals(MyCordovaWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(BASE + "web/app?id=2", page.getStringExtra("url"));

        // Camera permission is granted up front so the scan action starts the scanner without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        exec(activity, secret, "scan1", "brameza.synpay.tool.open.scan");
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's result string is queued for the page as a message for callback scan1.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "code-123"));
        // In Cordova's poll format S01 is success with status OK, followed by the callback id and
        // 's' plus the string.
        assertTrue(prompt(activity, "", "gap_poll:" + secret).contains("S01 scan1 scode-123"));
        // a cancelled scan fails the page's callback
        exec(activity, secret, "scan2", "brameza.synpay.tool.open.scan");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled scan is queued as F09, failure with error status, and a failure text for
        // callback scan2.
        assertTrue(prompt(activity, "", "gap_poll:" + secret).contains("F09 scan2 s扫描失败"));
    }
}
