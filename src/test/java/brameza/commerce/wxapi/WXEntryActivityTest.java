/*
 * Tests the two WeChat entry activities by sending responses through the SDK's own message
 * channel, then building the activity from the intent the app receives. The auth entry posts the
 * returned code on the default EventBus and toasts a result per error code; the pay entry only
 * toasts. The helper also checks that the manifest entry the SDK targets resolves to the tested
 * class and that the activity finishes on its own.
 */
package brameza.commerce.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat answers the app by starting <package>.wxapi.WXEntryActivity / WXPayEntryActivity with the
 * SDK's message intent.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the EventBus subscriber, so null means no auth event was posted.
     */
    private String authCode;

    @Subscribe
    public void onAuth(WXEntryActivity.AuthEvent event) {
        authCode = event.code;
    }

    @After
    public void tearDown() {
        // Only the auth test registers; unregistering here keeps the subscription from outliving
        // it.
        EventBus.getDefault().unregister(this);
    }

    // WeChat's answer as the SDK sends it, opened through the manifest entry it targets
    private <T extends Activity> T answer(Class<T> cls, String entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response is written into a bundle with the message token, as WeChat's own answer
        // carries it.
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The SDK addresses the app's package plus ".wxapi." plus the entry name, as WeChat does.
        args.targetClassName = app.getPackageName() + ".wxapi." + entry;
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The resolved entry is an activity alias whose target is the tested class.
        assertEquals(cls.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // An entry activity handles the answer and finishes right away.
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void authAnswerPostsItsCode() {
        EventBus.getDefault().register(this);
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "wx-code-1";
        // A successful auth answer posts its code and toasts success.
        answer(WXEntryActivity.class, "WXEntryActivity", auth);
        assertEquals("wx-code-1", authCode);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        authCode = null;
        // Each refusal or failure toasts its own text and posts no code, which is why authCode
        // stays null.
        int[] codes = {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM};
        String[] texts = {"请求被拒绝", "操作取消", "未知错误"};
        for (int i = 0; i < codes.length; i++) {
            auth.errCode = codes[i];
            answer(WXEntryActivity.class, "WXEntryActivity", auth);
            assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
        }
        assertNull(authCode);
    }

    @Test
    public void payAnswerToastsItsResult() {
        PayResp pay = new PayResp();
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM};
        // Success, cancel and a generic failure each toast a fixed text; the failure text ends
        // with the error code.
        String[] texts = {"支付成功", "用户取消!", "支付失败-1"};
        for (int i = 0; i < codes.length; i++) {
            pay.errCode = codes[i];
            answer(WXPayEntryActivity.class, "WXPayEntryActivity", pay);
            assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
        }
    }
}
