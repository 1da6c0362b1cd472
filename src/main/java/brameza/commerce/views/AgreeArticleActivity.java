/*
 * Shows the privacy agreement. When a school id is found, a WebView loads a per-school privacy
 * URL; otherwise a bundled text file is read into a scrolling text view after storage permission
 * is granted. Launched with isFirst true, the screen shows an agree checkbox and a next button,
 * and leaving with back asks for confirmation first; launched otherwise, the bottom bar is hidden
 * and back simply finishes. Agreeing passes the school id to ConfigManager and returns
 * RESULT_CANCELED, while declining in the dialog or refusing storage permission returns RESULT_OK.
 */
package brameza.commerce.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import me.grantland.widget.AutofitTextView;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.component.TitleBar;
import brameza.commerce.utils.CacheUtils;
import brameza.commerce.utils.ConfigManager;
import brameza.commerce.utils.PermissionUtils;

/**
 * Registers itself as the checkbox listener so that ticking the box reveals the next button.
 */
public class AgreeArticleActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.titleBar)
    TitleBar titleBar;

    @BindView(R.id.checkbox_agree)
    CheckBox checkBoxAgree;

    @BindView(R.id.button_next)
    Button buttonNext;

    @BindView(R.id.ll_bottom)
    LinearLayout ll_bottom;

    @BindView(R.id.sv_content)
    ScrollView svContent;

    @BindView(R.id.tv_content)
    AutofitTextView tvContent;

    @BindView(R.id.privacy_webview)
    WebView privacyWebView;

    /**
     * Read from the launching intent; it controls whether the bottom bar is shown and how back
     * behaves.
     */
    private boolean isFirst = false;

    /**
     * A requestCode of 0 starts the screen without expecting a result; any other value uses
     * startActivityForResult, so the caller receives the result code set before finish. Example:
     * start(this, true, 5) later delivers onActivityResult with request code 5.
     */
    public static void start(Activity activity, boolean isFirst, int requestCode) {
        Intent intent = new Intent(activity, AgreeArticleActivity.class);
        intent.putExtra("isFirst", isFirst);
        if (requestCode == 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree_article);
        ButterKnife.bind(this);
        // Defaults to false when the intent or the extra is missing.
        isFirst = getIntent() != null && getIntent().getBooleanExtra("isFirst", false);
        initViews();
    }

    private void initViews() {
        checkBoxAgree.setOnCheckedChangeListener(this);
        titleBar.setTitle(R.string.account_agree_article);
        titleBar.setLeftBtnVisible(true);
        titleBar.setLeftBtnImg(R.drawable.svg_back);
        // The clicked view's tag identifies which title bar button was hit; only Left is handled,
        // and it goes through onBackPressed so the first-launch confirmation still applies.
        titleBar.setButtonClickListener((view) -> {
            TitleBar.TitleBarButton button = (TitleBar.TitleBarButton) view.getTag();
            if (button == TitleBar.TitleBarButton.Left) {
                onBackPressed();
            }
        });
        if (!isFirst) {
            ll_bottom.setVisibility(View.GONE);
        }
        // 加载学校对应的隐私协议
        String schoolId = ConfigManager.getInstance().getString(CacheUtils.getString("School_id"));
        // Appends the school id to the privacy base URL; a school id of 12, for example, gives the
        // base followed by 12. The URL is built even when the local file is used instead.
        String url = ApiConfig.getPrivacyUrl() + schoolId;
        // TextUtils.isEmpty treats both null and an empty id as missing, which selects the bundled
        // text.
        if (!TextUtils.isEmpty(schoolId)) {
            loadPrivacyUrl(url);
        } else {
            loadLocalPrivacy();
        }
    }

    /**
     * Reached only from back while isFirst is true. The dialog is cancelable, and its positive
     * button also just closes it; only the negative button returns RESULT_OK and finishes the
     * screen.
     */
    public void showPrivacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //    设置提示信息
        builder.setMessage(String.format("您需要同意%s的《隐私政策》，才能继续使用我们的产品和服务", getAppName(this)));
        //    设置Title的内容
        builder.setTitle("");
        builder.setCancelable(true);
        //    设置一个PositiveButton, 点击关闭提示框
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //    设置一个NegativeButton
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        //    显示出该对话框
        builder.create().show();
    }

    /**
     * Settings and the client are applied before loadUrl so that the first page load already uses
     * them.
     */
    private void loadPrivacyUrl(String url) {
        privacyWebView.setVisibility(View.VISIBLE);
        configureWebView(privacyWebView);
        setWebClient(privacyWebView);
        privacyWebView.loadUrl(url);
    }

    /**
     * Reading the bundled file is gated behind storage permission, requested through the EventBus
     * flow that BaseActivity handles; any denial returns RESULT_OK and closes the screen.
     */
    private void loadLocalPrivacy() {
        PermissionUtils.requestStoragePermission(new PermissionUtils.PermissionRequest.PermissionCallback() {
            @Override
            public void onGranted() {
                svContent.setVisibility(View.VISIBLE);
                try (InputStreamReader inputReader = new InputStreamReader(getResources().openRawResource("".equals("") ? R.raw.privacy_ouc_profile : R.raw.general_privacy_profile));
                     BufferedReader bufReader = new BufferedReader(inputReader)) {
                    String line = "";
                    StringBuffer result = new StringBuffer("");
                    while ((line = bufReader.readLine()) != null) result.append(line + "\n\n");
                    tvContent.setText(result.toString());
                } catch (Exception e) {
                    // Read failures are only printed, and the text view keeps whatever it showed
                    // before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied(boolean isPermanentlyDenied) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * The button is visible only after the checkbox is ticked. It passes the cached school id to
     * ConfigManager.save (initViews uses that same cached id as its lookup key), then returns
     * RESULT_CANCELED.
     */
    @OnClick(R.id.button_next)
    public void onButtonNextClicked() {
        // 记录用户的同意信息
        ConfigManager.getInstance().save(CacheUtils.getString("School_id"));
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // On first launch, back must go through the confirmation dialog instead of closing
        // directly.
        if (isFirst) {
            showPrivacyDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // the box is toggled.
        buttonNext.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Enables JavaScript, cookies (including third-party cookies on Lollipop and up), DOM storage,
     * a database and an app cache in a private directory, and fixes the text scaling.
     */
    public void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        CookieManager.getInstance().setAcceptCookie(true);
        // setAcceptThirdPartyCookies exists only from API 21, hence the version guard.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // 支持JavaScript
        settings.setJavaScriptEnabled(true);
        // 支持缩放
        settings.setSupportZoom(true);
        // 不启用内置缩放装置
        settings.setBuiltInZoomControls(false);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 允许http和https混合请求
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Fixing zoom at 100 percent stops the system font size setting from rescaling the page.
        settings.setTextZoom(100);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setBlockNetworkImage(false);//解决图片不显示
        settings.setAllowFileAccess(true); //设置可以访问文件
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        settings.setDefaultFontSize(16);
        settings.setMinimumFontSize(10);//设置 WebView 支持的最小字体大小
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        // getDir creates the private directory if it is absent; the database and app cache paths
        // below both point at it.
        String dir = webView.getContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        Log.i("WebSetting", "WebView cache dir: " + dir);
        // 设置数据库路径
        settings.setDatabasePath(dir);
        // The app cache cap below is 1024 * 1024 * 80 = 83,886,080 bytes, or 80 MiB.
        settings.setAppCachePath(dir);
        // 设置 Application Caches 最大缓存大小
        settings.setAppCacheMaxSize(1024 * 1024 * 80);
        // Remote debugging of WebView contents is switched off; the call exists only from KitKat.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
    }

    /**
     * 在当前WebView中加载H5里的链接地址
     *
     * @param webView WebView
     */
    private void setWebClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Looks up the label resource from this package's info and resolves it. On any exception,
     * including a package without a label resource, it returns null, which the dialog's
     * String.format then prints as "null".
     */
    public String getAppName(Context context) {
        try {
            int labelRes;
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            labelRes = packageInfo.applicationInfo.labelRes;
            // 返回应用程序名字
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
