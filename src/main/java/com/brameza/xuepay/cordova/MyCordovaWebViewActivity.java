/*
 * Hosts a Cordova web view inside the app's own layout, loads a first page chosen from intent
 * extras, and turns special navigations from the page into native actions. onCreate sets the
 * layout and lets Cordova build the engine through makeWebView. It then installs the JavaScript
 * bridge and a custom WebViewClient whose shouldOverrideUrlLoading intercepts marker URLs for
 * closing, logout, login, JSON dispatch and payment redirects. Page scripts can restyle the
 * toolbar through JsCallEvent messages posted on EventBus, and permission requests arriving on the
 * bus are handled here and withheld from other subscribers. The activity registers on the bus in
 * onCreate and unregisters in onDestroy.
 */
package com.brameza.xuepay.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameza.xuepay.event.LoginSuccessEvent;
import com.brameza.xuepay.event.LogoutEvent;
import com.brameza.xuepay.ui.activity.MainActivity;
import com.brameza.xuepay.ui.activity.LockSettingsActivity;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.application.AppConfig;
import brameza.commerce.core.ActionDispatcher;
import brameza.commerce.auth.AuthParams;
import brameza.commerce.component.TitleBar;
import brameza.commerce.component.TitleBar.TitleBarButton;
import brameza.commerce.utils.CacheUtils;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.PermissionUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.utils.WebLoadUtils;
import brameza.commerce.views.JSOpenPageInterface;
import brameza.commerce.views.WebLoginActivity;

/**
 * 简单封装的CordovaWebViewActivity，加载html路径
 */
