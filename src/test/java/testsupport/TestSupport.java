/*
 * Static helpers shared by the tests. await and settle idle the main looper themselves while real
 * time passes, so main-thread work posted by network threads runs while they wait. chooseSchool
 * writes the school choice into CacheUtils, and login goes through the real ApiService against the
 * stub server before storing the session through ActionDispatcher.
 */
package testsupport;

import com.brameza.xuepay.api.ApiService;
import com.brameza.xuepay.app.AppModule;
import com.brameza.xuepay.entity.ApiResponse;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import brameza.commerce.core.ActionDispatcher;
import brameza.commerce.utils.CacheUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * Shared test steps: waiting for the app's asynchronous work, and a school and a session set up
 * the way the app's own screens set them.
 */
public final class TestSupport {

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline, because results from other threads need real time that idling the
        // looper alone does not give.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            // Sleeps 20 ms between polls so that other threads can post their results.
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // passes; otherwise the test fails with this message.
        assertTrue("condition not met in time", condition.call());
    }

    /**
     * Lets debounce/throttle timers and server round trips pass.
     */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Idles once more so work posted during the last sleep runs before the caller checks
        // anything.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The school chosen and agreed to, as the first run leaves it.
     */
    public static void chooseSchool(String schoolId) {
        CacheUtils.put("School_id", schoolId);
        // The agreement key for a school stores the school id itself as its value.
        CacheUtils.put("agree_" + schoolId, schoolId);
    }

    /**
     * Logs in through the server's captcha and login calls and stores the session as the app does.
     */
    public static void login(StubServer server, String user, String pwd) {
        ApiService api = AppModule.provideApiService();
        // The captcha call is made only so the stub server has a captcha to report through
        // lastCaptcha; its body is closed unread.
        api.getValidateCode("").blockingFirst().close();
        ApiResponse response = api.login("", user, pwd, "", server.lastCaptcha()).blockingFirst();
        assertTrue(response.getMsg(), response.getIsSucceed());
        // Stores the session from the response's obj, the same step the app's own login takes.
        ActionDispatcher.getInstance().saveLogin(response.getObj().getAsJsonObject());
    }
}
