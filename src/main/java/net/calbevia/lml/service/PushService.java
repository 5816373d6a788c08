/*
 * Turns every incoming cloud message into a notification. The helper builds it from the message
 * and shows it under an id that the helper picks each time.
 */
package net.calbevia.lml.service;

import app.network.NotificationHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's messaging service (MESSAGING_EVENT in the manifest): each message becomes a
 * notification.
 */
public class PushService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        NotificationHelper helper = new NotificationHelper(this);
        helper.showNotification(helper.getRandomId(), helper.buildPushNotification(message));
    }
}
