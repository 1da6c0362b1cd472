/*
 * Wraps EasyPermissions so that callers request runtime permissions by posting a PermissionRequest
 * on the default EventBus; BaseActivity subscribes, binds itself to the request and calls
 * requestPermission. If the permission is already held, the callback fires at once; otherwise the
 * request is stored in a static map under a fresh request code and EasyPermissions shows the
 * system request. The activity's result callbacks route that code to handleRequestResult, then to
 * handleGranted or handleDenied, which find the stored request, invoke its callback and remove its
 * map entry. The counter and the map are static and shared by every caller.
 */
package brameza.commerce.utils;

import android.Manifest;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * EasyPermission 二次封装，通过Event方式请求动态权限，替换使用原方法
 */
public class PermissionUtils {

    /**
     * Incremented before each use, so the first request that is stored gets code 1002.
     */
    private static int requestCode = 1001;
    /**
     * Pending requests keyed by request code; entries leave only through handleGranted or
     * handleDenied.
     */
    private static Map<Integer, PermissionRequest> pendingRequests = new HashMap<>();

    /**
     * 拍照权限
     */
    public static void requestCameraPermission(final PermissionRequest.PermissionCallback callback) {
        // Nothing happens unless a registered subscriber, such as a live BaseActivity, handles the
        // posted event. The wrapper callback forwards results and skips a null caller callback.
        EventBus.getDefault().post(new PermissionRequest("", Manifest.permission.CAMERA, new PermissionRequest.PermissionCallback() {
            @Override
            public void onGranted() {
                if (callback != null) {
                    callback.onGranted();
                }
            }

            @Override
            public void onDenied(boolean isPermanentlyDenied) {
                super.onDenied(isPermanentlyDenied);
                if (callback != null) {
                    callback.onDenied(isPermanentlyDenied);
                }
            }
        }));
    }



    /**
     * 读写存储权限
     */
    public static void requestStoragePermission(final PermissionRequest.PermissionCallback callback) {
        // Same pattern as the camera request, for writing external storage; the text is passed to
        // EasyPermissions as the rationale.
        EventBus.getDefault().post(new PermissionRequest("读写设备上的照片及文件权限", Manifest.permission
                .WRITE_EXTERNAL_STORAGE, new PermissionRequest.PermissionCallback() {
            @Override
            public void onGranted() {
                if (callback != null) {
                    callback.onGranted();
                }
            }

            @Override
            public void onDenied(boolean isPermanentlyDenied) {
                super.onDenied(isPermanentlyDenied);
                if (callback != null) {
                    callback.onDenied(isPermanentlyDenied);
                }
            }
        }));
    }

    /**
     * Carries one permission request from the code that posts it to the activity that handles it;
     * activityRef stays null until bindActivity runs.
     */
    public static class PermissionRequest {
        public String rationale;
        public String permission;
        /**
         * Weak so that a pending request held in the static map does not keep a finished activity
         * alive; getActivity then yields null.
         */
        public WeakReference<Activity> activityRef;
        public PermissionCallback callback;

        public PermissionRequest(String rationale, String permission, PermissionCallback callback) {
            this.rationale = rationale;
            this.permission = permission;
            this.callback = callback;
        }

        public void bindActivity(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Precondition: bindActivity must have run first, otherwise activityRef is null and this
         * throws NullPointerException.
         */
        public Activity getActivity() {
            return activityRef.get();
        }

        /**
         * Only onGranted must be implemented; onDenied defaults to doing nothing.
         */
        public static abstract class PermissionCallback {
            public abstract void onGranted();

            public void onDenied(boolean isPermanentlyDenied) {

            }
        }
    }

    /**
     * Null requests are ignored. Example: with the counter at 1001 and the permission missing, the
     * counter becomes 1002, the request is stored under 1002, and EasyPermissions is asked with
     * that code, which later comes back through the activity's result callbacks.
     */
    public static void requestPermission(PermissionRequest request) {
        if (request != null) {
            boolean has = EasyPermissions.hasPermissions(request.getActivity(), request.permission);
            if (has) {
                if (request.callback != null) {
                    request.callback.onGranted();
                }
            } else {
                // Incrementing before put gives each outstanding request a distinct key, so two
                // concurrent requests never overwrite each other's map entry.
                requestCode++;
                pendingRequests.put(requestCode, request);

                EasyPermissions.requestPermissions(request.getActivity(), "" + request.rationale,
                        requestCode, request.permission);


            }
        }
    }

    /**
     * Scans every pending entry for the matching code. The callback runs only if the bound
     * activity is still alive, but the entry is removed either way.
     */
    public static void handleGranted(int requestCode, @NonNull List<String> perms) {
        Log.e("PermissionFastAuthUtil", "onPermissionsGranted:" + perms);
        Iterator<Map.Entry<Integer, PermissionRequest>> it = pendingRequests.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, PermissionRequest> entry = it.next();
            System.out.println("onPermissionsGranted：Key: " + entry.getKey() + " Value: " + entry.getValue());
            if (entry.getKey() == requestCode) {
                PermissionRequest request = entry.getValue();
                if(request!=null&&request.callback != null && request.getActivity() != null){
                    request.callback.onGranted();
                }
                // Removing through the iterator is what allows deletion during this loop without a
                // ConcurrentModificationException.
                it.remove();
            }
        }
    }

    /**
     * For the matching entry: if the permission is permanently denied, a dialog pointing the user
     * to app settings is shown and the caller's callback is not invoked; otherwise onDenied(false)
     * is called. The entry is removed in both cases.
     */
    public static void handleDenied(int requestCode, @NonNull List<String> perms) {
        Log.e("PermissionFastAuthUtil", "onPermissionsDenied:" + perms);
        Iterator<Map.Entry<Integer, PermissionRequest>> it = pendingRequests.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, PermissionRequest> entry = it.next();
            System.out.println("onPermissionsDenied：Key: " + entry.getKey() + " Value: " + entry.getValue());
            if (entry.getKey() == requestCode) {
                PermissionRequest request = entry.getValue();
                if(request!=null&&request.callback != null && request.getActivity() != null){
                    boolean hasPermanentlyDenied = EasyPermissions.permissionPermanentlyDenied(request.getActivity(), request.permission);
                    if (hasPermanentlyDenied) {
                        new AppSettingsDialog.Builder(request.getActivity()).setTitle("").setRationale("当前功能需要申请权限，请跳转设置页去启用")
                                .build().show();
                    } else {
                        request.callback.onDenied(false);
                    }
                }
                it.remove();
            }
        }
    }

    /**
     * Forwards the raw system result to EasyPermissions, with the stored request's activity as the
     * receiver, which in turn calls that activity's onPermissionsGranted or onPermissionsDenied.
     * The entry stays in the map for those handlers to remove. If no stored request has this code,
     * nothing is forwarded.
     */
    public static void handleRequestResult(int requestCode, @NonNull String[] permissions,
                                    @NonNull int[] grantResults) {
        Iterator<Map.Entry<Integer, PermissionRequest>> it = pendingRequests.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, PermissionRequest> entry = it.next();
            System.out.println("onPermissionsGranted：Key: " + entry.getKey() + " Value: " + entry.getValue());
            if (entry.getKey() == requestCode) {
                PermissionRequest request = entry.getValue();
                EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, request.getActivity());
                // Request codes are unique, so the scan stops at the first match.
                break;
            }
        }
    }
}
