package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Holds the parts of a notification until NotificationHelper builds it.
 */
public final class NotificationBuilder {
    public final Notification notification = new Notification();
    public PendingIntent contentIntent;
    public CharSequence contentTitle;

    public NotificationBuilder(Context context) {
        // The time is set when the builder is made, so a notification built later still shows its
        // creation time.
        notification.when = System.currentTimeMillis();
    }
}
