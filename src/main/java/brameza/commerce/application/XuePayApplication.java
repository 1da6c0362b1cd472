/*
 * Application entry point: it stores itself in a static field and sets up Fresco and Dagger
 * injection at startup. Many helpers reach the app through getInstance, so they only work after
 * onCreate has run. The injected dispatchers are returned when activities and support fragments
 * ask for injection.
 */
package brameza.commerce.application;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;

import com.brameza.xuepay.app.DaggerAppComponent;
import com.facebook.drawee.backends.pipeline.Fresco;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import dagger.android.support.HasSupportFragmentInjector;

/**
 * 应用入口：保存单例，初始化图片库和依赖注入
 */
public class XuePayApplication extends Application implements HasActivityInjector, HasSupportFragmentInjector {
    private static XuePayApplication instance;

    @Inject
    DispatchingAndroidInjector<Activity> activityInjector;
    @Inject
    DispatchingAndroidInjector<Fragment> supportFragmentInjector;

    public static XuePayApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest of startup, so anything that starts can already call getInstance.
        instance = this;
        Fresco.initialize(this);
        // Fills the two @Inject fields, which are null before this line.
        DaggerAppComponent.create().inject(this);
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return supportFragmentInjector;
    }
}
