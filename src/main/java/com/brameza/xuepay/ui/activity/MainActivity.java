/*
 * Hosts the tab fragments and runs the first-run gate. With no cached school it asks for one;
 * then, if that school has no recorded consent, it shows the privacy agreement; only after both
 * steps may it open the web login. The pending web login is carried across these steps in
 * webLoginPending, which is set from the school screen's "web" extra and cleared once used. With
 * the lock on, a fresh start opens the fingerprint dialog. A false result closes the activity,
 * unless a failure event has already routed to account login and set authFailed.
 */
package com.brameza.xuepay.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brameza.xuepay.ui.LoginActivity;
import com.brameza.xuepay.ui.dialog.FingerprintDialogFragment;
import com.brameza.xuepay.ui.fragment.AppsFragment;
import com.brameza.xuepay.ui.fragment.HomeFragment;
import com.brameza.xuepay.ui.fragment.NewsFragment;

import org.greenrobot.eventbus.Subscribe;

import brameza.commerce.R;
import brameza.commerce.utils.CacheUtils;
import brameza.commerce.utils.ConfigManager;
import brameza.commerce.views.AgreeArticleActivity;
import brameza.commerce.views.BaseDaggerActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.newhome.HomeFragment3;
import brameza.commerce.views.select_school.SelectSchoolActivity;

/**
 * 启动页与主页：首次使用先选择学校，再同意隐私政策
 */
public class MainActivity extends BaseDaggerActivity implements FingerprintDialogFragment.AuthResultListener {
    private static final int REQUEST_SCHOOL = 100;
    private static final int REQUEST_AGREE = 101;

    private boolean webLoginPending = false;
    /**
     * Once set, this stays true for the life of the activity, so no later false result finishes
     * it.
     */
    private boolean authFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.tab_home).setOnClickListener(v -> showFragment(new HomeFragment()));
        findViewById(R.id.tab_apps).setOnClickListener(v -> showFragment(new AppsFragment()));
        findViewById(R.id.tab_home3).setOnClickListener(v -> showFragment(new HomeFragment3()));
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the shown tab and the dialog itself, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
            // 开启应用锁时启动先验证指纹
            if (CacheUtils.getBoolean("gesture_status")) {
                new FingerprintDialogFragment().show(getSupportFragmentManager(), "fingerprint");
            }
        }
        // An empty cached id means no school has been chosen, so the picker opens and the flow
        // continues in onActivityResult.
        if (CacheUtils.getString("School_id").isEmpty()) {
            startActivityForResult(new Intent(this, SelectSchoolActivity.class), REQUEST_SCHOOL);
        } else {
            checkAgreement();
        }
    }

    /**
     * 当前学校没有同意记录时打开隐私政策
     */
    private boolean checkAgreement() {
        // Returns true when it opened the agreement screen, so the caller waits for REQUEST_AGREE
        // instead of going on to web login. Consent is kept in ConfigManager with the school id as
        // key, and an empty value counts as no consent.
        String schoolId = CacheUtils.getString("School_id");
        if (ConfigManager.getInstance().getString(schoolId).isEmpty()) {
            AgreeArticleActivity.start(this, true, REQUEST_AGREE);
            return true;
        }
        return false;
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment)
                .commit();
    }

    /**
     * 首页新闻的"全部"
     */
    public void switchToNews() {
        showFragment(new NewsFragment());
    }

    /**
     * 首页菜单的"全部"
     */
    public void switchToApps() {
        showFragment(new AppsFragment());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCHOOL) {
            // Leaving the school picker without RESULT_OK finishes this activity.
            if (resultCode != RESULT_OK) {
                finish();
                return;
            }
            // A null data intent counts as no web login.
            webLoginPending = data != null && data.getBooleanExtra("web", false);
            // While the agreement screen is open, web login waits and runs later from the
            // REQUEST_AGREE branch.
            if (!checkAgreement()) {
                openWebLogin();
            }
        } else if (requestCode == REQUEST_AGREE) {
            // 不同意隐私政策时返回RESULT_OK
            if (resultCode == RESULT_OK) {
                finish();
            } else {
                // Any other result code goes on to the pending web login; with nothing pending,
                // this does nothing.
                openWebLogin();
            }
        }
    }

    /**
     * 指纹验证失败后使用账户登录
     */
    @Subscribe
    public void onAuthFailure(FingerprintDialogFragment.AuthFailureEvent event) {
        authFailed = true;
        startActivity(LoginActivity.class);
    }

    /**
     * 取消指纹验证时关闭应用；验证出错时已转到账户登录
     */
    @Override
    public void onAuthResult(boolean result) {
        if (!result && !authFailed) {
            finish();
        }
    }

    private void openWebLogin() {
        // The flag is cleared before starting, so the web login opens at most once per school
        // choice.
        if (webLoginPending) {
            webLoginPending = false;
            startActivity(WebLoginActivity.class);
        }
    }
}
