/*
 * Builds the notifications shown by the backup and restore services, for Android versions both
 * before and from Android O. Each builder first registers the shared backups channel, so a
 * notification never names a channel that does not exist yet. From Android O the channel carries
 * the importance; before O the builder's priority plays that role.
 */
package eu.dorrorix.notebox;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class ServiceUtil
{
    public static final String ID_BACKUPS_NOTIFICATION_CHANNEL = "id.backupsNotificationChannel";

    /**
     * Adds an indeterminate progress bar (max 0 with the indeterminate flag set), for use as a
     * running service's foreground notification.
     */
    public static Notification createOngoingNotification(int titleResId, int iconResId, Context context)
    {
        createBackupNotificationChannel(context);

        // Create the notification symbolizing a foreground service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            return new Notification.Builder(context, ID_BACKUPS_NOTIFICATION_CHANNEL)
                    .setContentTitle(context.getText(titleResId))
                    .setSmallIcon(iconResId)
                    .setProgress(0, 0, true).build();
        }
        else
        {
            return new Notification.Builder(context)
                    .setContentTitle(context.getText(titleResId))
                    .setSmallIcon(iconResId)
                    .setProgress(0, 0, true)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .build();
        }
    }

    /**
     * Same title and icon without a progress bar, for one-off messages such as error notices.
     */
    public static Notification createNotification(int titleResId, int iconResId, Context context)
    {
        createBackupNotificationChannel(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            return new Notification.Builder(context, ID_BACKUPS_NOTIFICATION_CHANNEL)
                    .setContentTitle(context.getText(titleResId))
                    .setSmallIcon(iconResId).build();
        }
        else
        {
            return new Notification.Builder(context)
                    .setContentTitle(context.getText(titleResId))
                    .setSmallIcon(iconResId)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .build();
        }
    }

    /**
     * Runs before every notification. Creating a channel whose id already exists does not add a
     * second one, so repeating the call is harmless.
     */
    private static void createBackupNotificationChannel(Context context)
    {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = context.getString(R.string.general_notification_channel);
            String description = context.getString(R.string.general_notification_channel_desc);
            // Default importance here matches the PRIORITY_DEFAULT used by the pre-O builders.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(ID_BACKUPS_NOTIFICATION_CHANNEL, name, importance);
            channel.setDescription(description);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
