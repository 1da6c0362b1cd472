/*
 * Base dialog fragment that injects itself in onAttach before calling super, so themeProvider is
 * set before any later lifecycle code; getThemeColor asks the provider for the color in the
 * current context.
 */
package com.brameza.xuepay.app;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.brameza.xuepay.util.theme.ThemeProvider;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;

/**
 * 依赖注入的对话框基类
 */
public abstract class BaseDaggerDialogFragment extends DialogFragment {
    @Inject
    ThemeProvider themeProvider;

    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    public int getThemeColor() {
        return themeProvider.getThemeColor(getContext());
    }
}
