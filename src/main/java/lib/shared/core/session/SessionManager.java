/*
 * Holds one process-wide pair of locks that start acquires and stop releases; both methods are
 * synchronized on the single instance, so concurrent calls cannot create or release a lock twice.
 */
package lib.shared.core.session;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.cydalin.drfoneapp.DrfoneApplication;

import app.format.Logger;

/**
 * Keeps a Wi-Fi transfer session alive while KeepService runs: a Wi-Fi lock (the radio stays on
 * with the screen off) and a partial wake lock (the server threads keep running).
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        Context context = DrfoneApplication.getAppContext();
        if (context == null) {
            return;
        }
        try {
            // Each lock is created and acquired only when absent, so repeated start calls acquire
            // once and a single stop balances them.
            if (wifiLock == null) {
                // Fetched through the application context, so the manager does not hold a
                // shorter-lived context.
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "transfer:wifi");
                    wifiLock.acquire();
                }
            }
            if (wakeLock == null) {
                PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (power != null) {
                    wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "transfer:session");
                    wakeLock.acquire();
                }
            }
        } catch (Exception e) {
            // A failure is only logged; a lock made before it stays held until stop.
            Logger.error("SessionManager", "start", e);
        }
    }

    public synchronized void stop() {
        if (wifiLock != null) {
            // Releasing a lock that is not held throws, hence the isHeld check.
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            wifiLock = null;
        }
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }
}
