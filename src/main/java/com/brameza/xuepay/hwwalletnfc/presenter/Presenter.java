package com.brameza.xuepay.hwwalletnfc.presenter;

/**
 * 基类
 *
 */

public interface Presenter<V> {

    // 绑定 view，一般在初始化中调用该方法
    void attachView(V view);

    // 解除绑定 view，一般在 onDestroy 中调用
    void detachView();

}
