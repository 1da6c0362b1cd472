/*
 * Builds intents for the web container: webPage sets the url with isPost false, and openMessage
 * adds the message title and starts the page.
 */
package com.brameza.xuepay.util;

import android.content.Context;
import android.content.Intent;

import com.brameza.xuepay.cordova.MyCordovaWebViewActivity;
import com.brameza.xuepay.entity.ObjMessage;

/**
 * 打开新闻和其它网页
 */
public final class NewsNavigator {

    public static void openMessage(Context context, ObjMessage message) {
        context.startActivity(webPage(context, message.getUrl()).putExtra("title", message.getTitle()));
    }

    /**
     * 在网页容器中打开地址的Intent（不带标题）
     */
    public static Intent webPage(Context context, String url) {
        // Callers add "title" themselves, as openMessage and both adapters do.
        return new Intent(context, MyCordovaWebViewActivity.class).putExtra("isPost", false).putExtra("url", url);
    }
}
