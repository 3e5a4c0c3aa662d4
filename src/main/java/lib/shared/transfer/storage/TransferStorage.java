/*
 * Works out every path on demand from the context: the root WiFiTransfer folder under app-specific
 * external files, or internal files, and its .cache subfolder. resolve maps a client-given name to
 * a file directly in the root. The static resultListener is a shared slot for the answers of
 * system confirmations.
 */
package lib.shared.transfer.storage;

import android.content.Context;
import android.content.IntentSender;
import android.net.Uri;

import java.io.File;

import app.format.Logger;

/**
 * Folder of the Wi-Fi transfer: files a browser on the same network sees, downloads and uploads
 * (app-specific external storage, which needs no permission; internal storage when there is
 * none), and a cache folder for uploads in progress.
 */
public class TransferStorage {

    public static class Callbacks {
        /** Launches a system confirmation (e.g. deleting a media item) for the server. */
        public interface IntentSenderLauncher {
            void launchIntentSender(String tag, Uri uri, IntentSender intentSender);
        }

        /** Answer of a launched confirmation: "1" accepted, "-2" refused or not launched. */
        public interface IntentSenderResultListener {
            void onIntentSenderResult(String result);
        }
    }

    /** Receives the answer of the last launched confirmation; replaced by whoever waits for it. */
    public static Callbacks.IntentSenderResultListener resultListener = new Callbacks.IntentSenderResultListener() {
        @Override
        public void onIntentSenderResult(String result) {
            Logger.info("TransferStorage", "intent sender result " + result + " (nobody waiting)");
        }
    };

    private final Context context;

    public TransferStorage(Context context) {
        this.context = context;
    }

    public File getRootDir() {
        // getExternalFilesDir returns null when external storage is not available, hence the fall
        // back to internal files.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "WiFiTransfer");
    }

    public File getCacheDir() {
        return new File(getRootDir(), ".cache");
    }

    /** Creates the folder and its cache folder; false when they cannot be made. */
    public boolean createCacheDir() {
        File cache = getCacheDir();
        // mkdirs also creates the root; the second check makes sure the root is a directory and
        // not a plain file.
        return (cache.isDirectory() || cache.mkdirs()) && getRootDir().isDirectory();
    }

    /** A file of the folder by its plain name (any path part is dropped); null for a bad name. */
    public File resolve(String name) {
        if (name == null) {
            return null;
        }
        // getName keeps only the last path part: ../../x/y.txt becomes y.txt, so a name cannot
        // leave the folder.
        String plain = new File(name).getName();
        // A name like / gives an empty plain name; names starting with a dot are refused, which
        // keeps .cache and its partial uploads out of reach.
        if (plain.isEmpty() || plain.startsWith(".")) {
            return null;
        }
        return new File(getRootDir(), plain);
    }
}
