/*
 * Base fragment that injects itself in onAttach before calling super, so injected fields are ready
 * before onCreate and any view callback. It also supplies the theme color and a shortcut for
 * starting activities.
 */
package com.brameza.xuepay.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brameza.xuepay.util.theme.ThemeProvider;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;

/**
 * 依赖注入的Fragment基类
 */
public abstract class BaseDaggerFragment extends Fragment {
    @Inject
    ThemeProvider themeProvider;

    @Override
    public void onAttach(Context context) {
        // Injection must come first: subclasses such as HomeFragment3 use apiService and session
        // as soon as their view is created.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    public int getThemeColor() {
        return themeProvider.getThemeColor(getContext());
    }

    /**
     * Starts the activity with a plain explicit intent and no extras; callers that need extras
     * build their own intent.
     */
    public void openActivity(Class<? extends Activity> activityClass) {
        startActivity(new Intent(getContext(), activityClass));
    }
}
