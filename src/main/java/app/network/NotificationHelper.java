package app.network;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.StringIds;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

import net.calbevia.lml.activity.MainActivity;

/**
 * Helper class to manage notification channels and build notifications.
 * Supports various channels: default, status, blocklist, reject log, and ongoing service.
 */
public class NotificationHelper extends ContextWrapper {
    /**
     * The values are in milliseconds: no delay, buzz 250, pause 250, buzz 250.
     */
    private final static long[] vibratePattern = new long[]{0, 250, 250, 250};
    private NotificationManager notificationManager;
    private Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    /**
     * Initializes the notification channels when the helper is instantiated.
     * @param base Base context of the application or activity.
     */
    public NotificationHelper(Context base) {
        super(base);
        // Channels need API 26 or later. Creating a channel whose id already exists does not reset
        // settings the user changed. Importance, lights and vibration set here only apply when the
        // channel is first created. The builders below target these channels by the same id
        // strings.
        NotificationChannel defaultChannel = new NotificationChannel("default", getString(StringIds.defaultChannelName), NotificationManager.IMPORTANCE_DEFAULT);
        defaultChannel.setDescription(getString(StringIds.defaultChannelDescription));
        defaultChannel.enableLights(true);
        defaultChannel.setLightColor(getAccentColor());
        defaultChannel.enableVibration(true);
        defaultChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager().createNotificationChannel(defaultChannel);

        NotificationChannel statusChannel = new NotificationChannel("status", getString(StringIds.statusChannelName), NotificationManager.IMPORTANCE_HIGH);
        statusChannel.setDescription(getString(StringIds.statusChannelDescription));
        statusChannel.enableLights(true);
        statusChannel.setLightColor(Color.RED);
        statusChannel.enableVibration(true);
        statusChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager().createNotificationChannel(statusChannel);

        NotificationChannel blockChannel = new NotificationChannel("block", getString(StringIds.blockChannelName), NotificationManager.IMPORTANCE_HIGH);
        blockChannel.setDescription(getString(StringIds.blockChannelDescription));
        blockChannel.enableLights(true);
        blockChannel.setLightColor(getAccentColor());
        blockChannel.enableVibration(true);
        blockChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager().createNotificationChannel(blockChannel);

        NotificationChannel rejectChannel = new NotificationChannel("reject", getString(StringIds.rejectChannelName), NotificationManager.IMPORTANCE_DEFAULT);
        rejectChannel.setDescription(getString(StringIds.rejectChannelDescription));
        rejectChannel.enableLights(true);
        rejectChannel.setLightColor(getAccentColor());
        rejectChannel.enableVibration(true);
        rejectChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager().createNotificationChannel(rejectChannel);

        // Low importance, secret lock-screen visibility and no badge keep the service notification
        // quiet.
        NotificationChannel ongoingChannel = new NotificationChannel("ongoing", getString(StringIds.ongoingChannelName), NotificationManager.IMPORTANCE_LOW);
        ongoingChannel.setDescription(getString(StringIds.ongoingChannelDescription));
        ongoingChannel.setLightColor(getAccentColor());
        ongoingChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        ongoingChannel.setShowBadge(false);
        getNotificationManager().createNotificationChannel(ongoingChannel);
    }

    /**
     * Retrieves the color from the defined color resource.
     * @return The color integer.
     */
    private int getAccentColor() {
        return ContextCompat.getColor(this, ColorIds.notificationColor);
    }

