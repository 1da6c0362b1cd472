/*
 * A LinearLayout for the home toolbar; its theme colour is applied as a plain background colour.
 */
package com.brameza.xuepay.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 首页工具栏
 */
public class HomeToolbarLayout extends LinearLayout {

    public HomeToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThemeColor(int color) {
        setBackgroundColor(color);
    }
}
