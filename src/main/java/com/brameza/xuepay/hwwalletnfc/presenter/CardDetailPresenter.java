/*
 * Names the card-detail presenter type and adds nothing beyond Presenter's view binding.
 */
package com.brameza.xuepay.hwwalletnfc.presenter;

public interface CardDetailPresenter<V> extends Presenter<V> {



}
