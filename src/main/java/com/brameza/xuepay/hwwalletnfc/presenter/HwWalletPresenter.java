/*
 * Declares the wallet steps, an NFC check and then adding a card, on top of view binding.
 */
package com.brameza.xuepay.hwwalletnfc.presenter;

public interface HwWalletPresenter<V> extends Presenter<V> {

    void checkNfc(String token, String deviceInfo, int clientType, String os);

    void addCard(String token);
}
