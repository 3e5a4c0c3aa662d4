/*
 * Gives static access to the application context held by MyApplication, resolves string resources
 * through it, shows short toasts from any thread and opens the system share chooser. Toasts from
 * worker threads go through one Handler bound to the main looper, so they always end up on the
 * main thread. shareText is the only instance method and is reached through the eager singleton.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cydalin.transmore.MyApplication;

/** App-wide context, strings, toasts from any thread, and sharing. */
public class AppHelper {
    /**
     * Built eagerly at class load; the class keeps no per-instance state, so every caller shares
     * this one object.
     */
    private static final AppHelper instance = new AppHelper();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AppHelper getInstance() {
        return instance;
    }

    public static Context getContext() {
        return MyApplication.appContext;
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    /** Shows a short toast; callable from any thread. */
    public static void toastOnMainThread(final String message) {
        final Context context = getContext();
        if (context == null || message == null) {
            return;
        }
        // On the main thread the toast is shown at once; from any other thread it is posted to the
        // main looper, because a Toast needs a looper thread to be created and shown.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** Opens the system share sheet for a text (e.g. a transfer link). */
    public void shareText(Context context, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, title);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
