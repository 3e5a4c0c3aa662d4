package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import app.format.PathUtils;

import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Pattern;

public class AppUtils2 {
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
     * 执行命令并返回输出的第一行
     */
    private static String execCommand(String command) {
        // Stays null when the command prints nothing or an IOException is thrown, so callers must
        // handle null.
        String result = null;
        try {
            Process process = Runtime.getRuntime().exec(command);
            LineNumberReader lineNumberReader = new LineNumberReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            while (line != null) {
                line = lineNumberReader.readLine();
                if (line != null) {
                    result = line.trim();
                    break;
                }
            }
            lineNumberReader.close();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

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
        return str;
    }

    public static String getAppVersionName(Context context) {
        // Returns "" if the package lookup throws.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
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
