/*
 * Pairs a success flag with an AppInfo; ofError builds a new AppInfo that holds only the two names
 * copied from the AppEntity, with every other field null and appType 0.
 */
package com.brameza.xuepay.entity;

public class AppResult {

    public final boolean success;
    public final AppInfo app;

    public AppResult(boolean success, AppInfo info) {
        this.success = success;
        this.app = info;
    }

    public static AppResult ofSuccess(AppInfo info){
        return new AppResult(true, info);
    }

    public static AppResult ofError(AppEntity entity){
        AppInfo info = new AppInfo();
        info.setAppName(entity.getAppName());
        info.setEnglishAppName(entity.getEnglishAppName());
        return new AppResult(false, info);
    }

}
