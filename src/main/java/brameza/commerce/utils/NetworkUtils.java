/*
 * Decides whether a network connection is usable, checking a stored offline-test flag first and
 * then asking ConnectivityManager for an active network that reports itself available.
 * checkNetwork also shows a toast when the answer is no; isNetworkAvailable gives the same answer
 * silently.
 */
package brameza.commerce.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

import brameza.commerce.R;
import brameza.commerce.model.AuthModel;

/**
 * 处理network路径的静态方法
 */
public final class NetworkUtils {

    /**
     * Returns false without querying the system service when the persisted DisNet value equals
     * "1"; otherwise returns true only when a ConnectivityManager exists and it has an active
     * network that is available.
     */
    public static boolean checkNetwork(Context context) {
        //处于离线模式测试显示
        if (AuthModel.load().DisNet.equals("1")) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isAvailable()) {
            // This toast fires on exactly the failure cases that make the return below false.
            Toast.makeText(context, R.string.err_network_unaviliable, Toast.LENGTH_SHORT).show();
        }
        // Re-evaluates the same three checks as the toast condition, so a true result never comes
        // with a toast.
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable();
    }

    /**
     * Same decision as checkNetwork, including the offline-test flag, but with no toast side
     * effect.
     */
    public static boolean isNetworkAvailable(Context context) {
        //处于离线模式测试显示
        if (AuthModel.load().DisNet.equals("1")) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable();
    }
}
