/*
 * Tests the JPush broadcast receiver by sending the SDK's broadcasts to the application and
 * running the main looper. A custom message whose extras hold an encoded page URL becomes a
 * notification on the normal channel, whose tap opens that page in the web message screen; an
 * opened notification from the push service opens its page directly. Any other broadcast, or
 * extras without a message, only writes to the log.
 */
package brameza.jpush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import brameza.commerce.R;
import brameza.commerce.views.WebMessageActivity;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    private void push(String action, String extra) {
        // The receiver matches broadcasts that carry the app's package as a category, as JPush
        // sends them.
        Intent intent = new Intent(action).addCategory(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_TITLE, "通知");
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, "内容");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so it is idled before checking results.
        shadowOf(app.getMainLooper()).idle();
    }

    @Test
    public void customMessageOpensItsPage() throws Exception {
        // the page URL in Base64 with '+' as '*' and '/' as '|', as the push sends it
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"message\":\"aHR0cDovLzEyNy4wLjAuMToxODc2NS9tc2c|az0*Pj8=\"}");

        // Notifications go on a channel named "普通消息", created when the first one is posted.
        assertNotNull(manager.getNotificationChannel("普通消息"));
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("通知", n.extras.getString(Notification.EXTRA_TITLE));
        // The content is shown as big text, and the tap intent is immutable.
        assertEquals("内容", n.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        // A second push is sent before tapping the first notification, to show each notification
        // keeps the page URL of its own message.
        String next = "{\"message\":\"aHR0cDovLzEyNy4wLjAuMToxODc2NS9h\"}";
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, next);
        n.contentIntent.send();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebMessageActivity.class.getName(), page.getComponent().getClassName());
        // The asserted URL is the first push's decoded URL, with the '*' and '|' substitutions
        // undone.
        assertEquals("http://127.0.0.1:18765/msg?k=>>?", page.getStringExtra("url"));

        // a notification that the push service showed opens the page in its extras
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, next);
        page = shadowOf(app).getNextStartedActivity();
        // The started intent resolves to the web message screen and carries the second push's
        // page.
        assertEquals(WebMessageActivity.class.getName(), app.getPackageManager().resolveActivity(page, 0).activityInfo.name);
        assertEquals("http://127.0.0.1:18765/a", page.getStringExtra("url"));

        // the simple form posts on the same channel
        new NotificationHelper(app, 7).notifySimple(n.contentIntent, R.mipmap.launcher_tjac, "", "通知", "内容", false, false, false);
        assertEquals("普通消息", notifications.getNotification(7).getChannelId());
    }

    @Test
    public void otherBroadcastsOnlyLog() {
        // Extras without a message create no notification.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"title\":\"x\"}");
        push(JPushInterface.ACTION_REGISTRATION_ID, "{}");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{}");
        push(JPushInterface.ACTION_RICHPUSH_CALLBACK, "{}");
        push(JPushInterface.ACTION_CONNECTION_CHANGE, "{}");
        // An opened notification whose extras lack a message starts nothing.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{}");

        assertEquals(0, notifications.size());
        assertNull(shadowOf(app).getNextStartedActivity());
        String logs = ShadowLog.getLogsForTag("JPush").toString();
        // Each broadcast type leaves its own line under the "JPush" tag.
        for (String s : new String[]{"自定义消息", "Registration Id", "推送下来的通知的ID", "RICH PUSH", "connected state change to false", "用户点击打开了通知"}) {
            assertTrue(s, logs.contains(s));
        }
    }
}
