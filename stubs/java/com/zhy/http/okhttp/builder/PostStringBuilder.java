// Stand-in for the okhttputils API (com.zhy:okhttputils, not served by any registry here): builds
// a POST whose body is a string.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Only url, headers, mediaType and content are offered; the okhttputils builder also has id, tag
 * and addHeader.
 */
public class PostStringBuilder {

    private static final MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("text/plain;charset=utf-8");

    private String url;
    private Map<String, String> headers;
    private MediaType mediaType = DEFAULT_MEDIA_TYPE;
    private String content = "";

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder()
                .post(RequestBody.create(mediaType, content));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return new RequestCall(builder, url);
    }
}