    /**
     * Creates a one-shot PendingIntent that opens the main activity with the given action.
     * @param action The intent action to trigger.
     * @return PendingIntent object.
     */
    private PendingIntent createActionIntent(String action) {
        // A one-shot PendingIntent can be sent once and is then cancelled.
        return createActivityIntent(action, null, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Creates a PendingIntent that opens the main activity with the given action and flags.
     * @param action The intent action to trigger.
     * @param flags Additional PendingIntent flags.
     * @return PendingIntent object.
     */
    private PendingIntent createActionIntent(String action, int flags) {
        return createActivityIntent(action, null, flags);
    }

    /**
     * Creates an immutable PendingIntent that opens the main activity.
     * @param action The intent action to trigger.
     * @param extra Optional Bundle for extra data.
     * @param flags Additional PendingIntent flags.
     * @return PendingIntent object.
     */
    private PendingIntent createActivityIntent(String action, Bundle extra, int flags) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // If MainActivity is already on top, it receives the intent through onNewIntent instead of
        // a new instance being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(action);
        if (extra != null) {
            intent.putExtras(extra);
        }
        // A random request code keeps each PendingIntent and its extras apart from earlier ones with
        // the same action. FLAG_IMMUTABLE is ORed in so every caller sets the mutability flag that
        // Android 12 and later require.
        return PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_IMMUTABLE | flags);
    }

    /**
     * Returns the small icon resource ID for notifications.
     * @return The drawable ID.
     */
    private int getSmallIcon() {
        return DrawableIds.notificationIcon;
    }

    /**
     * Builds a notification for blocked calls.
     * @param phoneNumber The blocked caller's phone number.
     * @return A configured notification builder.
     */
    public NotificationCompat.Builder buildBlockNotification(String phoneNumber) {
        // "block" must match the channel id created in the constructor.
        return new NotificationCompat.Builder(getApplicationContext(), "block")
                .setContentTitle(getString(StringIds.blockChannelName))
                .setContentText(getString(StringIds.blockedCallText, phoneNumber))
                .setTicker(getString(StringIds.blockedCallText, phoneNumber))
                .setSmallIcon(getSmallIcon())
                .setColor(getAccentColor())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setVibrate(vibratePattern)
                .setContentIntent(createActionIntent("net.calbevia.lml.action.BLOCKLIST"))
                .setLights(Color.CYAN, 2000, 500)
                .setCategory(NotificationCompat.CATEGORY_STATUS);
    }

