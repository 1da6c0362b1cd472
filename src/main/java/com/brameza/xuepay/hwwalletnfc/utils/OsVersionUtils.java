/*
 * Singleton that reports device build fields and the installed wallet app's version code.
 * getTerminal and getPhoneModel both return Build.MODEL, and getClientVersion returns the same
 * value as getWalletVersion.
 */
package com.brameza.xuepay.hwwalletnfc.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 手机与华为钱包版本信息
 */
public final class OsVersionUtils {
    private static final String WALLET_PACKAGE = "com.huawei.wallet";
    private static final OsVersionUtils instance = new OsVersionUtils();

    public static OsVersionUtils getInstance() {
        return instance;
    }

    public String getTerminal() {
        return Build.MODEL;
    }

    public String getRomVersion() {
        return Build.DISPLAY;
    }

    public String getPhoneBrand() {
        return Build.BRAND;
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 华为钱包的版本号，未安装时为0
     */
    public int getWalletVersion(Context context) {
        try {
            // A missing package throws NameNotFoundException, which is turned into 0, so 0 means
            // the wallet is not installed.
            return context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public int getClientVersion(Context context) {
        return getWalletVersion(context);
    }
}
