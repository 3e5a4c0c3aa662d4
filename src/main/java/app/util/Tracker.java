package app.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Analytics events of the app (event name plus optional property). The analytics back-ends are
 * outside; the events are logged and the latest ones kept in memory.
 */
public class Tracker {
    private static final String TAG = "Tracker";
    private static final int MAX_EVENTS = 200;
    private static final Tracker instance = new Tracker();

    private final List<String> events = new ArrayList<>();
    private String appId;
    private String source = "";

    public static Tracker getInstance() {
        return instance;
    }

    public void init(String appId) {
        this.appId = appId;
    }

    public void setSource(String source) {
        this.source = source == null ? "" : source;
    }

    public String getSource() {
        return source;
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

    /** The recorded events, oldest first ("event" or "event key=value"). */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    private synchronized void record(String event, String key, String value) {
        if (event == null || event.isEmpty()) {
            return;
        }
        String line = key == null ? event : event + " " + key + "=" + value;
        if (events.size() >= MAX_EVENTS) {
            events.remove(0);
        }
        events.add(line);
        Log.d(TAG, line);
    }
}
