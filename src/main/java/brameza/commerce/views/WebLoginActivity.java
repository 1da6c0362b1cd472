/*
 * Opens the school's web login page in the web view container by putting the login URL and a false
 * isPost flag into the launch intent before the base onCreate runs.
 */
package brameza.commerce.views;

import android.os.Bundle;

import com.brameza.xuepay.cordova.MyCordovaWebViewActivity;

import brameza.commerce.api.ApiConfig;

/**
 * 学校的网页登录；结果地址 brameza2m?json=... 由网页容器处理
 */
public class WebLoginActivity extends MyCordovaWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("isPost", false).putExtra("url", ApiConfig.getBaseUrl() + "web/login");
        super.onCreate(savedInstanceState);
    }
}
