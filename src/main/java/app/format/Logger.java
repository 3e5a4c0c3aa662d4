/*
 * Thin static wrappers over android.util.Log with paired aliases per level: d, debug and log all
 * write at debug level, i and info at info, w and warn at warn, e and error at error. A null tag
 * falls back to TAG, and content passes through String.valueOf, so a null message is logged as
 * "null" instead of being rejected.
 */
package app.format;

import android.util.Log;

/**
 * The app's one logger (android.util.Log). Each level takes (message) or (tag, message); the
 * one-argument forms log under the tag "TransMore".
 */
public class Logger {
    /**
     * Also the fallback whenever a caller passes a null tag to the two-argument forms.
     */
    private static final String TAG = "TransMore";

    public static void d(String content) {
        Log.d(TAG, String.valueOf(content));
    }

    public static void d(String tag, String content) {
        Log.d(tag == null ? TAG : tag, String.valueOf(content));
    }

    public static void debug(String content) {
        Log.d(TAG, String.valueOf(content));
    }

    public static void debug(String tag, String content) {
        Log.d(tag == null ? TAG : tag, String.valueOf(content));
    }

    public static void log(String content) {
        Log.d(TAG, String.valueOf(content));
    }

    public static void log(String tag, String content) {
        Log.d(tag == null ? TAG : tag, String.valueOf(content));
    }

    public static void i(String content) {
        Log.i(TAG, String.valueOf(content));
    }

    public static void i(String tag, String content) {
        Log.i(tag == null ? TAG : tag, String.valueOf(content));
    }

    public static void info(String content) {
        Log.i(TAG, String.valueOf(content));
    }

    public static void info(String tag, String content) {
        Log.i(tag == null ? TAG : tag, String.valueOf(content));
    }

    public static void w(String content) {
        Log.w(TAG, String.valueOf(content));
    }

    public static void w(String tag, String content) {
        Log.w(tag == null ? TAG : tag, String.valueOf(content));
    }

    public static void warn(String content) {
        Log.w(TAG, String.valueOf(content));
    }

    public static void warn(String tag, String content) {
        Log.w(tag == null ? TAG : tag, String.valueOf(content));
    }

    public static void e(String content) {
        Log.e(TAG, String.valueOf(content));
    }

    public static void e(String tag, String content) {
        Log.e(tag == null ? TAG : tag, String.valueOf(content));
    }

    public static void error(String content) {
        Log.e(TAG, String.valueOf(content));
    }

    public static void error(String tag, String content) {
        Log.e(tag == null ? TAG : tag, String.valueOf(content));
    }

    /**
     * The only forms that attach a throwable; Log.e appends its stack trace after the message.
     */
    public static void e(String tag, String content, Throwable t) {
        Log.e(tag == null ? TAG : tag, String.valueOf(content), t);
    }

    public static void error(String tag, String content, Throwable t) {
        // Alias routed through e, so both names share one null-tag fallback.
        e(tag, content, t);
    }

    public static void e(String tag, Throwable t) {
        // The throwable's toString, its class name plus message, becomes the log text, and its
        // stack trace is appended as well.
        e(tag, String.valueOf(t), t);
    }
}
