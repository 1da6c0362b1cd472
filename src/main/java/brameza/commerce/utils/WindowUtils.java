/*
 * Sets the window brightness from a 0-255 value scaled to 0.0-1.0; for example, 255 gives 1.0 and
 * 128 gives about 0.50.
 */
package brameza.commerce.utils;

import android.app.Activity;
import android.view.WindowManager;

public final class WindowUtils {

    /**
     * 设置当前窗口亮度，0-255
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(params);
    }
}
