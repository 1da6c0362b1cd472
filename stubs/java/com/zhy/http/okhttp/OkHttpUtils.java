// Stand-in for the okhttputils API (com.zhy:okhttputils, not served by any registry here): keeps
// the shared okhttp3 client and hands out request builders.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static volatile OkHttpUtils instance;

    private final OkHttpClient client;

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Makes the given client (or a default one when null) the one all later requests go through.
     */
    public static OkHttpUtils initClient(OkHttpClient client) {
        // This always replaces the instance, whereas okhttputils' initClient keeps an existing one
        // and ignores the new client.
        instance = new OkHttpUtils(client != null ? client : new OkHttpClient());
        return instance;
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils(new OkHttpClient());
                }
            }
        }
        return instance;
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }
}
