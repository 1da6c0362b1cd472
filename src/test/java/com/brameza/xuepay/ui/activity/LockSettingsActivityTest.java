/*
 * Tests the fingerprint lock: the switch in LockSettingsActivity, the prompt MainActivity shows at
 * start when "gesture_status" is set, and the settings rows for changing school and opening the
 * terms. setUp declares the fingerprint feature. switchOn() clicks the switch and expects a dialog
 * fragment tagged "fingerprint". Outcomes come either from ShadowFingerprintManager's success hook
 * or from calling its pending callback directly, and the main looper is idled each time so posted
 * UI work runs before the asserts.
 */
package com.brameza.xuepay.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.brameza.xuepay.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import brameza.commerce.R;
import brameza.commerce.utils.CacheUtils;
import brameza.commerce.views.AgreeArticleActivity;
import brameza.commerce.views.select_school.SchoolListActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockSettingsActivityTest {
    private FingerprintManager fingerprints;

    @Before
    public void setUp() {
        // Without this system feature the screens would not offer fingerprint checks, and no
        // dialog would appear.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fingerprints = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
    }

    private CompoundButton switchOn(LockSettingsActivity activity) {
        CompoundButton lock = activity.findViewById(R.id.lock_switch);
        lock.performClick();
        // The dialog is added through a fragment transaction, which only commits once the main
        // looper runs.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fingerprint"));
        return lock;
    }

    private static void fingerprintError() {
        // Read by reflection: the shadow keeps the callback last passed to authenticate in this
        // static field.
        FingerprintManager.AuthenticationCallback callback =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "lockout");
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fingerprintSuccessKeepsLockOn() {
        LockSettingsActivity activity = Robolectric.buildActivity(LockSettingsActivity.class).setup().get();
        CompoundButton lock = switchOn(activity);
        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertTrue(lock.isChecked());
        assertTrue(CacheUtils.getBoolean("gesture_status"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fingerprint"));

        // Turning the lock off asks for no fingerprint; the flag is cleared at once, without
        // idling the looper.
        lock.performClick();
        assertFalse(CacheUtils.getBoolean("gesture_status"));
    }

    @Test
    public void cancelOrErrorDropsLock() {
        LockSettingsActivity activity = Robolectric.buildActivity(LockSettingsActivity.class).setup().get();
        CompoundButton lock = switchOn(activity);
        // Both the dialog's cancel button and a lockout error must uncheck the switch and leave
        // the flag false.
        activity.getSupportFragmentManager().findFragmentByTag("fingerprint").getView()
                .findViewById(R.id.fingerprint_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(lock.isChecked());
        assertFalse(CacheUtils.getBoolean("gesture_status"));

        switchOn(activity);
        fingerprintError();
        assertFalse(lock.isChecked());
        assertFalse(CacheUtils.getBoolean("gesture_status"));
    }

    @Test
    public void lockedStartAsksFingerprintAndFailureOpensLogin() {
        TestSupport.chooseSchool("10001");
        // The flag is set before MainActivity is built, so the prompt appears during its setup.
        CacheUtils.putBoolean("gesture_status", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("fingerprint"));
        // A lockout at start opens LoginActivity and keeps MainActivity running.
        fingerprintError();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.isFinishing());
        controller.destroy();

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // a rotation ends the dialog's view: the cancel that this causes is no failure
        FingerprintManager.AuthenticationCallback old =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        int toasts = ShadowToast.shownToastCount();
        controller.recreate();
        // This late cancel from the old dialog must cause no toast and no navigation.
        old.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "canceled");
        ShadowLooper.idleMainLooper();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Cancelling the new dialog is a real refusal and finishes MainActivity.
        controller.get().getSupportFragmentManager().findFragmentByTag("fingerprint").getView()
                .findViewById(R.id.fingerprint_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void rowsOpenChangeSchoolAndSchoolTerms() throws Exception {
        TestSupport.chooseSchool("10003");
        LockSettingsActivity activity = Robolectric.buildActivity(LockSettingsActivity.class).setup().get();
        activity.findViewById(R.id.change_school).performClick();
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolListActivity.class.getName(), change.getComponent().getClassName());
        // The change_school extra tells SchoolListActivity that it was opened from settings.
        assertTrue(change.getBooleanExtra("change_school", false));

        activity.findViewById(R.id.privacy_policy).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        // isFirst defaults to true here, so this checks that the flag was actually sent as false.
        assertFalse(terms.getBooleanExtra("isFirst", true));
        WebView page = Robolectric.buildActivity(AgreeArticleActivity.class, terms).setup().get().findViewById(R.id.privacy_webview);
        // The shadow WebView only records its URL, so the page is fetched with OkHttp and checked
        // for the chosen school's policy text.
        StubServer server = StubServer.start();
        try {
            String html = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(page).getLastLoadedUrl()).build())
                    .execute().body().string();
            assertTrue(html, html.contains("清华大学隐私政策"));
        } finally {
            server.stop();
        }
    }
}
