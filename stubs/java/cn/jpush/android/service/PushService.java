// Stand-in for the JPush push service (cn.jiguang.sdk:jpush, not served by any registry here): a
// plain service that does no work and stops itself.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stops at once, whereas JPush's service keeps its push connection running.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
