/*
 * Root singleton Dagger component that combines support injection, AppModule and ActivityBindings;
 * the application injects itself through inject.
 */
package com.brameza.xuepay.app;

import javax.inject.Singleton;

import brameza.commerce.application.XuePayApplication;
import dagger.Component;
import dagger.android.support.AndroidSupportInjectionModule;

@Singleton
@Component(modules = {AndroidSupportInjectionModule.class, AppModule.class, ActivityBindings.class})
public interface AppComponent {
    void inject(XuePayApplication application);
}
