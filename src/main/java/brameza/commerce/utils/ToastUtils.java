/*
 * Shows toasts from text or a string resource, short by default or with a given duration; showText
 * and showRes are aliases that end in the same three-argument call.
 */
package brameza.commerce.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int duration) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, text, duration).show();
    }

    public static void showText(Context context, String text) {
        show(context, text);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }
}
