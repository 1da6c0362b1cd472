/*
 * Receives WeChat payment results. onCreate builds an IWXAPI for the app id resolved through
 * WxConfig and passes the launching intent to it, and the SDK then calls back onResp. A pay-type
 * response shows a toast for success, for user cancellation, or for failure with the error code
 * appended, then finishes the activity. Incoming requests are ignored.
 */
package brameza.commerce.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import brameza.commerce.model.WxConfig;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Resolved once, when the class is first loaded, from the fixed id string passed to WxConfig.
     */
    public static final String wxAppId = WxConfig.getWxAppIdBySchoolId("9910059"); // 应用APPID

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, wxAppId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Other response types leave the activity open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                finish();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this, "用户取消!", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // For example, an errCode of -1 shows the failure text immediately followed by -1.
                Toast.makeText(this, "支付失败" + baseResp.errCode,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

}
