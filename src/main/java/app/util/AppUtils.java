package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.data.FileTypes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import app.format.FileUtils;
import app.format.PathUtils;

/** App-wide helpers: device, network, hex, files, keyboard, subscription state and event tracking. */
public final class AppUtils {
    /** getNetworkType: no connection, mobile data, Wi-Fi or other. */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WIFI = 2;

    private static final String RECEIVE_FOLDER = "TransMore";

    private AppUtils() {
    }

    // ---- subscription -------------------------------------------------------------------------

    /** A subscriber: a purchase is recorded in pref "purchase_sub" (as Splash decides). */
    public static boolean isProUser() {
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
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        if (model.toLowerCase(Locale.US).startsWith(brand.toLowerCase(Locale.US))) {
            return model;
        }
        return (brand + " " + model).trim();
    }

    /** NETWORK_NONE (0), NETWORK_MOBILE (1) or NETWORK_WIFI (2, also any other connection). */
    public static int getNetworkType(Context context) {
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
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    // ---- hex ----------------------------------------------------------------------------------

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Inverse of bytesToHex; null for null or malformed input. */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /** A hex-encoded UTF-8 text back as text; null when it is not hex. */
    public static String hexToString(String hex) {
        byte[] bytes = hexToBytes(hex);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    // ---- text checks --------------------------------------------------------------------------

    public static boolean isValidEmail(String email) {
        return email != null && AppUtils2.EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    /** 6 to 20 characters, no spaces. */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 20 && !password.contains(" ");
    }

    /** At least 8 characters with a letter and a digit. */
    public static boolean isStrongPassword(String password) {
        if (password == null || password.length() < 8) {
            return false;
        }
        boolean letter = false;
        boolean digit = false;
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
            long value = Long.parseLong(timestamp.trim());
            if (value < 100000000000L) {
                value *= 1000L; // seconds
            }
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
        String root = FileUtils.getStoragePath(MyApplication.appContext);
        File dir = new File(new File(new File(root, "Download"), RECEIVE_FOLDER), FileTypes.getTypeString(type));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = TextUtils.isEmpty(fileName) ? "file" : new File(fileName).getName();
        File out = new File(dir, name);
        String ext = PathUtils.getExtension(name);
        String base = TextUtils.isEmpty(ext) ? name : name.substring(0, name.length() - ext.length() - 1);
        for (int n = 1; out.exists(); n++) {
            out = new File(dir, base + " (" + n + ")" + (TextUtils.isEmpty(ext) ? "" : "." + ext));
        }
        return out.getAbsolutePath();
    }

    public static byte[] bitmapToPng(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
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
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return bitmap;
    }

    /** The file that stands for a task (its first file), as text; "" for none. */
    public static String getThumbnail(Object[] files) {
        return files == null || files.length == 0 || files[0] == null ? "" : String.valueOf(files[0]);
    }

    /** Tells the user that the selection is over the transfer size limit. */
    public static void showStorageLimitDialog(Context context) {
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
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes ("" for null). */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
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
}
