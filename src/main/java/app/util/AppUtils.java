/*
 * Stateless static helpers used across the app: device and network queries, hex and MD5 encoding,
 * input checks, time formatting, choosing a free path for a received file, bitmap conversion and
 * rounding, keyboard hiding, version lookup and starting activities with extras. Several helpers
 * fall back to MyApplication.appContext when no context is given, so the application must already
 * be created. Subscription state is read through PreferenceHelper and events are forwarded to
 * Tracker. Many methods catch their own exceptions and return a fallback such as "", null or
 * "unknown" instead of throwing.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.data.FileTypes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import app.format.FileUtils;
import app.format.PathUtils;

/**
 * App-wide helpers: device, network, hex, text checks, files and images, keyboard, language,
 * version name, starting screens, subscription state and event tracking.
 */
public final class AppUtils {
    /** getNetworkType: no connection, mobile data, Wi-Fi or other. */
    public static final int NETWORK_NONE = 0;
    /**
     * These values are compared with ==, so callers must use the constants rather than test for a
     * range.
     */
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WIFI = 2;

    /**
     * Name of the folder under Download that buildOutputPath groups received files in, one
     * subfolder per file type.
     */
    private static final String RECEIVE_FOLDER = "TransMore";

    /**
     * Lowercase digit table indexed by nibble value 0 to 15.
     */
    static private String HEX_CHARS = "0123456789abcdef";
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE, so the upper-case classes also match lower-case input.
     * The final label must be 2 to 6 letters.
     */
    static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", 2);

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private AppUtils() {
    }

    // ---- subscription -------------------------------------------------------------------------

    /** A subscriber: a purchase is recorded in pref "purchase_sub" (as Splash decides). */
    public static boolean isProUser() {
        // Returns false instead of throwing while the application context is not set yet. Any
        // non-empty stored value counts as a purchase; its content is not checked.
        Context context = MyApplication.appContext;
        return context != null
                && !TextUtils.isEmpty(PreferenceHelper.getInstance(context).getString("purchase_sub", ""));
    }

    // ---- tracking -----------------------------------------------------------------------------

    public static void trackEvent(String category, String action, String label) {
        Tracker.getInstance().trackEvent(category, action, label);
    }

