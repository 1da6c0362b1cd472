package brameza.commerce.views;

import android.os.Bundle;

import com.brameza.xuepay.cordova.MyCordovaWebViewActivity;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.core.ActionDispatcher;

/**
 * 学校的网页登录；结果地址 brameza2m?json=... 由网页容器处理
 */
public class WebLoginActivity extends MyCordovaWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getIntent().hasExtra("Logout")) {
            // 重新登录前清除会话和cookie
            ActionDispatcher.getInstance().reset();
            clearCookies();
        }
        getIntent().putExtra("isPost", false).putExtra("url", ApiConfig.getBaseUrl() + "web/login");
        super.onCreate(savedInstanceState);
    }
}
