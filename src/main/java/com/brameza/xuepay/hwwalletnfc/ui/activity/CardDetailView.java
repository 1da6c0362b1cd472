package com.brameza.xuepay.hwwalletnfc.ui.activity;

/**
 * 卡片详情页
 */
public interface CardDetailView {
}
