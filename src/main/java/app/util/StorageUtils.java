/*
 * Reports how many bytes the app can still write at the download storage path, by asking a File
 * for that directory for its usable space.
 */
package app.util;

import com.cydalin.transmore.MyApplication;

import java.io.File;

import app.format.FileUtils;

/** Free space where downloaded files are written (FileUtils.getStoragePath, as AppUtils.buildOutputPath uses). */
public final class StorageUtils {
    private StorageUtils() {
    }

    /** Bytes available to the app for new files there. */
    public static long getAvailableStorage() {
        // A path that names no partition yields 0.
        return new File(FileUtils.getStoragePath(MyApplication.appContext)).getUsableSpace();
    }
}
