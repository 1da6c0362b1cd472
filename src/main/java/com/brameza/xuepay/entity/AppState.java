/*
 * Wraps an AppInfo with two flags: fromEntity, fixed at construction, and checked, the only
 * mutable field.
 */
package com.brameza.xuepay.entity;

public class AppState {

    private final boolean fromEntity;
    private final AppInfo app;
    private boolean checked;

    public AppState(boolean fromEntity, AppInfo app, boolean checked) {
        this.fromEntity = fromEntity;
        this.app = app;
        this.checked = checked;
    }

    public boolean getFromEntity() {
        return fromEntity;
    }

    public AppInfo getApp() {
        return app;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Used for entries built from a full AppInfo; fromEntity is true and the caller picks the
     * checked state.
     */
    public static AppState ofEntity(AppInfo info, boolean checked){
        return new AppState(true, info, checked);
    }

    /**
     * Builds a placeholder holding only the names, with fromEntity and checked both false.
     */
    public static AppState ofError(AppEntity entity){
        AppInfo info = new AppInfo();
        info.setAppName(entity.getAppName());
        info.setEnglishAppName(entity.getEnglishAppName());
        return new AppState(false, info, false);
    }
}
