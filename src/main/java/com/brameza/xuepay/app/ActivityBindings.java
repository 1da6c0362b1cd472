package com.brameza.xuepay.app;

import com.brameza.xuepay.ui.activity.MainActivity;
import com.brameza.xuepay.ui.dialog.FingerprintDialogFragment;
import com.brameza.xuepay.ui.fragment.AppsFragment;
import com.brameza.xuepay.ui.fragment.HomeFragment;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * 需要注入的界面
 */
@Module
public abstract class ActivityBindings {
    @ContributesAndroidInjector
    abstract MainActivity mainActivity();

    @ContributesAndroidInjector
    abstract HomeFragment homeFragment();

    @ContributesAndroidInjector
    abstract AppsFragment appsFragment();

    @ContributesAndroidInjector
    abstract FingerprintDialogFragment fingerprintDialogFragment();
}
