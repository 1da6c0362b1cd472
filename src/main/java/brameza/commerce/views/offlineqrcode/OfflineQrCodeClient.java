package brameza.commerce.views.offlineqrcode;

import brameza.commerce.core.AccountCallback;

/**
 * 付款码
 */
public final class OfflineQrCodeClient {
    private static final OfflineQrCodeClient instance = new OfflineQrCodeClient();

    public static OfflineQrCodeClient getInstance() {
        return instance;
    }

    public void requestCode(String account, String pwd, String flag, String ticketId, AccountCallback callback) {
    }
}