    /** An event with properties (null for none); each property is recorded as key=value. */
    public static void trackEventProperties(String event, Map<String, String> properties) {
        // With no properties one bare event is sent. Otherwise each entry becomes its own event
        // with the same name, so a map of three properties records three events and no bare one.
        if (properties == null || properties.isEmpty()) {
            Tracker.getInstance().trackEvent(event);
            return;
        }
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            Tracker.getInstance().trackEvent(event, entry.getKey(), entry.getValue());
        }
    }

    // ---- device -------------------------------------------------------------------------------

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** The name this device shows to the other side of a transfer. */
    public static String getDeviceName() {
        // A null brand or model becomes "" so the lower-casing and startsWith calls below cannot
        // throw.
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        // Compared case-insensitively so the brand is not repeated: brand "abc" with model "ABC-1"
        // returns "ABC-1", while brand "abc" with model "Z9" returns "abc Z9". An empty brand
        // always matches, so the model alone is returned.
        if (model.toLowerCase(Locale.US).startsWith(brand.toLowerCase(Locale.US))) {
            return model;
        }
        // trim removes the joining space when the model is empty, so only the brand is left.
        return (brand + " " + model).trim();
    }

    /** NETWORK_NONE (0), NETWORK_MOBILE (1) or NETWORK_WIFI (2, also any other connection). */
    public static int getNetworkType(Context context) {
        // A null context falls back to the application context, which has to be set already, or
        // getSystemService is called on null.
        if (context == null) {
            context = MyApplication.appContext;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NETWORK_MOBILE : NETWORK_WIFI;
    }

    public static boolean isActivityRunning(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so on older versions an activity
        // that is not finishing counts as running.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    // ---- hex ----------------------------------------------------------------------------------

    public static String bytesToHex(byte[] bytes) {
        // Two characters per byte. The mask maps a negative byte into 0 to 255, so (byte) -1
        // prints as "ff" and not as a sign-extended value. A null array throws
        // NullPointerException.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Inverse of bytesToHex; null for null or malformed input. */
    public static byte[] hexToBytes(String hex) {
        // An odd length cannot be split into byte pairs, so "abc" returns null. "" passes and
        // gives an empty array.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts upper and lower case, so "0A" and "0a" both give 10. Any
            // other character gives -1, and the whole result becomes null.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            // For "e4": hi is 14 and lo is 4, (14 << 4) | 4 = 228, and the cast stores it as -28.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /** A hex-encoded UTF-8 text back as text; null when it is not hex. */
    public static String hexToString(String hex) {
        byte[] bytes = hexToBytes(hex);
        // The String constructor replaces malformed UTF-8 sequences instead of rejecting them, so
        // valid hex of broken UTF-8 still returns text.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    // ---- text checks --------------------------------------------------------------------------

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    /** 6 to 20 characters, no spaces. */
    public static boolean isValidPassword(String password) {
        // Length counts UTF-16 units. Only the plain space character is rejected; tabs and other
        // whitespace pass.
        return password != null && password.length() >= 6 && password.length() <= 20 && !password.contains(" ");
    }

    /** At least 8 characters with a letter and a digit. */
    public static boolean isStrongPassword(String password) {
        if (password == null || password.length() < 8) {
            return false;
        }
        boolean letter = false;
        boolean digit = false;
        // Both flags accumulate over the whole text. Character.isLetter also accepts non-Latin
        // letters, so "пароль12" counts as having a letter.
        for (char c : password.toCharArray()) {
            letter |= Character.isLetter(c);
            digit |= Character.isDigit(c);
        }
        return letter && digit;
    }

    /** A time stamp (seconds or milliseconds since 1970, as text) in the given pattern. */
    public static String formatTimestamp(String timestamp, String pattern) {
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        try {
            // Whitespace around the number is trimmed. Text that is not a number is returned
            // unchanged by the catch below.
            long value = Long.parseLong(timestamp.trim());
            // Values below 100000000000 are taken as seconds and scaled to milliseconds:
            // "1700000000" becomes 1700000000000, while a 13-digit value is used as is.
            if (value < 100000000000L) {
                value *= 1000L; // seconds
            }
            // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException, and this
            // method does not catch it.
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(value));
        } catch (NumberFormatException e) {
            return timestamp;
        }
    }

    // ---- files and images ---------------------------------------------------------------------

    /**
     * Where a received file goes: Download/TransMore/<type folder>/<name>, with " (n)" added before
     * the extension when that name is taken. The folder is created.
     */
    public static String buildOutputPath(String fileName, String type) {
        // The storage root comes from FileUtils.getStoragePath, and FileTypes.getTypeString maps
        // the type to its subfolder name.
        String root = FileUtils.getStoragePath(MyApplication.appContext);
        File dir = new File(new File(new File(root, "Download"), RECEIVE_FOLDER), FileTypes.getTypeString(type));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // getName drops any directory part of the incoming name, so "a/b/c.txt" is stored as
        // "c.txt". An empty or null name becomes "file".
        String name = TextUtils.isEmpty(fileName) ? "file" : new File(fileName).getName();
        File out = new File(dir, name);
        String ext = PathUtils.getExtension(name);
        // The extra 1 removes the dot before the extension: "photo.jpg" gives base "photo" and ext
        // "jpg".
        String base = TextUtils.isEmpty(ext) ? name : name.substring(0, name.length() - ext.length() - 1);
        // Numbering starts at 1 and probes until a name is free: if "photo.jpg" and "photo
        // (1).jpg" exist, the result is "photo (2).jpg".
        for (int n = 1; out.exists(); n++) {
            out = new File(dir, base + " (" + n + ")" + (TextUtils.isEmpty(ext) ? "" : "." + ext));
        }
        return out.getAbsolutePath();
    }

    public static byte[] bitmapToPng(Bitmap bitmap) {
        if (bitmap == null) {
            // A null bitmap gives an empty array, not null.
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The launcher icon of an installed app as a bitmap. */
    public static Bitmap getAppIcon(Context context, ApplicationInfo appInfo) {
        PackageManager pm = context.getPackageManager();
        Drawable icon = appInfo.loadIcon(pm);
        if (icon == null) {
            return null;
        }
        // The drawable's own bitmap is returned, not a copy, so it is shared with the drawable.
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Some drawables report -1 as their intrinsic size. Clamping to at least 1 keeps
        // createBitmap from being given a zero or negative size.
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return bitmap;
    }

    /** Tells the user that the selection is over the transfer size limit. */
    public static void showStorageLimitDialog(Context context) {
        // A dialog needs a live Activity window. For an application context or a finishing
        // activity, the message is shown as a long toast instead. A null context shows nothing.
        if (context instanceof Activity && isActivityRunning((Activity) context)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.storage_limit_title)
                    .setMessage(R.string.storage_limit_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else if (context != null) {
            Toast.makeText(context, R.string.storage_limit_message, Toast.LENGTH_LONG).show();
        }
    }

    // ---- keyboard -----------------------------------------------------------------------------

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Closes the soft keyboard of the activity if it is open. */
    public static void toggleKeyboard(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // Without a focused view, the decor view's window token is used; it belongs to the same
        // window.
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes ("" for null). */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Every Java platform must provide MD5 and UTF-8, so the catch returning "" is not
            // expected to run. A successful result is always 32 hex characters.
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 执行命令并返回输出的第一行
     */
    private static String execCommand(String command) {
        // Stays null when the command prints nothing or an IOException is thrown, so callers must
        // handle null.
        String result = null;
        try {
            // Runtime.exec splits the command on whitespace and runs it without a shell. Only
            // standard output is read; error output and the exit code are ignored.
            Process process = Runtime.getRuntime().exec(command);
            LineNumberReader lineNumberReader = new LineNumberReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            // readLine returns null only at the end of the output, so the loop stops either on the
            // first line or on empty output.
            while (line != null) {
                line = lineNumberReader.readLine();
                if (line != null) {
                    result = line.trim();
                    break;
                }
            }
            lineNumberReader.close();
            // The process is destroyed whether or not it had more output to print.
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null source throws NullPointerException.
     */
    static public String toHex(String source) {
        // Uses the platform default charset, so the same text can give different hex on platforms
        // with a different default.
        byte[] bytes = source.getBytes();
        StringBuilder hex = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // The masks keep the sign bit from spreading. For example, byte 0xE4 (-28) gives 14
            // then 4, which is "e4". "A" (0x41) gives "41".
            hex.append(HEX_CHARS.charAt((bytes[i] & 0xF0) >> 4)).append(HEX_CHARS.charAt(bytes[i] & 0x0F));
        }
        return hex.toString();
    }

    /**
     * 根据文件后缀取图标
     */
    public static int fileIconResId(String fileName) {
        // An empty or null extension returns the generic icon early, because a switch on a null
        // String throws.
        String ext = PathUtils.getExtension(fileName);
        // The generic icon stays for any extension that no case below matches.
        int id = R.drawable.icon_file;
        if(TextUtils.isEmpty(ext)){
            return id;
        }
        // Matching is exact and case-sensitive, so "JPG" keeps the generic icon unless the
        // extension arrives lower-case.
        switch (ext) {
            case "mp4":
            case "mov":
            case "mkv":
                id = R.drawable.file_type_video;
                break;
            case "mp3":
                id = R.drawable.file_type_audio;
                break;
            case "wps":
            case "doc":
            case "docx":
                id = R.drawable.file_type_doc;
                break;
            case "xls":
            case "xlsx":
                id = R.drawable.file_type_xls;
                break;
            case "ppt":
            case "pptx":
                id = R.drawable.file_type_ppt;
                break;
            case "zip":
            case "rar":
                id = R.drawable.file_type_zip;
                break;
            case "apk":
                id = R.drawable.file_type_apk;
                break;
            case "txt":
                id = R.drawable.file_type_txt;
                break;
            case "pdf":
                id = R.drawable.file_type_pdf;
                break;
            case "png":
            case "jpg":
            case "jpeg":
                id = R.drawable.file_type_img;
                break;
            case "vcf":
                id = R.drawable.file_type_rcf;
                break;
            case "wav":
                id = R.drawable.file_type_audio;
                break;
            default:
                break;
        }
        return id;
    }

    public static String currentLanguage() {
        // The default locale's language code, such as "en"; the configuration locale is tried only
        // when that call gives null.
        String language = Locale.getDefault().getLanguage();
        if (language == null) {
            try {
                language = MyApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
            } catch (Exception el) {
                el.printStackTrace();
                language = "en"; // default to English
            }
        }
        return language;
    }


    public static String getMacAddress(Context context) {
        // Sources are tried in order: the wlan0 address file, then eth0, then WifiManager. The
        // first non-null result wins.
        String mac = null;
        try {
            // wlan0
            mac = execCommand("cat /sys/class/net/wlan0/address ");
            if (mac == null) {
                // eth0
                mac = execCommand("cat /sys/class/net/eth0/address");
            }
            if (mac == null) {
                WifiInfo wifiInfo = null;
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    wifiInfo = wifi.getConnectionInfo();
                }
                if (!wifi.isWifiEnabled()) {
                    // Wi-Fi 关闭时先打开再关闭一次
                    wifi.setWifiEnabled(true);
                    wifi.setWifiEnabled(false);
                }

                if (wifiInfo != null) {
                    mac = wifiInfo.getMacAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every failure ends in the literal "unknown", never null.
        if (mac != null) {
            Log.i("scUtil", mac);
            return mac;
        } else {
            return "unknown";
        }
    }

    /**
     * The output has the same width and height as the input.
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, float w, float h) {
        // w and h are the corner radii on x and y.
        Bitmap output = null;
        try {
            // ARGB_8888 keeps an alpha channel, so the cut-off corners can be transparent. The
            // RGB_565 fallback has no alpha, so its corners come out opaque.
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            try {
                output =
                        Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e1) {
                // Returns null only when both allocations fail. In that case the input bitmap is
                // not recycled.
                return null;
            }
        }

        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Source and destination rectangles both cover the whole bitmap, so it is copied one to
        // one without scaling.
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // The rounded rectangle is drawn first as a mask. SRC_IN then keeps the source pixels only
        // where this mask was painted, so the order matters.
        canvas.drawRoundRect(rectF, w, h, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input is recycled on success, so callers must not use the bitmap they passed in
        // afterwards.
        bitmap.recycle();
        return output;
    }

    /**
     * A null str throws NullPointerException.
     */
    public static String urlEncode(String str) {
        // '%' must be replaced first. Otherwise the escapes added below would be escaped again,
        // e.g. " " would become "%2520" instead of "%20".
        str = str.replace("%", "%25");
        str = str.replace("+", "%2B");
        str = str.replace("'", "%27");
        str = str.replace("#", "%23");
        str = str.replace("=", "%3D");
        str = str.replace("?", "%3F");
        // Only these nine characters are escaped. All others pass through unchanged.
        str = str.replace(" ", "%20");
        str = str.replace("&", "%26");
        str = str.replace("\"", "%22");
        // For example, "a b&c" becomes "a%20b%26c".
        return str;
    }

    public static String getAppVersionName(Context context) {
        // Returns "" if the package lookup throws.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // PackageInfo.versionName is null when the manifest sets none, so callers can get null
            // even though the default is "".
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取到版本名
     */
    public static String getCurrentAppVersionName() {
        // Looks up the version like getAppVersionName but through MyApplication's instance. Only
        // NameNotFoundException is caught here, so any other exception reaches the caller.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = MyApplication.getInstance().getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(MyApplication.getInstance().getApplicationContext().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * For example, startActivityWithExtras(ctx, X.class, "id", 5) puts the boxed Integer 5 under
     * "id". A key that is not a String, or a value that is not Serializable, throws
     * ClassCastException.
     */
    public static  void  startActivityWithExtras(Context context, Class<? extends Activity> clss, Object... extrasObj) {
        Intent intent = new Intent(context, clss);
        if (null != extrasObj && extrasObj.length > 0) {
            // Extras are read as key/value pairs: even positions must be String keys and odd
            // positions Serializable values. An odd count throws on the last key.
            for (int i = 0; i < extrasObj.length; i += 2) {
                intent.putExtra((String) extrasObj[i], (Serializable) extrasObj[i + 1]);
            }
        }
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
        // start the activity.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity(intent);
    }
}
