/*
 * Supplies the base address that WalletApiImpl puts before each request path.
 */
package com.brameza.xuepay.hwwalletnfc.http;

public class ApiConfig {
    public static String baseUrl() {
        String baseUrl = "";
        return baseUrl;
    }
}
