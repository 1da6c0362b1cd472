/*
 * Callbacks for the card-opening screen: first whether NFC is supported, then the opening result
 * with a content string.
 */
package com.brameza.xuepay.hwwalletnfc.ui.activity;

/**
 * 开卡页：NFC检查结果和开卡结果
 */
public interface CreateCardView {
    void onNfcChecked(boolean supported);

    void onCardOpened(boolean opened, String content);
}
