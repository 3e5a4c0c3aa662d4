package app.format;

public class PathUtils {

    /**
     * Returns the lower-cased text after the last dot, so "a.TAR.GZ" gives "gz". Null, empty, no
     * dot or a trailing dot all give "".
     */
    public static String getExtension(String name) {
        if ((name != null) && (name.length() > 0)) {
            int i = name.lastIndexOf('.');

            if ((i > -1) && (i < (name.length() - 1))) {
                return (name.substring(i + 1)).toLowerCase();
            }
        }
        return "";
    }

    /**
     * '\\' is searched only when the name contains no '/'. Null or a trailing separator returns
     * the input unchanged.
     */
    public static String getFileName(String name) {
        if ((name != null) && (name.length() > 0)) {
            int i = name.lastIndexOf('/');
            if (i < 0) {
                i = name.lastIndexOf('\\');
            }

            if ((i > -1) && (i < (name.length() - 1))) {
                return name.substring(i + 1);
            }
        }
        return name;
    }

    /**
     * Strips the directory and the last extension only, so "d/a.tar.gz" gives "a.tar". A name
     * without a usable dot gives the name itself ("d/README" gives "README").
     */
    public static String getBaseName(String name) {
        if ((name != null) && (name.length() > 0)) {
            int i = name.lastIndexOf('/');
            if (i < 0) {
                i = name.lastIndexOf('\\');
            }

            if ((i > -1) && (i < (name.length() - 1))) {
                name = name.substring(i + 1);
            }

            i = name.lastIndexOf('.');

            if ((i > -1) && (i < (name.length() - 1))) {
                return (name.substring(0, i));
            }
            return name;
        }
        return "";
    }

    /**
     * The folder (ending in "/") where link thumbnails are kept, in the app's cache; made when
     * missing. Callers pass 0, the one thumbnail folder; another number is a sub-folder of it.
     */
    public static String getThumbPath(long folderId) {
        return cacheFolder("thumb", folderId);
    }

    /**
     * The folder (ending in "/") for cached downloads such as avatars, in the app's cache; made
     * when missing. Callers pass 0, the one cache folder; another number is a sub-folder of it.
     */
    public static String getCachePath(long folderId) {
        return cacheFolder("files", folderId);
    }

    private static String cacheFolder(String name, long folderId) {
        java.io.File dir = new java.io.File(com.cydalin.transmore.MyApplication.getAppContext().getCacheDir(),
                folderId == 0L ? name : name + "/" + folderId);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