public class MyCordovaWebViewActivity extends CordovaActivity
        implements EasyPermissions.PermissionCallbacks {
    /**
     * Same object as this; kept so the anonymous client classes below can pass the activity as a
     * Context.
     */
    private Context context;
    /**
     * Target extracted from the last intercepted payment link; later navigations that start with
     * it are let through to the WebView unchanged. It is null until such a link is seen.
     */
    protected String redirectUrl;
    private String indexUrl = "file:///android_asset/www/index_multiple.html";
    private RelativeLayout toolbar;
    private TextView backButton;
    private TextView titleText;
    private Button rightButton;
    private SystemWebView webView;
    private JSOpenPageInterface jsInterface;
    private TitleBar titleBar;

    /**
     * URL whose page starts make onPageStarted replay postData. Both fields start empty; the
     * variables with the same names in loadIntentUrl are locals and do not set these fields.
     */
    private String postUrl = "";
    private String postData = "";
    /**
     * Toggle that makes onPageStarted re-post only on every second start of postUrl; it begins
     * true, so the first match only arms it.
     */
    private boolean postPending = true;

    /**
     * Last URL let through because it began with redirectUrl; it is public, so code outside the
     * class can read it.
     */
    public String currentUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cordova_webview); // 设置自己的布局
        context = this;
        // init calls makeWebView and createViews, so the layout set above must already contain the
        // cordovaWebView view.
        super.init();

        // Must run after init, because appView is only created inside init.
        appView.getPreferences().set("applicationId", "com.brameza.xuepay.cauc");

        // Both methods use webView, which exists only after init has run makeWebView.
        setupWebView();
        bindViews();

        // Registered before the page loads, so JsCallEvent and permission events posted while it
        // loads are delivered here.
        EventBus.getDefault().register(this);

        loadIntentUrl();

    }

    /**
     * Chooses how to load the first page. The param, param1 and baseurl extras together post a
     * form; isPost with url posts or gets a single URL; with neither set, nothing is loaded. A
     * title extra, checked separately, turns on the title bar, whose left button closes the
     * activity.
     */
    private void loadIntentUrl() {
        Intent intent = getIntent();

        if (intent.hasExtra("title")) {
            titleBar = findViewById(R.id.titleBar_cordova);
            titleBar.setTitle(intent.getStringExtra("title"));
            if(intent.hasExtra("titlecolor")){
                // titlecolor must be a colour string that Color.parseColor accepts, such as
                // #RRGGBB; anything else throws IllegalArgumentException out of onCreate.
                titleBar.setBackgroundColor(Color.parseColor(intent.getStringExtra("titlecolor")));
            }
            titleBar.showLeftBtn();
            titleBar.setLeftBtnText("返回");
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setButtonClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TitleBarButton button = (TitleBarButton) v.getTag();
                            if (button == TitleBarButton.Left) {
                                finish();
                            }
                        }
                    });
        }

        if (intent != null) {
            if (intent.hasExtra("param")
                    && intent.hasExtra("param1")
                    && intent.hasExtra("baseurl")) {
                // param is the form body, and the AuthParams query is appended after an ampersand:
                // param a=1 becomes a=1& followed by that query. The target is baseurl joined
                // directly to param1, with no separator added.
                String str = intent.getStringExtra("param");
                if (str != null) {
                    WebLoadUtils.postUrl(
                            webView,
                            intent.getStringExtra("baseurl") + intent.getStringExtra("param1"),
                            str + "&" + AuthParams.getParamQuery());

                } else {
                    // Without a body, only param1 is loaded and baseurl is not prepended, so
                    // param1 must then be a complete URL.
                    WebLoadUtils.loadUrl(webView, intent.getStringExtra("param1"));
                }
            } else if (intent.hasExtra("isPost") && intent.hasExtra("url")) {
                boolean isPost = intent.getBooleanExtra("isPost", false);
                String url = intent.getStringExtra("url");
                System.out.println(url);
                if (isPost) {
                    // "?"之后的部分作为POST数据提交
                    String postData = url.contains("?") ? url.substring(url.indexOf("?") + 1) : "";
                    // The extra_param extra suppresses the auth query. Example: url h/p?a=1 gives
                    // postUrl h/p and, without extra_param, postData a=1& plus the AuthParams
                    // query. With no ?, the whole url is the target and postData is just the auth
                    // query.
                    if (!intent.hasExtra("extra_param")) {
                        if (postData.length() > 0) {
                            postData += "&";
                        }
                        postData += AuthParams.getUrlQuery();
                    }
                    String postUrl = url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
                    WebLoadUtils.postUrl(webView, postUrl, postData);
                } else {
                    // A GET always ends the URL with a separator: h/p becomes h/p? and h/p?a=1
                    // becomes h/p?a=1&. No auth query is added on this path.
                    if (url.contains("?")) {
                        url += "&";
                    } else {
                        url += "?";
                    }
                    WebLoadUtils.loadUrl(webView, url);
                }
            }
        } else {
            ToastUtils.show(this, "Wrong parameter");
            finish();
        }
    }

    /**
     * Wires the custom toolbar: the right button reloads the current page, and the back text walks
     * back through web history before closing the activity.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.cordova_toolbar);
        backButton = findViewById(R.id.cordova_back);
        titleText = findViewById(R.id.cordova_title);
        rightButton = findViewById(R.id.cordova_right);

        rightButton.setOnClickListener(
                v -> {
                    webView.reload();
                });
        backButton.setOnClickListener(
                (view) -> {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                });
    }

    /**
     * Exposes jsInterface to page scripts as the global object AndroidFunc and installs a client
     * that intercepts navigations. The client extends SystemWebViewClient and calls super, so
     * Cordova's own engine handling keeps working.
     */
    private void setupWebView() {
        jsInterface = new JSOpenPageInterface(this, webView);
        webView.addJavascriptInterface(jsInterface, "AndroidFunc");
        if ("9910059".equals("9910070")) {
            setupChromeClient();
        }
        webView.setWebViewClient(
                new SystemWebViewClient((SystemWebViewEngine) webView.getCordovaWebView().getEngine()) {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // The three markers pagefinish, exitapp and poptorootview all simply close
                        // this activity.
                        if (url.contains("brameza2m/pagefinish")) {
                            finish();
                            return true;
                        }

                        if (url.contains("brameza2m/exitapp")) {
                            finish();
                            return true;
                        }

                        if (url.contains("brameza2m/poptorootview")) {
                            finish();
                            return true;
                        }

                        // Login cancelled: resets the dispatcher, restarts MainActivity, turns the
                        // gesture lock off and sets do_not_show before closing with
                        // RESULT_CANCELED. NEW_TASK is needed because the start goes through the
                        // application context, and CLEAR_TASK drops every activity already in that
                        // task.
                        if (url.contains("brameza2m/login_cancled")) {

                            ActionDispatcher.getInstance().reset();
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            getApplicationContext().startActivity(intent);
                            setResult(RESULT_CANCELED);

                            CacheUtils.putBoolean("gesture_status", false);
                            CacheUtils.putBoolean("do_not_show", true);
                            finish();
                            return true;
                        }

                        // Offline: shows a toast and steps back instead of loading. Because the
                        // marker URLs are checked above, they still work without a network.
                        if (!NetworkUtils.checkNetwork(context)) {
                            ToastUtils.showRes(context, R.string.err_network_unaviliable);
                            view.goBack();
                            return true;
                        }

                        // 处理微信支付重定向的问题
                        if (!TextUtils.isEmpty(redirectUrl) && url.startsWith(redirectUrl)) {
                            // 若需要重定向url
                            currentUrl = url;
                            // 跳转下一页面
                            return false;
                        }
                        if (url.contains("wx.tenpay.com")) {
                            // 处理拦截支付链接，带上referer重新加载
                            String realUrl = URLDecoder.decode(url);
                            try {
                                // Takes everything from after the first redirect_url= to the end
                                // of the decoded URL, including any later parameters.
                                redirectUrl =
                                        realUrl.substring(
                                                realUrl.indexOf("redirect_url=") + "redirect_url=".length(),
                                                realUrl.length());
                            } catch (Throwable t) {
                                // 解析跳转链接失败
                            }

                            String referer = null;
                            // 解析referer
                            if (!TextUtils.isEmpty(redirectUrl)) {
                                try {
                                    // HttpUrl.parse returns null for an unparseable URL; the
                                    // resulting exception is caught, so referer stays null and the
                                    // fallback applies.
                                    HttpUrl httpUrl = HttpUrl.parse(redirectUrl);
                                    referer = httpUrl.scheme() + "://" + httpUrl.host();
                                } catch (Throwable t) {
                                    // 解析referer失败
                                }
                            }
                            if (referer == null) {
                                referer = ApiConfig.getBaseUrl();
                            }

                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", referer);
                            view.loadUrl(realUrl, extraHeaders);
                            return true;
                        }

                        // Any URL without http in it, such as an intent: or app scheme, is handed
                        // to the system as an Intent. BROWSABLE and a null component limit the
                        // match to activities that accept browser links and stop the URI from
                        // naming a class directly. Failures are only printed, and the URL is still
                        // treated as handled.
                        if (!url.contains("http")) {
                            try {
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                        // Matched case-insensitively, so any casing of /Phone/Login opens the
                        // native WebLoginActivity; subclasses turn this into a logout login
                        // through isLogoutOnLogin.
                        if (url.toLowerCase().contains("/Phone/Login".toLowerCase())) {
                            Intent intent = new Intent(MyCordovaWebViewActivity.this.context, WebLoginActivity.class);
                            if(isLogoutOnLogin()){
                                intent.putExtra("Logout", "Logout");
                            }
                            startActivity(intent);
                            finish();
                            return true;
                        } else if (url.contains("brameza2m/loggedout")
                                || url.contains("Login/LogOut")) { // 如果退出登录
                            // Logout: resets the dispatcher, opens the login screen, clears
                            // cookies asynchronously and posts LogoutEvent before closing.
                            ActionDispatcher.getInstance().reset();

                            Intent intent = new Intent(MyCordovaWebViewActivity.this.context, WebLoginActivity.class);
                            if(isLogoutOnLogin()){
                                intent.putExtra("Logout", "Logout");
                            }
                            startActivity(intent);
                            clearCookies();
                            EventBus.getDefault().post(new LogoutEvent());
                            finish();
                            return true;
                        } else if (url.contains("brameza2m?json=")) {
                            // The dispatcher interprets the json payload. Only result 0, a
                            // successful login, records the login, posts LoginSuccessEvent and
                            // closes the activity; for other results the page stays open and the
                            // URL is not loaded.
                            int type = ActionDispatcher.getInstance().dispatch(url);
                            if (type == 0) {
                                // 成功登录
                                AppConfig.record(MyCordovaWebViewActivity.this.context, "Login");
                                EventBus.getDefault().post(new LoginSuccessEvent());
                                finish();
                            }

                            return true;
                        } else if (url.contains("brameza.gesture.lock")) {
                            // Opens the gesture lock settings over this page without closing it.
                            startActivity(new Intent(context, LockSettingsActivity.class));
                            return true;
                        }

                        view.loadUrl(url); // 每次新url加载之前都调用一次onPageStarted
                        return true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Replays the stored form on alternate starts of postUrl: start 1 arms,
                        // start 2 re-posts postData, start 3 arms, start 4 re-posts, and so on.
                        if (url.equals(postUrl)) {
                            if (!postPending) {
                                view.postUrl(postUrl, postData.getBytes());
                                postPending = true;
                            } else {
                                postPending = false;
                            }
                        }

                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }
                });
    }

    /**
     * Shows the layout's TitleBar and keeps its title in step with each page's title. Its left
     * button goes back in history, takes a second step when webView.getUrl() then contains
     * officeapps.live.com, and closes the activity when there is no history.
     */
    private void setupChromeClient() {
        webView.setWebChromeClient(
                new SystemWebChromeClient((SystemWebViewEngine) webView.getCordovaWebView().getEngine()) {

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        MyCordovaWebViewActivity.this.titleBar.setTitle(title);
                    }
                });
        titleBar = findViewById(R.id.titleBar_cordova);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setLeftBtnText("返回");
        titleBar.showLeftBtn();
        titleBar.setLeftBtnImg(R.drawable.svg_back);
        titleBar.setButtonClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TitleBarButton button = (TitleBarButton) v.getTag();
                        if (button == TitleBarButton.Left) {
                            if (webView.canGoBack()) {
                                webView.goBack();
                                // 如果是浏览滤件的话，多回一步
                                if (webView.getUrl().contains("officeapps.live.com")) {
                                    webView.goBack();
                                }
                            } else {
                                finish();
                            }

                        }
                    }
                });
    }

    /**
     * Called by Cordova during init. It uses the SystemWebView from this activity's layout instead
     * of creating one, which is why setContentView must come first and why webView is assigned
     * here.
     */
    @Override
    protected CordovaWebView makeWebView() {
        webView = findViewById(R.id.cordovaWebView);
        return new CordovaWebViewImpl(new SystemWebViewEngine(webView, preferences));
    }

    /**
     * Replaces Cordova's default view setup, so the web view does not become the activity's whole
     * content view and the custom layout stays. It only applies the optional BackgroundColor
     * preference and gives the view touch focus.
     */
    @Override
    protected void createViews() {
        if (preferences.contains("BackgroundColor")) {
            int bgColor = preferences.getInteger("BackgroundColor", Color.BLACK);
            // Background of activity:
            appView.getView().setBackgroundColor(bgColor);
        }
        appView.getView().requestFocusFromTouch();
    }

    /**
     * Carries a page script's call arguments over EventBus: element 0 names the action, and
     * element 1 holds its data when exactly two elements are given.
     */
    public static class JsCallEvent {
        public JsCallEvent(JSONArray args) {
            this.args = args;
        }

        private JSONArray args;

        JSONArray getArgs() {
            return args;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("Range")
    public void onEvent(JsCallEvent event) {
        // A missing or non-string first element leaves act empty, which matches no branch; data
        // stays empty unless exactly two arguments arrived.
        JSONArray args = event.getArgs();
        String data = "";
        String act = "";
        try {
            act = args.getString(0);
            if (args.length() == 2) {
                data = args.getString(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Branches test substrings in this order and the first match wins, so an action name
        // containing hide is handled as hide whatever else it contains.
        if (act.contains("hide")) {
            // Only 1 and 0 change visibility; any other data is ignored.
            if (data.equals("1")) {
                // 不显示
                toolbar.setVisibility(View.GONE);
            } else if (data.equals("0")) {
                // 显示
                toolbar.setVisibility(View.VISIBLE);
            }
        } else if (act.contains("bg.color")) {
            // data must be a colour that Color.parseColor accepts; otherwise it throws
            // IllegalArgumentException.
            toolbar.setBackgroundColor(Color.parseColor(data));
        } else if (act.contains("recolor")) {
            toolbar.setBackgroundColor(Color.parseColor("#0079fa"));
        } else if (act.contains("bar.title")) {
            titleText.setText(data);
        } else if (act.contains("bar.re.title")) {
            titleText.setText("学付宝");
        } else if (act.contains("right.button")) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(data);
        } else if (act.contains("right.remove")) {
            rightButton.setVisibility(View.GONE);
        } else if (act.contains("exit.app")) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves through web history and falls through to Cordova's handling only when
        // there is nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("deprecation")
    private void clearCookies() {
        // removeAllCookies exists from API 21; below that, nothing is cleared. The call is
        // asynchronous and its callback is ignored, so cookies may still be present when finish
        // runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(value -> {
                    }
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering stops JsCallEvent and permission events from reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);

        if (webView != null) {
            webView.destroy();
        }
        jsInterface.clearAudio();
    }

    /**
     * Priority 10 runs this subscriber before default-priority ones, and cancelling delivery keeps
     * them from also handling the same request. Cancelling is allowed because the default POSTING
     * thread mode runs the subscriber on the posting thread.
     */
    @Subscribe(priority = 10)
    public void onNeedPermission(PermissionUtils.PermissionRequest request) {
        request.bindActivity(this);
        PermissionUtils.requestPermission(request);
        EventBus.getDefault().cancelEventDelivery(request);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        PermissionUtils.handleGranted(requestCode, list);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        PermissionUtils.handleDenied(requestCode, list);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The raw result reaches PermissionUtils after CordovaActivity has handled it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.handleRequestResult(requestCode, permissions, grantResults);
    }

    /**
     * Subclasses return true to add the Logout extra whenever this activity opens
     * WebLoginActivity.
     */
    protected boolean isLogoutOnLogin(){
        return false;
    }
}