    /**
     * Builds a notification for the ongoing service.
     * @param text Descriptive text for the ongoing service.
     * @return A configured notification builder.
     */
    public NotificationCompat.Builder buildOngoingNotification(String text) {
        // This intent is not one-shot, so tapping keeps working while the ongoing notification
        // stays up. Each build gets a PendingIntent of its own.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), "ongoing")
                .setContentText(getString(StringIds.ongoingText))
                .setSmallIcon(getSmallIcon())
                .setColor(getAccentColor())
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentIntent(createActionIntent("net.calbevia.lml.action.SETTINGS", PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setOnlyAlertOnce(true);
        // Null or empty text leaves the notification without an expanded style.
        if (!TextUtils.isEmpty(text)) {
            notification.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        }
        return notification;
    }

    /**
     * Retrieves the NotificationManager system service.
     * @return The NotificationManager instance.
     */
    public NotificationManager getNotificationManager() {
        // The service is fetched once and cached, and the constructor already triggers the first
        // lookup.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Builds a notification from a Firebase Cloud Messaging message.
     * Supports localization and custom styling.
     * @param remoteMessage The received FCM message.
     * @return A configured notification builder.
     */
    public NotificationCompat.Builder buildPushNotification(RemoteMessage remoteMessage) {
        // Without this value, a bare builder on the "default" channel is returned and nothing else
        // from the message is used.
        if (remoteMessage.getNotification() == null) {
            return new NotificationCompat.Builder(getApplicationContext(), "default");
        }

        RemoteMessage.Notification n = remoteMessage.getNotification();
        String channelId = "default";
        if (!TextUtils.isEmpty(n.getChannelId())) {
            channelId = n.getChannelId();
        }

        String title;
        if (!TextUtils.isEmpty(n.getTitleLocalizationKey())) {
            // The string resource is looked up by name in package net.calbevia.lml. An unknown
            // name yields 0, and the plain title is used instead.
            int langId = getResources().getIdentifier(n.getTitleLocalizationKey(), "string", "net.calbevia.lml");
            if (langId == 0) {
                title = n.getTitle();
            } else if (n.getTitleLocalizationArgs() != null && n.getTitleLocalizationArgs().length > 0) { // localized title with format arguments
                title = getString(langId, n.getTitleLocalizationArgs());
            } else {
                title = getString(langId);
            }
        } else {
            title = n.getTitle();
        }

        String body;
        if (!TextUtils.isEmpty(n.getBodyLocalizationKey())) {
            // This follows the same lookup rule as the title: an unknown name yields 0 and the
            // plain body is used.
            int langId = getResources().getIdentifier(n.getBodyLocalizationKey(), "string", "net.calbevia.lml");
            if (langId == 0) {
                body = n.getBody();
            } else if (n.getBodyLocalizationArgs() != null && n.getBodyLocalizationArgs().length > 0) { // localized body with format arguments
                body = getString(langId, n.getBodyLocalizationArgs());
            } else {
                body = getString(langId);
            }
        } else {
            body = n.getBody();
        }

        int color;
        if (!TextUtils.isEmpty(n.getColor())) {
            // The value is #RRGGBB or #AARRGGBB. For example, "#FF0000" gives 0xFFFF0000 and
            // "#80FF0000" gives 0x80FF0000. Anything else throws IllegalArgumentException.
            color = Color.parseColor(n.getColor());
        } else {
            color = getAccentColor();
        }

        // This falls back to ACTION_MAIN when the message supplies no action.
        String filterAction =
                !TextUtils.isEmpty(n.getClickAction()) ? n.getClickAction() : Intent.ACTION_MAIN;

        // Custom data properties
        Bundle data = new Bundle();
        // Every entry becomes a string extra on the tap intent. An empty map passes null, so no
        // extras are added.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setContentText(body) // short info
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body)) // full body info
                .setTicker(body)
                .setSmallIcon(getSmallIcon())
                .setColor(color)
                .setPriority(remoteMessage.getPriority() == RemoteMessage.PRIORITY_HIGH ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT) // push message priority to notification level priority
                .setAutoCancel(true)
                .setSound(soundUri)
                .setVibrate(vibratePattern)
                .setContentIntent(createActivityIntent(filterAction, data.isEmpty() ? null : data, PendingIntent.FLAG_ONE_SHOT))
                .setLights(color, 2000, 300)
                .setCategory(NotificationCompat.CATEGORY_STATUS);
        // The title is only set when non-empty, so an absent title leaves it unset.
        if (!TextUtils.isEmpty(title)) {
            notification.setContentTitle(title);
        }
        return notification;
    }

    /**
     * Generates a random notification ID.
     * @return Random ID for unique notifications.
     */
    public int getRandomId() {
        // The result is from 2 up, so it never takes the service notification's id 1. Two
        // notifications that draw the same id replace each other.
        return 2 + new Random().nextInt(Integer.MAX_VALUE - 2);
    }

    /**
     * Builds a notification for rejected calls.
     * @param phoneNumber The rejected caller's phone number.
     * @return A configured notification builder.
     */
    public NotificationCompat.Builder buildRejectNotification(String phoneNumber) {
        return new NotificationCompat.Builder(getApplicationContext(), "reject")
                .setContentTitle(getString(StringIds.rejectChannelName))
                .setContentText(getString(StringIds.rejectedCallText, phoneNumber))
                .setTicker(getString(StringIds.rejectedCallText, phoneNumber))
                .setSmallIcon(getSmallIcon())
                .setColor(getAccentColor())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setVibrate(vibratePattern)
                .setContentIntent(createActionIntent("net.calbevia.lml.action.REJECT_LOG"))
                .setLights(Color.CYAN, 2000, 500)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setOnlyAlertOnce(true);
    }

    /**
     * Displays a notification using the NotificationManager.
     * @param id Unique identifier for the notification.
     * @param notification The notification builder to show.
     */
    public void showNotification(int id, NotificationCompat.Builder notification) {
        // The notification is posted under id and replaces any showing notification with the same
        // id.
        getNotificationManager().notify(id, notification.build());
    }
}
