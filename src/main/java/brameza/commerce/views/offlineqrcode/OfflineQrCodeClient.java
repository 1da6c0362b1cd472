/*
 * Requests a payment code for the stored user's token and reports every outcome through an
 * AccountCallback on the main thread, always with what 9. The ApiService is created lazily on the
 * first request and kept in the shared singleton.
 */
package brameza.commerce.views.offlineqrcode;

import com.brameza.xuepay.api.ApiService;
import com.brameza.xuepay.app.AppModule;

import io.reactivex.android.schedulers.AndroidSchedulers;

import brameza.commerce.core.AccountCallback;
import brameza.commerce.model.UserMe;

/**
 * 付款码
 */
public final class OfflineQrCodeClient {
    private static final int WHAT_PAY_CODE = 9;
    private static final OfflineQrCodeClient instance = new OfflineQrCodeClient();
    private ApiService api;

    public static OfflineQrCodeClient getInstance() {
        return instance;
    }

    /**
     * 请求付款码：status 0 时 data 为付款码，1 服务器的提示，-1 网络失败
     */
    public void requestCode(String account, String pwd, String flag, String ticketId, AccountCallback callback) {
        // Creation calls AppModule.provideApiService directly rather than through injection, and
        // the result is reused for all later requests.
        if (api == null) {
            api = AppModule.provideApiService();
        }
        // UserMe.load() is read on each request, so a token saved after an earlier call is picked
        // up.
        api.getPayCode(UserMe.load().getToken(), account, pwd, flag, ticketId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getIsSucceed()) {
                        callback.onEvent(WHAT_PAY_CODE, 0, response.getObj().getAsString());
                    } else {
                        callback.onEvent(WHAT_PAY_CODE, 1, response.getMsg());
                    }
                }, error -> callback.onEvent(WHAT_PAY_CODE, -1, error));
    }
}
