/*
 * Screen with two buttons that drive HwWalletPresenter, both using the token passed in the
 * launching Intent. The first button checks the phone brand, then asks the presenter to check NFC
 * support, passing the OS version, wallet version and phone model. The second button rejects old
 * wallet versions, then asks the presenter to add a card.
 */
package com.brameza.xuepay.hwwalletnfc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.brameza.xuepay.hwwalletnfc.presenter.HwWalletPresenter;
import com.brameza.xuepay.hwwalletnfc.presenter.HwWalletPresenterImpl;
import com.brameza.xuepay.hwwalletnfc.utils.OsVersionUtils;

public class TestActivity extends AppCompatActivity {
    private static String TAG = TestActivity.class.getSimpleName();
    HwWalletPresenter presenter;
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Replaces the empty default with null when the Intent carries no "token" extra.
        token = getIntent().getStringExtra("token");
        presenter = HwWalletPresenterImpl.getInstance();
        findViewById(R.id.support_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneBrand = OsVersionUtils.getInstance().getPhoneBrand();
                // Accepts only one brand literal, compared after lowercasing so differences in
                // letter case in the reported brand still pass.
                if (!phoneBrand.toLowerCase().equals("huawei")) {
                    Toast.makeText(TestActivity.this, "非华为手机，不支持此功能", Toast.LENGTH_SHORT).show();
                    return;
                }

                OsVersionUtils.getInstance().getWalletVersion(TestActivity.this);
                presenter.checkNfc(token, OsVersionUtils.getInstance().getOsVersion(), OsVersionUtils.getInstance().getWalletVersion(TestActivity.this), OsVersionUtils.getInstance().getPhoneModel());
            }
        });
        findViewById(R.id.add_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ver = OsVersionUtils.getInstance().getWalletVersion(TestActivity.this);
                // Versions at or below 90009300 stop here with a toast; only higher values reach
                // addCard.
                if (ver <= 90009300) {
                    Toast.makeText(TestActivity.this, "钱包手机版本过低", Toast.LENGTH_SHORT).show();
                    return;
                }
                presenter.addCard(token);
            }
        });

    }
}
