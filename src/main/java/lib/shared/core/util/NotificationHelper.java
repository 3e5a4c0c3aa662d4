/*
 * Builds the one ongoing transfer notification. On Android 8 and later it first creates the
 * low-importance channel if it is missing. It then wraps the caller's intent in a PendingIntent
 * and returns the notification for the caller to post under getNotificationId().
 */
package lib.shared.core.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.cydalin.drfoneapp.DrfoneApplication;
import com.cydalin.transmore.R;

/** The ongoing notification of the Wi-Fi transfer; tapping it opens the given screen. */
public class NotificationHelper {
    private static final int NOTIFICATION_ID = 1764;
    private static final String CHANNEL_ID = "wifi_transfer";

    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }

    public static Notification buildNotification(Intent intent, int icon) {
        Context context = DrfoneApplication.getAppContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when it does not exist yet; IMPORTANCE_LOW shows the
            // notification without sound.
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.wifi_transfer), NotificationManager.IMPORTANCE_LOW));
            }
        }
        // The screen is single-top, so the intent reaches a running one through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT with a fixed request code lets the newest intent's extras replace
        // those of an earlier pending intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23 on and stops other apps from filling in the wrapped
        // intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The notification id also serves as the request code.
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, flags);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(context.getString(R.string.wifi_transfer))
                .setContentText(context.getString(R.string.nano_notification_text))
                .setContentIntent(pending)
                .setOngoing(true)
                .build();
    }
}
