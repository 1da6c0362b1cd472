/*
 * Displays a barcode image and its formatted number for a code passed in the launching intent,
 * with the screen at full brightness and the window marked secure. The visible panels follow
 * orientation in onConfigurationChanged: landscape shows the code and notice, and portrait shows
 * an error panel with a refresh action. Tapping the barcode while offline toggles the requested
 * orientation. Tapping refresh with a network toggles it again and asks OfflineQrCodeClient for a
 * fresh code using values from the intent, redrawing the image when the request succeeds.
 */
package brameza.commerce.views;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import logging.core.AppLogger;

import brameza.commerce.R;
import brameza.commerce.utils.BarcodeUtils;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.utils.WindowUtils;
import brameza.commerce.views.offlineqrcode.OfflineQrCodeClient;

/**
 * Extends FragmentActivity rather than BaseActivity, so it gets none of that class's theme color,
 * EventBus permission handling or page tracking.
 */
public class BarCodeActivity extends FragmentActivity {

    private RelativeLayout noticeLayout;
    private RelativeLayout errorLayout;
    private TextView noticeText;
    private TextView refreshText;
    private ImageView barCodeImage;
    private TextView numberText;
    /**
     * Code taken from the launching intent, kept so that loadBarcode can redraw it.
     */
    private String codeNum = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is set before super.onCreate and setContentView so the window is protected
        // from its first frame; it blocks screenshots and display on non-secure screens.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams
                .FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.WHITE);
        }

        // 初始化界面 控件
        noticeLayout = findViewById(R.id.rl_notice);
        noticeText = findViewById(R.id.tv_notice);
        barCodeImage = findViewById(R.id.img_barcode);
        numberText = findViewById(R.id.tv_num);
        errorLayout = findViewById(R.id.rl_error);
        refreshText = findViewById(R.id.tv_refresh);

        if (getIntent() != null) {
            // 处理Intent数据，生成条码图片
            codeNum = getIntent().getStringExtra("code_num");
            Bitmap barCodeBitmap = BarcodeUtils.createBarcode(codeNum);
            barCodeImage.setImageBitmap(barCodeBitmap);
            numberText.setText(StringUtils.formatCodeNumber(codeNum));
        }
        // 调整屏幕的亮度为最亮
        setBrightness();

        // 点击其他区域不做处理
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            // An empty listener makes the root layout consume clicks so that taps outside the
            // controls do nothing.
            @Override
            public void onClick(View v) {
            }
        });
        // 点击条码时检查网络情况，网络不可用时切换屏幕方向
        barCodeImage.setOnClickListener((View v)->{
            // checkNetwork already shows its own toast when offline; the orientation toggle comes
            // in addition to that toast.
            if (!NetworkUtils.checkNetwork(BarCodeActivity.this)) {
                toggleOrientation();
            }
        });
        // 点击重试区域时，检查网络情况，查看当前网络是否可用，
        // 如果可用，旋转屏幕并请求数据加载显示条码
        // 如果不可用，给出提示
        refreshText.setOnClickListener((View v)-> {
                // With a network available, the screen rotates and a new code is requested;
                // offline, checkNetwork's toast is followed by a second toast.
                if (NetworkUtils.checkNetwork(BarCodeActivity.this)) {
                    // 网络可用
                    // 旋转屏幕
                    toggleOrientation();
                    // 载入条码
                    loadBarcode();
                } else {
                    Toast.makeText(BarCodeActivity.this, "", Toast.LENGTH_SHORT).show();
                }
        });
        // 点击提示文字时，隐藏提示区域
        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests a new code using the account, flag and ticket extras. Status 0 means data holds the
     * code, which is drawn as the barcode and number; status 1 means data holds a message, shown
     * as a toast; any other status gets a generic toast.
     */
    private void loadBarcode() {
        if (getIntent() != null) {
            String account = getIntent().getStringExtra("account");
            String pwd = getIntent().getStringExtra("" +
                    "");
            String flag = getIntent().getStringExtra("flag");
            String ticketId = getIntent().getStringExtra("ticketId");
            OfflineQrCodeClient.getInstance().requestCode(account, pwd, flag, ticketId, (what, status,
                                                                          data)-> {
                        if (status == 0) {
                            Bitmap barCodeBitmap = BarcodeUtils.createBarcode(data.toString());
                            barCodeImage.setImageBitmap(barCodeBitmap);
                            numberText.setText(StringUtils.formatCodeNumber(data.toString()));
                        } else if (status == 1) {
                            Toast.makeText(BarCodeActivity.this, data.toString(), Toast
                                    .LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BarCodeActivity.this,
                                    "",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Bitmap barCodeBitmap = BarcodeUtils.createBarcode(codeNum);
            barCodeImage.setImageBitmap(barCodeBitmap);
            numberText.setText(StringUtils.formatCodeNumber(codeNum));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait hides the code, number and notice and shows the error panel; every other
        // orientation, landscape included, shows the code and hides the error panel.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //  竖屏
            AppLogger.log("");
            noticeLayout.setVisibility(View.GONE);
            numberText.setVisibility(View.GONE);
            barCodeImage.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            // 横屏
            AppLogger.log("");
            noticeLayout.setVisibility(View.VISIBLE);
            numberText.setVisibility(View.VISIBLE);
            barCodeImage.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 切换屏幕方向
     */
    private void toggleOrientation() {
        // Example: if landscape was requested, portrait is requested next; from portrait or any
        // other requested value, including the initial one, landscape is requested.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { // 切换竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // 切换为横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 设置屏幕亮度为最亮
     */
    public void setBrightness() {
        // 调整屏幕的亮度为最亮
        WindowUtils.setBrightness(BarCodeActivity.this, 255);
    }
}
