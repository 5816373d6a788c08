package net.calbevia.lml.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.telephony.TelephonyManager;

import androidx.preference.PreferenceManager;

import app.resources.StringIds;

import java.util.List;

import net.calbevia.lml.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings side of CNService: each start command reads the settings, lists what is active in
 * its foreground notification, and stops the service when nothing is.
 */
@RunWith(RobolectricTestRunner.class)
public class CNServiceTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantServicePermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.READ_CALL_LOG);
    }

    private static int callbacks(CNService service) {
        Object shadow = shadowOf(service.getSystemService(TelephonyManager.class));
        return ReflectionHelpers.<List<?>>getField(shadow, "telephonyCallbackRegistrations").size();
    }

    private static String notificationText(CNService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void startCommandFollowsSettings() {
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<CNService> controller = Robolectric.buildService(CNService.class).create().startCommand(0, 1);
        CNService service = controller.get();

        assertEquals(app.getString(StringIds.notificationCallListener), notificationText(service));
        assertEquals(1, callbacks(service));
        assertEquals(1, shadowOf(service.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        assertFalse(shadowOf(service).isStoppedBySelf());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_call_listener", false).commit();
        controller.startCommand(0, 2);
        assertEquals(0, callbacks(service));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutOverlayPermissionNothingRunsAndServiceStops() {
        ShadowSettings.setCanDrawOverlays(false);
        CNService service = Robolectric.buildService(CNService.class).create().startCommand(0, 1).get();

        assertEquals(0, callbacks(service));
        assertEquals(app.getString(StringIds.ongoingText), notificationText(service));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
