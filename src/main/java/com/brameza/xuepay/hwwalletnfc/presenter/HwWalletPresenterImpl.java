/*
 * Runs the two-step wallet flow for the card-creation page. checkNfc asks the server whether the
 * device qualifies, and addCard asks it for card content. Each step reports its result to the
 * attached CreateCardView. getInstance creates one instance the first time it is called and shares
 * it with every caller, so the view field is shared state: the page that attached last receives
 * the results. detachView sets the view to null, and callbacks that arrive after that are skipped.
 * Both steps treat a response as a success only when its JSON returnCode is "200".
 */
package com.brameza.xuepay.hwwalletnfc.presenter;

import android.util.Log;

import com.brameza.xuepay.hwwalletnfc.api.WalletApi;
import com.brameza.xuepay.hwwalletnfc.api.WalletApiImpl;
import com.brameza.xuepay.hwwalletnfc.http.ResultCallback;
import com.brameza.xuepay.hwwalletnfc.ui.activity.CreateCardView;

import org.json.JSONException;
import org.json.JSONObject;

    public class HwWalletPresenterImpl implements HwWalletPresenter<CreateCardView> {
    WalletApi walletApi;
    CreateCardView view;
    //采用单例模式，调用直接获取实例
    private volatile static HwWalletPresenterImpl instance;

    @Override
    public void checkNfc(String token, String deviceInfo, int clientType, String os) {
        walletApi.queryIssuerAndFlag(token, deviceInfo, clientType, os, new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (getView() != null) {
                    Log.i("HwWalletPresenterImpl", "华为NFC检测结果：" + s);
                    // Supported only when the body carries returnCode "200", as for addCard; a
                    // body that is not JSON counts as not supported.
                    boolean supported = false;
                    try {
                        supported = new JSONObject(s).optString("returnCode").equals("200");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // getView returns this same field, so the null check above protects this call.
                    view.onNfcChecked(supported);
                }
            }

            @Override
            public void onFailure() {
                if (getView() != null) {
                    view.onNfcChecked(false);
                }
            }
        });
    }

    @Override
    public void addCard(String token) {
        walletApi.createJwe(token, new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("HwWalletPresenterImpl", "华为NFC添加卡券结果：" + s);

                JSONObject object = null;
                try {
                    // If the body is not JSON, the exception is logged and the view gets no call
                    // at all; checkNfc reports false in that case.
                    object = new JSONObject(s);
                    if (object.optString("returnCode").equals("200")) {
                        // optString gives "" when "obj" is missing, so a "200" response without
                        // content still opens with empty content.
                        String cardContent = object.optString("obj");
                        if (getView() != null) {
                            view.onCardOpened(true, cardContent);
                        }
                    } else if (getView() != null) {
                        view.onCardOpened(false, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {
                if (getView() != null) {
                    view.onCardOpened(false, "");
                }
            }
        });

    }

    /**
     * The constructor is private, so getInstance is the only way to get an instance.
     */
    private HwWalletPresenterImpl() {
        walletApi = new WalletApiImpl();
    }
    //获取实例
    public static HwWalletPresenter getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (HwWalletPresenterImpl.class) {
                if (instance == null) {
                    instance = new HwWalletPresenterImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void attachView(CreateCardView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    public CreateCardView getView() {
        return view;
    }



}
