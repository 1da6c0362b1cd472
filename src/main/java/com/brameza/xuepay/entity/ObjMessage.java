/*
 * Read-only Gson model for one news item, filled from the TITLE, CREATEDATE and URL keys;
 * createDate stays a raw string.
 */
package com.brameza.xuepay.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 新闻消息
 */
@SuppressWarnings("unused")
public class ObjMessage {
    @SerializedName("TITLE")
    private String title;
    @SerializedName("CREATEDATE")
    private String createDate;
    @SerializedName("URL")
    private String url;

    public String getTitle() {
        return title;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getUrl() {
        return url;
    }
}
