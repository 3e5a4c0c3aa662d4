/*
 * Runs as a foreground service whose lifetime brackets the shared SessionManager. onCreate starts
 * the session and posts an ongoing notification; onDestroy removes the notification and then stops
 * the session. The static helpers start and stop the service through the application context, so
 * callers need no Context of their own.
 */
package com.cydalin.drfoneapp.ui.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import app.format.Logger;
import lib.shared.core.session.SessionManager;
import lib.shared.core.util.NotificationHelper;

import com.cydalin.drfoneapp.DrfoneApplication;
import com.cydalin.transmore.R;

public class KeepService extends Service {

    private boolean isForeground = false;

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SessionManager.getInstance().start();

        if (!isForeground) {
            isForeground = true;
            Intent closeIntent = new Intent(this, NanoMainActivity.class);
            closeIntent.putExtra("INTENT_CLOSE", true);
            // On Android 8.0 and later, a service launched with startForegroundService must call
            // startForeground soon after, so this runs in onCreate. Tapping the notification opens
            // NanoMainActivity with INTENT_CLOSE set to true.
            startForeground(NotificationHelper.getNotificationId(), NotificationHelper.buildNotification(closeIntent, R.mipmap.ic_launcher_app));
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        SessionManager.getInstance().stop();
    }

    public static void startKeepService() {
        try {
            Intent intent = new Intent(DrfoneApplication.getAppContext(), KeepService.class);

            // API 26 and later need startForegroundService for a service that goes foreground, and
            // older versions use startService. An exception from either call is logged, not thrown
            // to the caller.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DrfoneApplication.getAppContext().startForegroundService(intent);
            } else {
                DrfoneApplication.getAppContext().startService(intent);
            }
        } catch (Exception e) {
            Logger.error("KeepService", String.valueOf(e), e);
        }
    }

    public static void stopKeepService() {
        try {
            DrfoneApplication.getAppContext().stopService(new Intent(DrfoneApplication.getAppContext(), KeepService.class));
        } catch (Exception e) {
            Logger.error("KeepService", String.valueOf(e), e);
        }
    }
}
