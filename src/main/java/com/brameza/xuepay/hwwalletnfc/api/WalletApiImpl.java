/*
 * Turns wallet calls into JSON POST requests. Each method builds a map of wire fields, appends its
 * own path to ApiConfig.baseUrl(), and hands both to JsonPostClient.postJson, which reports back
 * through the caller's ResultCallback. Both requests send the token under the same "ticket" key.
 */
package com.brameza.xuepay.hwwalletnfc.api;

import com.brameza.xuepay.hwwalletnfc.http.ApiConfig;
import com.brameza.xuepay.hwwalletnfc.http.JsonPostClient;
import com.brameza.xuepay.hwwalletnfc.http.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public class WalletApiImpl implements WalletApi {
    @Override
    public void queryIssuerAndFlag(String token, String deviceInfo, int clientType, String os, ResultCallback callback) {
        // Parameter names differ from the wire keys: token goes out as "ticket", deviceInfo
        // as "terminal", os as "romVersion".
        Map<String, String> map = new HashMap<>();
        map.put("ticket", token);
        map.put("terminal", deviceInfo);
        // The int is sent as its decimal text, so a clientType of 3 goes out as "3".
        map.put("clientVersion", clientType + "");
        map.put("romVersion", os);
        JsonPostClient.postJson(ApiConfig.baseUrl() + "/issuerAndFlag", map, callback);

    }

    @Override
    public void createJwe(String token, ResultCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("ticket", token);
        JsonPostClient.postJson(ApiConfig.baseUrl() + "/createJwe", map, callback);
    }



}
