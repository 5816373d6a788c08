package net.calbevia.lml.service;

import static net.calbevia.lml.service.CallerIdTest.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.resources.ViewIds;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.calbevia.lml.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest extends ServerTest {
    @Test
    public void messageBecomesNotificationThatOpensItsScreen() {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Blocked calls");
        message.putString("gcm.n.body", "3 calls were rejected today");
        message.putString("gcm.n.click_action", "net.calbevia.lml.action.REJECT_LOG");
        Robolectric.setupService(PushService.class).onMessageReceived(new RemoteMessage(message));

        Notification notification = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        assertEquals("Blocked calls", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("3 calls were rejected today", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        assertOpens(notification.contentIntent, ViewIds.rejectLogFragment);
    }

    @Test
    public void eachMessageKeepsItsDataAndUnknownTitleKeyFallsBack() {
        for (String offer : new String[]{"first", "second"}) {
            Bundle message = new Bundle();
            message.putString("gcm.n.e", "1");
            message.putString("gcm.n.title", "Offer");
            message.putString("gcm.n.title_loc_key", "no_such_string");
            message.putString("gcm.n.click_action", "net.calbevia.lml.action.OFFER");
            message.putString("offer", offer);
            Robolectric.setupService(PushService.class).onMessageReceived(new RemoteMessage(message));
        }
        List<String> offers = new ArrayList<>();
        for (Notification notification : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications()) {
            assertEquals("Offer", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
            offers.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("offer"));
        }
        Collections.sort(offers);
        assertEquals(Arrays.asList("first", "second"), offers);
    }
}
