package com.brameza.xuepay.ui.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.brameza.xuepay.ui.dialog.FingerprintDialogFragment;

import brameza.commerce.R;
import brameza.commerce.utils.CacheUtils;
import brameza.commerce.views.BaseActivity;

/**
 * 应用锁设置：开启时先验证指纹，验证成功才保持开启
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
            if (lockSwitch.isChecked()) {
                new FingerprintDialogFragment().show(getSupportFragmentManager(), "fingerprint");
            } else {
                CacheUtils.putBoolean("gesture_status", false);
            }
        });
    }

    @Override
    public void onAuthResult(boolean result) {
        CacheUtils.putBoolean("gesture_status", result);
        lockSwitch.setChecked(result);
    }
}
