package com.brameza.xuepay.hwwalletnfc.api;

import com.brameza.xuepay.hwwalletnfc.http.ResultCallback;

public interface WalletApi {
    /**
     * Sends token as the "ticket" field; the result arrives through the callback.
     */
    void queryIssuerAndFlag(String token, String deviceInfo, int clientType,
                            String os, ResultCallback callback);

    /**
     * Sends token as the "ticket" field; the raw response body goes to the callback.
     */
    void createJwe(String token, ResultCallback callback);

}
