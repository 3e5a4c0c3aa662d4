/*
 * Wraps one private SharedPreferences file for typed reads and writes, and keeps an in-memory
 * object map beside it. getInstance creates the helper lazily with double-checked locking, and
 * rebuilds it and clears the map when the application context differs. putObject writes to the map
 * and, for Serializable values, also stores a Base64 string of the serialized bytes. getObject
 * reads the map first and otherwise decodes that string and caches the result. Writes use apply,
 * so they reach disk in the background while reads see them at once.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.cydalin.transmore.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The app's one preference store (a SharedPreferences file), plus a few list helpers. */
public class PreferenceHelper {
    private static final String PREFS_NAME = "transmore_prefs";
    /**
     * volatile so that a thread reading it outside the lock sees a fully built instance.
     */
    private static volatile PreferenceHelper instance;
    /** Objects stored with putObject, also kept here so getObject returns the same instance. */
    private static final Map<String, Object> objects = new ConcurrentHashMap<>();

    private final Context appContext;
    private final SharedPreferences prefs;

    private PreferenceHelper(Context app) {
        this.appContext = app;
        prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The one store of the running application (made anew only when the application itself is new). */
    public static PreferenceHelper getInstance(Context context) {
        // Normalised to the application context, so activities passing themselves all share one
        // instance. A null context uses MyApplication.appContext.
        Context app = (context != null ? context : MyApplication.appContext).getApplicationContext();
        PreferenceHelper current = instance;
        if (current == null || current.appContext != app) {
            synchronized (PreferenceHelper.class) {
                // Read again inside the lock, because another thread may have created the instance
                // between the first check and taking the lock.
                current = instance;
                if (current == null || current.appContext != app) {
                    // The static map is cleared before the instance is replaced, so objects cached
                    // under the old context are not returned.
                    objects.clear();
                    instance = current = new PreferenceHelper(app);
                }
            }
        }
        return current;
    }

    public static PreferenceHelper getInstance() {
        return getInstance(MyApplication.appContext);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        // Both the in-memory copy and the stored string are dropped, so getObject returns null
        // afterwards.
        objects.remove(key);
        prefs.edit().remove(key).apply();
    }

    /** Stores an object; a Serializable one also survives a restart. */
    public void putObject(String key, Object value) {
        // Storing null is the same as removing the key.
        if (value == null) {
            remove(key);
            return;
        }
        // A value that is not Serializable lives only in this map. It is gone after a restart or
        // after the instance is replaced.
        objects.put(key, value);
        if (value instanceof Serializable) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(value);
                out.close();
                // NO_WRAP keeps the Base64 on one line, and getObject must decode with the same
                // flag.
                prefs.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
            } catch (Exception e) {
                // A serialization failure is only logged. The in-memory copy stays, so getObject
                // still returns it until the process ends.
                app.format.Logger.e("PreferenceHelper", "putObject " + key + ": " + e);
            }
        }
    }

    /** The object stored under key with putObject, or null. */
    public static Object getObject(String key) {
        Object value = objects.get(key);
        if (value != null) {
            return value;
        }
        // A key written by putString with plain text fails to decode here, and the catch returns
        // null.
        String stored = getInstance().prefs.getString(key, null);
        if (stored == null || stored.isEmpty()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
            value = in.readObject();
            in.close();
            // The decoded value is cached so later reads skip deserialization. After a restart,
            // this is a new copy and not the instance that was stored.
            objects.put(key, value);
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null list counts as empty.
     */
    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** Notes that the user has seen a non-empty link list. */
    public static void onListShown(Context context) {
        getInstance(context).putBoolean("link_list_shown", true);
    }
}
