/*
 * Copies a builder's pending intent and title onto the builder's own Notification, using the title
 * as both the ticker text and the title extra; impl() returns one shared instance.
 */
package app.notification;

import android.app.Notification;

/**
 * Builds the Notification of a NotificationBuilder, with its intent and title.
 */
public final class NotificationHelper {
    private static final NotificationHelper instance = new NotificationHelper();

    public static NotificationHelper impl() {
        return instance;
    }

    public final Notification build(NotificationBuilder builder) {
        // The builder's object is filled in place and returned, so building twice yields the same
        // Notification.
        Notification notification = builder.notification;
        notification.contentIntent = builder.contentIntent;
        notification.tickerText = builder.contentTitle;
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, builder.contentTitle);
        return notification;
    }
}
