/*
 * Prepares the payment page by adding the server base URL as baseurl and the path web/pay as
 * param1 to the launch intent before the base onCreate runs.
 */
package brameza.commerce.views;

import android.os.Bundle;

import com.brameza.xuepay.cordova.MyCordovaWebViewActivity;

import brameza.commerce.api.ApiConfig;

/**
 * 支付页面：把 "param" 和会话参数提交到学校的支付页
 */
public class WebOpenPaymentActivity extends MyCordovaWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both extras must be on the intent before super.onCreate, because the base class starts
        // only after this line.
        getIntent().putExtra("baseurl", ApiConfig.getBaseUrl()).putExtra("param1", "web/pay");
        super.onCreate(savedInstanceState);
    }
}
