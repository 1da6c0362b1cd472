/*
 * Builds and posts one local notification under the id fixed at construction. notifySimple
 * configures the builder created in the constructor and posts it. notifyBigText makes a fresh
 * builder on each call and wraps it in BigTextStyle so the full text shows when expanded; below
 * Jelly Bean it falls back to notifySimple. On Android 8.0 and later, both paths register the
 * channel before notifying, and both builders name that channel's id. Posting again from the same
 * helper replaces the earlier notification, because the id never changes.
 */
package brameza.jpush;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

/**
 * Notification封装类
 *
 */
public class NotificationHelper {
    private NotificationManager notificationManager;
    /**
     * Holds the most recently built notification; each notify call overwrites it.
     */
    private android.app.Notification notification;
    private Context context;
    private int notificationId;
    /**
     * Created once in the constructor. configureSimpleBuilder resets every field it uses on each
     * call, so no setting from one call leaks into the next.
     */
    private NotificationCompat.Builder simpleBuilder;
    /**
     * Replaced with a new builder by buildContentBuilder on every notifyBigText call.
     */
    private NotificationCompat.Builder contentBuilder;
    int startTime = (int) SystemClock.uptimeMillis();

    // Channel 的名字
    private String unreadChannelName = "未读消息";
    // Channel 的id
    private String channelId = "普通消息";

    /**
     * The id is reused for every notify call on this helper, so a second call replaces the first
     * notification instead of adding one.
     */
    public NotificationHelper(Context context, int notificationId) {
        this.notificationId = notificationId;
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification must name a channel to be shown, so the builder is bound to
        // channelId here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            simpleBuilder = new NotificationCompat.Builder(this.context,channelId); // API 26以上的版本
        } else {
            simpleBuilder = new NotificationCompat.Builder(this.context);
        }
    }

    /**
     * 使用最简单的方式显示Notification
     *
     * @param intent       点击消息跳转
     * @param iconResource 小图标
     * @param ticker       状态栏文字
     * @param title        消息标题
     * @param desc         详细内容
     * @param sound        是否播放声音
     * @param shake        是否震动
     * @param light        是否亮灯
     */
    public void notifySimple(PendingIntent intent, int iconResource, String ticker, String title, String desc, boolean sound, boolean shake, boolean light) {
        configureSimpleBuilder(intent, iconResource, ticker, title, desc, sound, shake, light);
        postSimpleNotification();
    }


    /**
     * 使用BigTextStyle显示文字信息
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void notifyBigText(PendingIntent intent, int iconResource, String ticker, String title, String desc, boolean sound, boolean shake, boolean light) {
        // The expanded BigTextStyle view needs Jelly Bean, so older devices get the plain layout.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            notifySimple(intent, iconResource, ticker, title, desc, sound, shake, light);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists adds no duplicate and keeps the
                // importance first set, so this can repeat on every call.
                NotificationChannel channel = new NotificationChannel(channelId, unreadChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                //最后在notificationmanager中创建该通知渠道
                notificationManager.createNotificationChannel(channel);
            }
            buildContentBuilder(intent, iconResource, ticker, sound, shake, light);
            // Title, text and auto-cancel must be set after buildContentBuilder, because that
            // method replaces contentBuilder with a new instance.
            contentBuilder.setContentTitle(title);
            contentBuilder.setContentText(desc);
            contentBuilder.setAutoCancel(true);
            // bigText repeats desc so the expanded view shows the whole text, while the collapsed
            // view shows the content text set above.
            notification = new NotificationCompat.BigTextStyle(contentBuilder)
                    .bigText(desc)
                    .build();
            notificationManager.notify(notificationId, notification);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void buildContentBuilder(PendingIntent intent, int iconResource, String ticker, boolean sound, boolean shake, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            contentBuilder = new NotificationCompat.Builder(context,channelId);
        } else {
            contentBuilder = new NotificationCompat.Builder(context);
        }

        contentBuilder.setContentIntent(intent);
        contentBuilder.setSmallIcon(iconResource);
        // The same resource is used as both the small icon and, decoded to a bitmap, the large
        // icon.
        contentBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconResource));
        contentBuilder.setTicker(ticker);
        contentBuilder.setWhen(System.currentTimeMillis());

        // Each flag adds its bit to the mask. For example, sound true, shake true and light false
        // give DEFAULT_SOUND | DEFAULT_VIBRATE, which is 1 | 2 = 3, as MyReceiver requests. All
        // three false leave 0, so no default sound, vibration or lights apply.
        int defaults = 0;

        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        if (shake) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (light) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        contentBuilder.setDefaults(defaults);
    }

    private void configureSimpleBuilder(PendingIntent intent, int iconResource, String ticker, String title, String desc, boolean sound, boolean shake, boolean light) {
        simpleBuilder.setContentIntent(intent);
        simpleBuilder.setSmallIcon(iconResource);
        simpleBuilder.setTicker(ticker);
        simpleBuilder.setContentTitle(title);
        simpleBuilder.setContentText(desc);
        simpleBuilder.setWhen(System.currentTimeMillis());
        simpleBuilder.setAutoCancel(true);
        // PRIORITY_MAX is set only on this simple path; the big-text path keeps the builder's
        // default priority.
        simpleBuilder.setPriority(Notification.PRIORITY_MAX);
        int defaults = 0;

        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        if (shake) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (light) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }

        simpleBuilder.setDefaults(defaults);

    }

    private void postSimpleNotification() {
        // Building before the channel exists works, because the channel only has to be registered
        // by the time notify runs.
        notification = simpleBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, unreadChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            //最后在notificationmanager中创建该通知渠道
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(notificationId, notification);
    }


}
