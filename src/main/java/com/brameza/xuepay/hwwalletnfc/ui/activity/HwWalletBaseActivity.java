/*
 * Base activity for wallet screens. Its setContentView override finds the header back and add
 * buttons right after setting the layout and makes back call finish. Subclass layouts must contain
 * wallet_layout_header_back, because its click listener is set without a null check.
 */
package com.brameza.xuepay.hwwalletnfc.ui.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.brameza.xuepay.hwwalletnfc.R;

/**
 * 华为钱包页面基类：标题栏的返回和添加按钮
 */
public class HwWalletBaseActivity extends AppCompatActivity {
    View headerBack;
    View headerAdd;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        headerBack = findViewById(R.id.wallet_layout_header_back);
        headerAdd = findViewById(R.id.wallet_layout_header_add);
        headerBack.setOnClickListener(v -> finish());
    }

    /**
     * 视图高度设为状态栏高度
     */
    void setViewHeight(View view) {
        // Looks up the system status_bar_height dimension by name; an id of 0 means it was not
        // found, and the height then falls back to 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        view.getLayoutParams().height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        // requestLayout applies the changed layout params.
        view.requestLayout();
    }
}
