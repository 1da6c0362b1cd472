/*
 * Drives the bar-code screen under Robolectric against a local stub server with a logged-in
 * session. The screen gets its code digits and account from the intent, shows the digits grouped
 * by four beside a bitmap, and its refresh button both turns the screen and fetches a new code.
 * With the active network removed, clicking the bar code only flips the orientation back and
 * fetches nothing.
 */
package brameza.commerce.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brameza.commerce.R;
import stubserver.StubServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarCodeActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestSupport.login(server, "zhangwei", "zw123456");
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server frees it for the next test's start.
        server.stop();
    }

    @Test
    public void showsCodeAndRefreshes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarCodeActivity.class)
                .putExtra("code_num", "123456789012345678").putExtra("account", "zhangwei");
        BarCodeActivity activity = Robolectric.buildActivity(BarCodeActivity.class, intent).setup().get();
        TextView number = activity.findViewById(R.id.tv_num);
        ImageView image = activity.findViewById(R.id.img_barcode);
        // 18 digits are split into groups of four from the left, so 4 groups of 4 plus a group of
        // 2 give "1234 5678 9012 3456 78", which is 22 characters.
        assertEquals("1234 5678 9012 3456 78", number.getText().toString());
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        // 有网络：转屏并载入新码
        activity.findViewById(R.id.tv_refresh).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The new code loads asynchronously, so the check polls: 22 characters means 18 digits
        // grouped the same way, and a different first two groups shows the code really changed.
        TestSupport.await(() -> number.length() == 22 && !number.getText().toString().startsWith("1234 5678"));

        // 无网络：点击条码只转屏
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        image.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
