// Stand-in for the okhttputils API (com.zhy:okhttputils, not served by any registry here): runs a
// built request on the shared client and reports back on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final Request.Builder builder;
    private final String url;
    /**
     * Always 0, whereas okhttputils passes the id set on the builder to the callbacks.
     */
    private static final int ID = 0;

    public RequestCall(Request.Builder builder, String url) {
        this.builder = builder;
        this.url = url;
    }

    /**
     * Sends the request asynchronously. A 2xx response is parsed on the network thread and passed
     * to onResponse; an invalid url, a failure, a non-2xx code or a parse error goes to onError.
     * Both run on the main thread.
     */
    public <T> void execute(final Callback<T> callback) {
        Call call;
        try {
            call = OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.url(url).build());
        } catch (IllegalArgumentException e) {
            postError(callback, null, e);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postError(callback, call, new IOException("request failed, response code is " + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, ID);
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, ID);
                        }
                    });
                } catch (Exception e) {
                    postError(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void postError(final Callback<?> callback, final Call call, final Exception e) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
            }
        });
    }
}
