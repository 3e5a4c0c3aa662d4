/*
 * Shows short or custom-length toasts. Every entry point funnels into showToastWithDuration, which
 * silently ignores a null context or message, so callers need no null checks of their own.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

/** Short toasts. */
public class ToastUtils {
    public static void showToast(Context context, String message) {
        showToastWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String message) {
        showToastWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * The context is checked here as well because getString needs it before the shared null check
     * runs.
     */
    public static void showToastResource(Context context, int resId) {
        if (context != null) {
            showToastWithDuration(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showToastWithDuration(Context context, String message, int duration) {
        if (context == null || message == null) {
            return;
        }
        Toast.makeText(context, message, duration).show();
    }
}
