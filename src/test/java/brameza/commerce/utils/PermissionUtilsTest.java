/*
 * Checks the storage permission flow of the first-run privacy page, and the network checks.
 * Granted storage shows the content. Denied storage, when the system would ask again, finishes the
 * page with RESULT_OK. Denied storage, when it would not ask again, keeps the page open and shows
 * the settings dialog. networkChecks shows that a cached auth model with DisNet "1" makes both
 * checks fail. It also shows that with no active network both checks fail and the
 * unavailable-network toast appears.
 */
package brameza.commerce.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import brameza.commerce.R;
import brameza.commerce.model.AuthModel;
import brameza.commerce.views.AgreeArticleActivity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    // the privacy page asks for storage on its first run
    private static AgreeArticleActivity answer(int result, boolean askAgain) {
        AgreeArticleActivity activity = Robolectric.buildActivity(AgreeArticleActivity.class,
                new Intent().putExtra("isFirst", true)).setup().get();
        // The rationale flag must be set before the result arrives, since it decides between
        // closing the page and showing the settings dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, askAgain);
        // The request code is taken from the request the page made during setup, so the test does
        // not depend on its value.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{result});
        return activity;
    }

    @Test
    public void requestThroughBaseActivity() {
        assertEquals(View.VISIBLE, answer(PERMISSION_GRANTED, true).findViewById(R.id.sv_content).getVisibility());

        AgreeArticleActivity denied = answer(PERMISSION_DENIED, true);
        assertEquals(Activity.RESULT_OK, shadowOf(denied).getResultCode());
        assertTrue(denied.isFinishing());

        AgreeArticleActivity never = answer(PERMISSION_DENIED, false);
        assertFalse(never.isFinishing());
        assertEquals("当前功能需要申请权限，请跳转设置页去启用",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void networkChecks() {
        Context context = RuntimeEnvironment.getApplication();
        // The default test environment counts as online.
        assertTrue(NetworkUtils.checkNetwork(context));
        assertTrue(NetworkUtils.isNetworkAvailable(context));

        AuthModel offline = new AuthModel();
        offline.DisNet = "1";
        // The checks read auth_model from the cache, so putting it there is enough to switch them.
        CacheUtils.put("auth_model", offline);
        assertFalse(NetworkUtils.isNetworkAvailable(context));
        assertFalse(NetworkUtils.checkNetwork(context));
        // Across both calls, exactly one toast is shown.
        assertEquals(1, ShadowToast.shownToastCount());

        // The model is removed first, so the next failures come only from the missing network.
        CacheUtils.remove("auth_model");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.checkNetwork(context));
        assertFalse(NetworkUtils.isNetworkAvailable(context));
        assertEquals(context.getString(R.string.err_network_unaviliable), ShadowToast.getTextOfLatestToast());
    }
}
