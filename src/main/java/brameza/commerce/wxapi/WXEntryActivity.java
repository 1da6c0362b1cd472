/*
 * Receives WeChat SDK callbacks for the app. The activity is opened with an intent from WeChat and
 * hands it to the SDK, which calls back onReq or onResp. For a successful login authorization,
 * onResp posts an AuthEvent carrying the returned code on the default EventBus for any subscriber.
 * It then shows a toast with the outcome and closes itself. The IWXAPI built in onCreate is kept
 * so that a later intent delivered to the same instance can also be dispatched.
 */
package brameza.commerce.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import logging.core.AppLogger;

import brameza.commerce.utils.ToastUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument asks the SDK to check the app signature. handleIntent must run after
        // the API is created and registered so that the callbacks below fire.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent rather than the one the activity was
        // created with.
        setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
        AppLogger.log("WXPayEntryActivity onNewIntent");
    }

    @Override
    public void onReq(BaseReq baseReq) {
        AppLogger.log("req:" + baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String errStr = "未知错误";

        // Any other code keeps the default text, including ERR_OK for a response that is not an
        // authorization.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                errStr = "请求被拒绝";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                errStr = "操作取消";
                break;
        }

        // For successful auth responses the success text and event replace the earlier message.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            String wxCode = ((SendAuth.Resp) baseResp).code;
            errStr = "登录成功";
            AppLogger.log("wxCode:" + wxCode);
            EventBus.getDefault().post(new AuthEvent(wxCode));

        }
        ToastUtils.show(WXEntryActivity.this, errStr);
        // The activity finishes after every response, whatever its type or code.
        finish();

    }

    /**
     * Posted on the default EventBus with the authorization code taken from SendAuth.Resp. It is
     * posted only for an ERR_OK authorization response.
     */
    public static class AuthEvent {
        public String code;

        public AuthEvent(String code) {
            this.code = code;
        }
    }
}
