/*
 * Dagger module listing which screens can be injected. Each ContributesAndroidInjector method
 * makes Dagger generate a subcomponent and an injector for the returned type. A screen missing
 * from this list fails when it calls AndroidSupportInjection.inject, so each new injected screen,
 * such as HomeFragment3, must be added here.
 */
package com.brameza.xuepay.app;

import com.brameza.xuepay.ui.LoginActivity;
import com.brameza.xuepay.ui.activity.MainActivity;
import com.brameza.xuepay.ui.activity.ManageAppsActivity;
import com.brameza.xuepay.ui.activity.SearchActivity;
import com.brameza.xuepay.ui.dialog.FingerprintDialogFragment;
import com.brameza.xuepay.ui.fragment.AppsFragment;
import com.brameza.xuepay.ui.fragment.HomeFragment;

import brameza.commerce.views.newhome.HomeFragment3;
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
    abstract HomeFragment3 homeFragment3();

    @ContributesAndroidInjector
    abstract SearchActivity searchActivity();

    @ContributesAndroidInjector
    abstract ManageAppsActivity manageAppsActivity();

    @ContributesAndroidInjector
    abstract FingerprintDialogFragment fingerprintDialogFragment();

    @ContributesAndroidInjector
    abstract LoginActivity loginActivity();
}
