/*
 * Thin helpers for the receive and record screens: one builds a guarded alert dialog, and two pass
 * through to the storage and file-size utilities so those screens import a single class.
 */
package app.format;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.cydalin.transmore.R;

import app.util.StorageUtils;

/**
 * Small helpers of the receive and record screens: a plain message dialog, the free space for
 * downloads, and a file size as text.
 */
public class DialogUtil {

    private DialogUtil() {
    }

    /**
     * Shows a message with one confirm button; an empty title shows no title. Does nothing when
     * the activity is gone.
     */
    public static void showMessage(Activity activity, String title, String message) {
        // Showing a dialog on a finishing activity would attach it to a closing window, so the
        // call returns silently instead.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /** Bytes free where received files are written. */
    public static long getAvailableStorage() {
        // This passes straight through to StorageUtils with no caching, so each call reads the
        // current free space.
        return StorageUtils.getAvailableStorage();
    }

    /** A byte count as text, e.g. "1.5 MB". */
    public static String formatSize(long size) {
        return FileUtils.formatFileSize(size);
    }
}
