/*
 * Shows a pushed message's web page: copies the JPush_title extra into title and sets isPost false
 * on the intent before the base onCreate runs, leaving the caller's url extra untouched.
 */
package brameza.commerce.views;

import android.os.Bundle;

import com.brameza.xuepay.cordova.MyCordovaWebViewActivity;

/**
 * 推送消息的网页：打开 "url"，标题为 "JPush_title"
 */
public class WebMessageActivity extends MyCordovaWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", getIntent().getStringExtra("JPush_title")).putExtra("isPost", false);
        super.onCreate(savedInstanceState);
    }
}
