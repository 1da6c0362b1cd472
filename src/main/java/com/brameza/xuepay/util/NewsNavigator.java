package com.brameza.xuepay.util;

import android.content.Context;
import android.content.Intent;

import com.brameza.xuepay.cordova.MyCordovaWebViewActivity;
import com.brameza.xuepay.entity.ObjMessage;

/**
 * 打开新闻页面
 */
public final class NewsNavigator {

    public static void openMessage(Context context, ObjMessage message) {
        Intent intent = new Intent(context, MyCordovaWebViewActivity.class);
        intent.putExtra("title", message.getTitle());
        intent.putExtra("isPost", false);
        intent.putExtra("url", message.getUrl());
        context.startActivity(intent);
    }
}
