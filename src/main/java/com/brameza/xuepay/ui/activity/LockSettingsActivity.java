/*
 * Keeps the app-lock switch in step with the cached "gesture_status" flag. Turning the switch on
 * opens the fingerprint dialog, and the flag becomes true only when onAuthResult reports success.
 * Turning it off clears the flag at once. The screen also links to the school list in change mode
 * and to the privacy page.
 */
package com.brameza.xuepay.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.brameza.xuepay.ui.dialog.FingerprintDialogFragment;

import brameza.commerce.R;
import brameza.commerce.utils.CacheUtils;
import brameza.commerce.views.AgreeArticleActivity;
import brameza.commerce.views.BaseActivity;
import brameza.commerce.views.select_school.SchoolListActivity;

/**
 * 应用锁设置：开启时先验证指纹，验证成功才保持开启；切换学校与隐私政策的入口
 */
public class LockSettingsActivity extends BaseActivity implements FingerprintDialogFragment.AuthResultListener {
    private CompoundButton lockSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_settings);
        lockSwitch = findViewById(R.id.lock_switch);
        lockSwitch.setChecked(CacheUtils.getBoolean("gesture_status"));
        lockSwitch.setOnClickListener(v -> {
            // A click has already toggled the switch, so a checked state here means the user has
            // just turned it on; the switch stays checked until the dialog answers.
            if (lockSwitch.isChecked()) {
                new FingerprintDialogFragment().show(getSupportFragmentManager(), "fingerprint");
            } else {
                CacheUtils.putBoolean("gesture_status", false);
            }
        });
        findViewById(R.id.change_school).setOnClickListener(v ->
                startActivity(new Intent(this, SchoolListActivity.class).putExtra("change_school", true)));
        findViewById(R.id.privacy_policy).setOnClickListener(v -> AgreeArticleActivity.start(this, false, 0));
    }

    @Override
    public void onAuthResult(boolean result) {
        // The flag and the switch both take the dialog's result, so a false result turns the
        // switch back off.
        CacheUtils.putBoolean("gesture_status", result);
        lockSwitch.setChecked(result);
    }
}
