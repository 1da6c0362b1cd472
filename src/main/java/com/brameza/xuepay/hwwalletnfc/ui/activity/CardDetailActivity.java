/*
 * Shows the card-detail layout and, on creation, binds a new CardDetailPresenterImpl to itself,
 * then hides the header's add control.
 */
package com.brameza.xuepay.hwwalletnfc.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.brameza.xuepay.hwwalletnfc.R;
import com.brameza.xuepay.hwwalletnfc.presenter.CardDetailPresenter;
import com.brameza.xuepay.hwwalletnfc.presenter.CardDetailPresenterImpl;

/**
 * 卡券详情页面
 */

public class CardDetailActivity extends HwWalletBaseActivity implements CardDetailView {
    private CardDetailPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_wallet_card_detail);
        // Each page creates its own presenter, unlike the creation page, which uses the shared
        // singleton.
        presenter = new CardDetailPresenterImpl();
        presenter.attachView(this);
        headerAdd.setVisibility(View.GONE);
    }
}
