/*
 * Handles broadcasts from the JPush SDK. onReceive first starts PushService and logs the action
 * with every extra, then branches on the action. A custom message becomes a local big-text
 * notification whose tap opens WebMessageActivity, and a tapped JPush notification starts the
 * activity registered for the "WEB_MSG" action. Both paths take the page address from the
 * "message" field of the JSON extras through messageUrl, and stop when it yields no address.
 * Registration, notification arrival, rich-push callbacks and connection changes are only logged.
 */
package brameza.jpush;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushService;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.R;
import brameza.commerce.application.XuePayApplication;
import brameza.commerce.utils.CryptoUtils;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.views.WebMessageActivity;

public class MyReceiver extends BroadcastReceiver {

    /**
     * Assigned only in the notification-opened branch; the other branches leave it unchanged.
     */
    private String pushUrl = null;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // PushService is started on every broadcast, before any action is examined.
        context.startService(new Intent(context, PushService.class));

        Bundle bundle = intent.getExtras();
        Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + extrasToString(bundle));
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d("JPush", "[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            handleCustomMessage(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户点击打开了通知");

            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application object rather than from an Activity.
            Intent it = new Intent("WEB_MSG");
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("JPush_title", "推送消息");
            pushUrl = messageUrl(bundle.getString(JPushInterface.EXTRA_EXTRA));
            // When the extras yield no address, no activity is started for the tap.
            if (!StringUtils.isEmpty(pushUrl))
            {
                it.putExtra("url", pushUrl);
                XuePayApplication.getInstance().startActivity(it);
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            String str = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.d("JPush", "str " + str);
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String extrasToString(Bundle bundle) {
        // Builds one line per extra, reading each key with the getter that matches its type: the
        // notification id as an int, the connection flag as a boolean, and all other keys as
        // strings. The JSON extras expand to one line per field. For example, {"message":"abc"}
        // adds "key:<extras key>, value: [message - abc]". An empty extras string adds nothing,
        // and malformed JSON is logged and skipped.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    Log.i("JPush", "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e("JPush", "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    // shows a notification for a received custom message
    private void handleCustomMessage(Context context, Bundle bundle) {
        // A message gets a notification only when its extras yield an address. Other messages are
        // logged by onReceive and then dropped.
        String messageTitle = bundle.getString(JPushInterface.EXTRA_TITLE);
        String messageText = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

        MessageMode msgMode = new MessageMode();
        msgMode.setTitle(messageTitle);
        msgMode.setMsg(messageText);
        msgMode.setExtra(extras);
        String url = messageUrl(extras);
        if (url != null) {
            // A random id per message keeps each notification separate instead of replacing the
            // previous one. The same value serves as the PendingIntent request code.
            int id = UUID.randomUUID().hashCode();
            // The arguments ask for sound and vibration but no lights, with an empty ticker and
            // the launcher icon.
            new NotificationHelper(context, id)
                    .notifyBigText(buildPendingIntent(context, "_key", url, WebMessageActivity.class, id), R.mipmap.launcher_tjac, "", messageTitle, messageText, true, true, false);
        }
    }

    // the page url in the "message" field of a message's extras, or null when there is none
    private static String messageUrl(String extras) {
        // A JSON parse failure, or a missing or empty "message" field, returns null.
        try {

            JSONObject jsonObj = new JSONObject(extras);
            String message = jsonObj.optString("message");
            if (!StringUtils.isEmpty(message)) {
                // The characters '*' and '|' are turned back into '+' and '/' before
                // CryptoUtils.decode runs. For example, "ab*c|d" becomes "ab+c/d".
                message = message.replace("*", "+");
                message = message.replace("|", "/");
                return CryptoUtils.decode(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private PendingIntent buildPendingIntent(Context context, String urlTitle, String url, Class cls, int requestCode) {
        Intent intent = new Intent(context, cls);
        // The only caller passes a non-empty title key and a non-null address, so the extras are
        // always set there. Without them, the intent would carry only its target class.
        if (!StringUtils.isEmpty(urlTitle) && url != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("JPush_title", "推送消息");
            intent.putExtra("url", url);
        }
        // Each notification's own request code keeps FLAG_UPDATE_CURRENT from rewriting the extras
        // of another notification's PendingIntent.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
