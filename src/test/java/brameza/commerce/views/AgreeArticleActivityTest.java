/*
 * Exercises the privacy page in both modes. On first run it shows the local text and shows Next
 * only while the agree box is ticked. Agreeing records consent under the school id and finishes
 * with RESULT_CANCELED, while backing out through the dialog's negative button finishes with
 * RESULT_OK. In the later mode it hides the bottom bar, loads the school's privacy page from
 * base_url, and closes on back.
 */
package brameza.commerce.views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import brameza.commerce.R;
import brameza.commerce.utils.CacheUtils;
import brameza.commerce.utils.ConfigManager;
import testsupport.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgreeArticleActivityTest {

    private static AgreeArticleActivity open(boolean isFirst) {
        // Storage is granted up front, so setup does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(AgreeArticleActivity.class, new Intent().putExtra("isFirst", isFirst)).setup().get();
    }

    @Test
    public void firstRunShowsLocalTextAndRecordsAgreement() {
        CacheUtils.put("School_id", "10001");
        AgreeArticleActivity activity = open(true);
        assertTrue(((TextView) activity.findViewById(R.id.tv_content)).getText().toString().startsWith("隐私条款"));
        View box = activity.findViewById(R.id.checkbox_agree);
        View next = activity.findViewById(R.id.button_next);
        // Ticking, unticking and ticking again checks Next in both states before it is pressed.
        box.performClick();
        assertEquals(View.VISIBLE, next.getVisibility());
        box.performClick();
        assertNotEquals(View.VISIBLE, next.getVisibility());
        box.performClick();
        next.performClick();
        // Idling the main looper lets posted work finish before the stored value and the result
        // are read.
        ShadowLooper.idleMainLooper();
        assertEquals("10001", ConfigManager.getInstance().getString("10001"));
        // RESULT_CANCELED is the agreed outcome here, which matches MainActivity treating
        // RESULT_OK as refusal.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnFirstRunAsksAndLaterShowsSchoolPage() {
        AgreeArticleActivity first = open(true);
        first.onBackPressed();
        // On first run, back shows a question instead of leaving.
        assertFalse(first.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertTrue(first.isFinishing());

        TestSupport.chooseSchool("10001");
        AgreeArticleActivity later = open(false);
        assertEquals(View.GONE, later.findViewById(R.id.ll_bottom).getVisibility());
        WebView page = later.findViewById(R.id.privacy_webview);
        // The url is base_url plus web/privacy, with the chosen school id as the query value.
        assertEquals(later.getString(R.string.base_url) + "web/privacy?schoolId=10001", shadowOf(page).getLastLoadedUrl());
        later.onBackPressed();
        assertTrue(later.isFinishing());
    }
}
