/*
 * Keeps the card-detail view from attachView until detachView sets it back to null. The
 * constructor creates a separate WalletApiImpl for each presenter instead of sharing one.
 */
package com.brameza.xuepay.hwwalletnfc.presenter;

import com.brameza.xuepay.hwwalletnfc.api.WalletApi;
import com.brameza.xuepay.hwwalletnfc.api.WalletApiImpl;
import com.brameza.xuepay.hwwalletnfc.ui.activity.CardDetailView;

public class CardDetailPresenterImpl implements CardDetailPresenter<CardDetailView> {
    private CardDetailView view;
    private WalletApi walletApi;

    public CardDetailPresenterImpl() {
        walletApi = new WalletApiImpl();
    }

    @Override
    public void attachView(CardDetailView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

}
