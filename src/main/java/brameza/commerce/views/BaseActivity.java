/*
 * Base activity that stays registered with the default EventBus from onCreate to onDestroy, picks
 * a primary color from school configuration before coloring the status bar, and reports page start
 * and end to AppConfig on resume and pause. It also receives PermissionRequest events, binds
 * itself to each one and hands it to PermissionUtils, then routes both the system result and the
 * EasyPermissions results back. This lets permission requests posted from code with no activity
 * reference be served by a live activity.
 */
package brameza.commerce.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import logging.core.AppLogger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

import brameza.commerce.R;
import brameza.commerce.application.AppConfig;
import brameza.commerce.core.SchoolManager;
import brameza.commerce.model.SchoolProfileModel;
import brameza.commerce.model.ViewConfig;
import brameza.commerce.utils.PermissionUtils;

public abstract class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Set once by initTheme during onCreate; holds a packed ARGB color int.
     */
    @ColorInt
    private int mPrimaryColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so a destroyed activity stops receiving permission
        // events.
        EventBus.getDefault().register(this);
        // initTheme must run before initStatusBar, which reads mPrimaryColor.
        initTheme();
        initStatusBar();
        Log.e("BaseActivity", getClass().getName() + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Log.e("BaseActivity", getClass().getName() + "");
    }

    private void initStatusBar() {
        if (useSystemStatusBar()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(mPrimaryColor);
            }
        }
    }

    /**
     * Priority order: the title background color from the loaded school profile, then the one from
     * the stored school config, then the app theme color resource. Example: a profile color
     * "#FF0000" parses to 0xFFFF0000 and skips both fallbacks, while an unparseable value is
     * logged and the stored config is tried next.
     */
    private void initTheme() {
        boolean dynamicColor = false;
        SchoolProfileModel schoolProfileModel = SchoolManager.getInstance().schoolProfile;
        if (schoolProfileModel != null && schoolProfileModel.getViewconfig() != null) {
            String titleColor = schoolProfileModel.getViewconfig().getTitle_backgroundcolor();
            if (!titleColor.isEmpty()) {
                try {
                    mPrimaryColor = Color.parseColor(titleColor);
                    dynamicColor = true;
                } catch (Throwable e) {
                    AppLogger.error(e, "", titleColor);
                }
            }
        }
        if (!dynamicColor) {
            try {
                ViewConfig model = SchoolProfileModel.getSchoolConfig().getViewconfig();
                if (model != null && !TextUtils.isEmpty(model.getTitle_backgroundcolor())) {
                    mPrimaryColor = Color.parseColor(model.getTitle_backgroundcolor());
                    Log.e("BaseActivity", "themeColor:else");
                } else {
                    mPrimaryColor = ContextCompat.getColor(this, R.color.app_theme_color);
                    Log.e("BaseActivity", "themeColor:if");
                }
            } catch (JSONException | IllegalArgumentException e) {
                // A config that cannot be read, or a color that Color.parseColor rejects, falls
                // back to the theme color resource.
                mPrimaryColor = ContextCompat.getColor(this, R.color.app_theme_color);
                e.printStackTrace();
            }
        }
        Log.e("BaseActivity", "dynamicColor=" + dynamicColor + ",  themeColor=====" + mPrimaryColor);
    }

    @ColorInt
    public int getPrimaryColor() {
        return this.mPrimaryColor;
    }

    /**
     * Subclasses return false to leave the status bar color untouched.
     */
    protected boolean useSystemStatusBar() {
        return true;
    }

    /**
     * Convenience method that starts an activity by class, with no extras.
     */
    protected void startActivity(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.onPageStart(getClass().getName());
        AppConfig.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppConfig.onPageEnd(getClass().getName());
        AppConfig.onPause(this);
    }

    /**
     * Priority 9 lets this subscriber run before lower-priority subscribers of the same event.
     * Binding must happen before requestPermission, which reads the activity through the request.
     */
    @Subscribe(priority = 9)
    public void onNeedPermission(PermissionUtils.PermissionRequest request) {
        request.bindActivity(this);
        PermissionUtils.requestPermission(request);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        PermissionUtils.handleGranted(requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        PermissionUtils.handleDenied(requestCode, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The super call keeps the framework's own dispatch of results to fragments;
        // PermissionUtils then forwards the result to EasyPermissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.handleRequestResult(requestCode, permissions, grantResults);
    }
}
