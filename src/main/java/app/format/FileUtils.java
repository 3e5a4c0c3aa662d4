/*
 * Small file helpers: an existence check that logs misses through Logger, a choice of storage root
 * by the external storage state, and a 1024-based size formatter. The methods share no state
 * beyond the constant size thresholds.
 */
package app.format;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {
       
    /**
     * True only for an existing regular file, so a directory path gives false; a null name returns
     * false without logging, while any other miss logs an error.
     */
    public static boolean fileExists(String filename) {
        if(filename == null)
            return false;

        File file = new File(filename);
        if (file.isFile() && file.exists()) {
            return true;
        }
        
        Logger.error("文件" + filename + "不存在！");
        return false;
    }
    
    /**
     * 获取存储卡地址
     */
    public static String getStoragePath(Context mContext) {
        // Uses the shared external storage root when it is mounted, and otherwise the app's own
        // external files directory named "Android" (its internal files directory when that is
        // unavailable too).
        String storagePath = "";
        if (isSdCardMounted()) {
            storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            Logger.debug("Environment.getExternalStorageDirectory().getAbsolutePath():" + storagePath);
        } else {
            File appDir = mContext.getExternalFilesDir("Android");
            storagePath = (appDir != null ? appDir : mContext.getFilesDir()).getPath();
            Logger.debug("Android.getPath():" + storagePath);
        }
        
        return storagePath;
    }
    
    /**
     * Only the fully mounted state counts, so read-only or removed storage sends getStoragePath to
     * the app's own folders.
     */
    private static boolean isSdCardMounted() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    final static String[] unitNames = {"B", "kB", "MB", "GB", "TB", "*"};
    static long terabyte = 1024l * 1024l * 1024l * 1024l;
    static long gigabyte = 1024l * 1024l * 1024l;
    static long megabyte = 1024l * 1024l;
    static long kilobyte = 1024l;

    /**
     * Picks the largest unit the size strictly exceeds, so 1024 stays "1,024 B" while 1536 becomes
     * "1.5 kB"; zero and negative sizes stay in bytes.
     */
    public static String formatFileSize(long size) {
        try {
            int unitIndex = 0;
            String unitName = "B";
            if (size > terabyte) {
                unitName = "TB";
                unitIndex = 4;
            } else if (size > gigabyte) {
                unitName = "GB";
                unitIndex = 3;
            } else if (size > megabyte) {
                unitName = "MB";
                unitIndex = 2;
            } else if (size > kilobyte) {
                unitName = "kB";
                unitIndex = 1;
            }

            // One optional decimal with grouping: 5,368,709,120 bytes is over a gigabyte, divided
            // by 1024^3 gives 5, printed "5 GB".
            DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
            return decimalFormat.format(size / Math.pow(1024, unitIndex)) + " " + unitName;
        } catch(Exception e) {
            return "B";
        }
    }
}
