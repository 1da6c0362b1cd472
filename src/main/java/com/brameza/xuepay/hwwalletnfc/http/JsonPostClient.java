/*
 * Sends a map of strings as the JSON object body of a POST through the OkHttpUtils library and
 * passes the outcome to a ResultCallback. One OkHttpClient is built in the static initializer and
 * installed into OkHttpUtils on every call, before the request is built. Each value is URL-encoded
 * before it goes into the JSON, so the server receives encoded strings inside a JSON body.
 */
package com.brameza.xuepay.hwwalletnfc.http;

import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * 用于发送JSON格式POST请求的客户端
 *
 */

public class JsonPostClient {

    private static OkHttpClient httpClient;

    static {
        // Both timeouts are 10000 ms, which is 10 seconds; the logging interceptor tags its output
        // "TAG".
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(new LoggerInterceptor("TAG"))
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
    }

    public static void postJson(String url, Map<String, String> params, final ResultCallback<String> callback) {
        OkHttpUtils.initClient(httpClient);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("Accept", "*/*");
        headers.put("Cache-Control", "no-cache");
        headers.put("Connection", "keep-alive");

        final JsonObject jsonObject = new JsonObject();

        // The keys are copied as given, and each value is encoded; for example, "a b" becomes
        // "a+b".
        for (String key : params.keySet()) {
            // 参数值做URL编码
            jsonObject.addProperty(key, URLEncoder.encode(params.get(key)));
        }

        PostStringBuilder builder = OkHttpUtils.postString().headers(headers).url(url);

        builder.mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .content(jsonObject.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The exception and request id are dropped, so callers learn only that the
                        // request failed.
                        callback.onFailure();
                    }

                    public void handleResponse(String response, int id) {
                        // The raw body is passed on unparsed, and parsing is left to the caller.
                        callback.onSuccess(response);
                    }
                });
    }

}
