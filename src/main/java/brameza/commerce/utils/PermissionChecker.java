/*
 * Reports whether the camera permission is granted. It asks the application-wide context's package
 * manager, through a private helper, and compares the result of checkPermission against
 * PERMISSION_GRANTED.
 */
package brameza.commerce.utils;

import android.Manifest;
import android.content.pm.PackageManager;

import brameza.commerce.application.XuePayApplication;

/**
 * 说明：检测手机端权限的状态
 */

public class PermissionChecker {

    /**
     * 判断是否给了照相机权限
     */
    public static boolean hasCameraPermission() {
        return isPermissionGranted(Manifest.permission.CAMERA);
    }

    private static boolean isPermissionGranted(String permission) {
        return XuePayApplication.getInstance().getApplicationContext().getPackageManager().checkPermission(permission, "com.brameza.xuepay.cauc") == PackageManager.PERMISSION_GRANTED;
    }
}
