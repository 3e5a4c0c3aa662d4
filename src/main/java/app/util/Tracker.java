/*
 * Collects analytics events through one shared instance. The many track and log overloads all
 * reduce to record, which writes a single debug log line and sends nothing elsewhere. init and
 * setSource only log their argument.
 */
package app.util;

import android.util.Log;

/**
 * Analytics events of the app (event name plus optional property). The analytics back-ends are
 * outside; the events are logged.
 */
public class Tracker {
    private static final String TAG = "Tracker";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final Tracker instance = new Tracker();

    public static Tracker getInstance() {
        return instance;
    }

    public void init(String appId) {
        Log.d(TAG, "init " + appId);
    }

    public void setSource(String source) {
        Log.d(TAG, "source " + source);
    }

    public void track(String event) {
        record(event, null, null);
    }

    public void track(String event, String key, String value) {
        record(event, key, value);
    }

    public void logEvent(String event) {
        record(event, null, null);
    }

    public void logEvent(String event, String key, String value) {
        record(event, key, value);
    }

    public void logAction(String event) {
        record(event, null, null);
    }

    public void trackEvent(String event) {
        record(event, null, null);
    }

    public void trackEvent(String event, String key, String value) {
        record(event, key, value);
    }

    public void trackEventWithParam(String event, String key, String value) {
        record(event, key, value);
    }

    public void trackWithProperty(String event) {
        record(event, null, null);
    }

    public void trackWithProperty(String event, String key, String value) {
        record(event, key, value);
    }

    public void trackPage(String page) {
        record(page, null, null);
    }

    public void trackScreen(String screen) {
        record(screen, null, null);
    }

    /**
     * A null or empty event name is dropped. With a key, the line joins name, key and value; for
     * example event "open", key "tab", value "send" gives "open tab=send". A null value prints as
     * "null", and a key-less call logs the name alone.
     */
    private void record(String event, String key, String value) {
        if (event == null || event.isEmpty()) {
            return;
        }
        String line = key == null ? event : event + " " + key + "=" + value;
        Log.d(TAG, line);
    }
}
