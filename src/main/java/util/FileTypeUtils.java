/*
 * Delegates to AppUtils.fileIconResId, so both give the same icon for a name.
 */
package util;

import app.util.AppUtils;

/** The type icon of a file name: the same as AppUtils.fileIconResId (the name the link list calls it by). */
public final class FileTypeUtils {
    private FileTypeUtils() {
    }

    public static int fileIconResId(String fileName) {
        return AppUtils.fileIconResId(fileName);
    }
}
