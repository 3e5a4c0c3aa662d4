/*
 * Answers connection questions from the active NetworkInfo. Every public check goes through
 * activeInfo, and the methods without a context use the application context. Several methods are
 * aliases of isNetworkConnected. When no context is available, every check reports no connection,
 * so isOffline returns true.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cydalin.transmore.MyApplication;

/** Connection state from ConnectivityManager. */
public class NetworkUtils {
    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            context = MyApplication.appContext;
        }
        // With both contexts null, null is returned so that callers report no connection instead
        // of throwing.
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkConnected(null);
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected(null);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isOffline() {
        return !isNetworkConnected(null);
    }

    /** True when a network is up. */
    public static boolean checkNetwork() {
        return isNetworkConnected(null);
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        // A connection that is up but not mobile, such as Wi-Fi, returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
