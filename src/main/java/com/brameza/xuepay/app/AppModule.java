/*
 * Provides a single ApiService per component, built with Retrofit on the configured base URL, with
 * Gson for JSON bodies and RxJava2 call adapters.
 */
package com.brameza.xuepay.app;

import com.brameza.xuepay.api.ApiService;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import brameza.commerce.api.ApiConfig;

@Module
public class AppModule {

    /**
     * 学校服务器接口，请求在IO线程执行
     */
    @Provides
    @Singleton
    public static ApiService provideApiService() {
        // Because this method is public and static, it can also be called directly, as
        // OfflineQrCodeClient does; that caller gets its own instance outside the singleton scope.
        return new Retrofit.Builder()
                .baseUrl(ApiConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(ApiService.class);
    }
}
