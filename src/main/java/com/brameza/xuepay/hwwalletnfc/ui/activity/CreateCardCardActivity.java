package com.brameza.xuepay.hwwalletnfc.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.brameza.xuepay.hwwalletnfc.R;
import com.brameza.xuepay.hwwalletnfc.presenter.HwWalletPresenter;
import com.brameza.xuepay.hwwalletnfc.presenter.HwWalletPresenterImpl;
import com.brameza.xuepay.hwwalletnfc.utils.OsVersionUtils;

/**
 * 开卡页面
 */
public class CreateCardCardActivity extends HwWalletBaseActivity  implements CreateCardView {

    private SmartRefreshLayout refreshLayout;
    private View statusView;
    private LinearLayout inflateLayout;
    private ViewStub viewStub;
    private Button createCardButton;
    private View inflatedView;
    private RecyclerView recyclerView;
    /**
     * readToken replaces this in onCreate, before any tap can happen; getStringExtra yields null
     * if the Intent has no "token" extra.
     */
    private String cardToken = "";
    HwWalletPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_wallet_create_card);
        presenter = HwWalletPresenterImpl.getInstance();
        presenter.attachView(this);
        initViews();
        // The token is read after the listeners are set, but still within onCreate, so a click
        // always sees it.
        readToken();

    }

    /**
     * 界面初始化
     */
    public void initViews() {
        statusView = this.findViewById(R.id.status_view);
        setViewHeight(statusView);
        refreshLayout = findViewById(R.id.wallet_card_list_smart_refresh);
        recyclerView = findViewById(R.id.wallet_recyclerView);
        viewStub = findViewById(R.id.view_stub);
        // Must inflate ViewStub first
        if (inflatedView == null) {
            // A ViewStub can be inflated only once, so the null check keeps initViews from
            // inflating it a second time.
            inflatedView = viewStub.inflate();
        }
        // The layout is looked up by id after inflation, because the inflated views take the
        // stub's place in the hierarchy.
        inflateLayout = findViewById(R.id.view_stub_inflate);
        createCardButton = inflateLayout.findViewById(R.id.wallet_create_card);

        createCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The client version is passed as the clientType argument, and the API layer sends
                // it as "clientVersion".
                presenter.checkNfc(cardToken, OsVersionUtils.getInstance().getTerminal(), OsVersionUtils.getInstance().getClientVersion(CreateCardCardActivity.this), OsVersionUtils.getInstance().getRomVersion());
            }
        });


        // Once the stub is inflated, setVisibility on it applies to the inflated layout.
        viewStub.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        headerBack = findViewById(R.id.wallet_layout_header_back);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateCardCardActivity.this.finish();

            }
        });
        headerAdd = findViewById(R.id.wallet_layout_header_add);
        headerAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CreateCardCardActivity.this, "--------我需要开通一张卡---------", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 解析Token
     */
    public void readToken() {


        cardToken = getIntent().getStringExtra("token");

    }

    @Override
    public void onCardOpened(boolean opened, String content) {
        if(opened){
            Intent cardIntent = new Intent(Intent.ACTION_VIEW);
            // The content from the add step goes into the query parameter exactly as the server
            // returned it.
            cardIntent.setData(Uri.parse("wallet://com.huawei.wallet/walletkit/consumer/pass/save?content=" + content));
            startActivity(cardIntent);
        }else {
            Toast.makeText(this, "开卡失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNfcChecked(boolean supported) {
        if(supported){
            Toast.makeText(this, "查询结果：", Toast.LENGTH_SHORT).show();
            // The second request starts only after a positive check, and it reuses the same token.
            presenter.addCard(cardToken);
        }else {
            Toast.makeText(this, "该手机暂不支持华为NFC功能", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // The cast below holds because onCreate gets presenter from
        // HwWalletPresenterImpl.getInstance.
        super.onDestroy();
        // Detaching drops results that arrive after the page is gone. A later page that has
        // attached itself to the shared presenter keeps its view.
        if (((HwWalletPresenterImpl) presenter).getView() == this) {
            presenter.detachView();
        }
    }
}
