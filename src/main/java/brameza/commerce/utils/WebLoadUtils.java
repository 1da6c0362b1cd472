/*
 * Thin WebView helpers; postUrl sends the string's UTF-8 bytes as the POST body.
 */
package brameza.commerce.utils;

import android.webkit.WebView;

import java.nio.charset.Charset;

public final class WebLoadUtils {

    public static void postUrl(WebView webView, String url, String data) {
        webView.postUrl(url, data.getBytes(Charset.forName("UTF-8")));
    }

    public static void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }
}
