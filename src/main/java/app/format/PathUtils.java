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
     * without a usable dot gives "", not the name.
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
        }
        return "";
    }
}
