package brameza.commerce.views;

import android.app.Activity;

import org.apache.cordova.engine.SystemWebView;

/**
 * 网页调用的"AndroidFunc"接口
 */
public class JSOpenPageInterface {
    private final Activity activity;
    private final SystemWebView webView;

    public JSOpenPageInterface(Activity activity, SystemWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void clearAudio() {
    }
}
