/*
 * Gson model for one entry on the apps page, with the server's upper-case keys mapped to fields.
 * isApp tells which fields apply: a group uses the title and the raw apps JSON, while an app uses
 * the two names and the connection URL.
 */
package com.brameza.xuepay.entity;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * 应用页条目：分组（标题和应用）或应用
 */
public class AppEntity {
    @SerializedName("ISAPP")
    public boolean isApp;
    @SerializedName("TITLE")
    private String title;
    /**
     * Kept as a raw JsonElement, so whoever reads it can parse the nested list later.
     */
    @SerializedName("APPS")
    private JsonElement apps;
    @SerializedName("APPNAME")
    private String appName;
    @SerializedName("EAPPNAME")
    private String englishAppName;
    @SerializedName("CONNURL")
    private String connUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JsonElement getApps() {
        return apps;
    }

    public void setApps(JsonElement apps) {
        this.apps = apps;
    }

    public String getAppName() {
        return appName;
    }

    public String getEnglishAppName() {
        return englishAppName;
    }

    public String getConnUrl() {
        return connUrl;
    }
}
