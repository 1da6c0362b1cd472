/*
 * Receives the outcome of a request: either a typed result or a bare failure.
 */
package com.brameza.xuepay.hwwalletnfc.http;

/**
 * 提供给外部接口，成功、失败的回调
 *
 */

public interface ResultCallback<T> {

    void onSuccess(T t);

    /**
     * 网络请求失败
     */
    void onFailure();

}
