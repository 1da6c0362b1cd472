/*
 * Bridges JavaScript calls from the page to native code. execute posts every call whose action
 * contains "synCordovaPlugin" as an EventBus event, and for a scan request asks for camera
 * permission before launching the capture screen for a result. The CallbackContext is parked in
 * callbacks under request code 716 before launch, and onActivityResult takes it back out by that
 * same code to answer the page, so both methods must use one key.
 */
package com.brameza.xuepay.cordova.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.brameza.xuepay.cordova.MyCordovaWebViewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

import brameza.commerce.utils.PermissionUtils;
import brameza.karics.library.zxing.android.CaptureActivity;

public class XuePayCordovaPlugin extends CordovaPlugin {


    /**
     * 保存调用页面的协议
     */
    private SparseArray<CallbackContext> callbacks = new SparseArray<CallbackContext>();

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        // Any matching action returns true even when nothing else happens; any other action
        // returns false, so Cordova reports it as unknown.
        if (action.contains("synCordovaPlugin")) {
            // 发送JS调用事件
            EventBus.getDefault().post(new MyCordovaWebViewActivity.JsCallEvent(args));

            // An empty args array makes getString throw JSONException, and by then the event has
            // already been posted.
            if (args.getString(0).contains("brameza.synpay.tool.open.scan")) {
                PermissionUtils.requestCameraPermission(new PermissionUtils.PermissionRequest.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Callbacks are keyed by request code, so a second scan started before the
                        // first returns replaces the earlier callback.
                        callbacks.put(716, callbackContext);
                        Intent it = new Intent(webView.getContext(), CaptureActivity.class);
                        it.putExtra("TYPE", "CordovaPlugin");
                        cordova.startActivityForResult(XuePayCordovaPlugin.this, it, 716);
                    }
                });
            }
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 716) {
            CallbackContext callbackContext = callbacks.get(716);

            // The finished check keeps a callback from being answered twice.
            if (callbackContext != null && !callbackContext.isFinished()) {
                if (resultCode == Activity.RESULT_OK) {
                    // 扫描二维码、条形码完成
                    callbackContext.success(data.getStringExtra("result"));
                } else {
                    // 扫描二维码、条形码失败
                    callbackContext.error("扫描失败");
                }
                callbacks.remove(716);
            }
        }
    }
}
