/*
 * Methods exposed to page JavaScript: one opens a URL in a new web page activity, the other plays
 * one audio stream at a time. The player stays in a field until clearAudio is called, so the owner
 * calls it when the page goes away. Calls from JavaScript arrive on a WebView background thread,
 * not the main thread.
 */
package brameza.commerce.views;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.brameza.xuepay.util.NewsNavigator;

import org.apache.cordova.engine.SystemWebView;

/**
 * 网页调用的"AndroidFunc"接口
 */
public class JSOpenPageInterface {
    private final Activity activity;
    private final SystemWebView webView;
    private MediaPlayer mediaPlayer;

    public JSOpenPageInterface(Activity activity, SystemWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * 在新的网页容器中打开页面
     */
    @JavascriptInterface
    public void openPage(String url) {
        activity.startActivity(NewsNavigator.webPage(activity, url));
    }

    /**
     * 播放网络音频
     */
    @JavascriptInterface
    public void playAudio(String url) {
        // The previous player is stopped and released first, so only one plays.
        clearAudio();
        mediaPlayer = MediaPlayer.create(activity, Uri.parse(url));
        // MediaPlayer.create returns null when the source cannot be prepared, and then nothing
        // plays.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void clearAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
