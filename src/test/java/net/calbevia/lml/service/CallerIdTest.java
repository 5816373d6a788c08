package net.calbevia.lml.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;

import app.db.CallerDatabase;
import app.resources.ColorIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.List;

import net.calbevia.lml.ServerTest;
import net.calbevia.lml.activity.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * CNService, the running service: the phone-state receiver feeds it the number, the call-state
 * callback the states.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerIdTest extends ServerTest {
    @BeforeClass
    public static void signatureKey() {
        server.keys.add("sig:-51405746"); // new Signature("abcdef0123").hashCode()
    }

    /**
     * Overlay permission, call-log permission and an app signature: what CNService's lookups need.
     */
    public static Application phone() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.FOREGROUND_SERVICE);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("abcdef0123")};
        return app;
    }

    public static List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void phoneState(String state, String number) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle();
    }

    /**
     * Taps the notification's intent: MainActivity opens on the given screen.
     */
    public static void assertOpens(PendingIntent tap, int destination) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(tap).getSavedIntent()).setup().get();
        idle();
        assertEquals(destination,
                Navigation.findNavController(activity, ViewIds.nav_host_fragment).getCurrentDestination().getId());
    }

    private Application app;
    private CNService service;

    @Before
    public void startService() {
        app = phone();
        service = Robolectric.buildService(CNService.class).create().startCommand(0, 1).get();
    }

    private View ring(String number) throws InterruptedException {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        callState(TelephonyManager.CALL_STATE_RINGING);
        String searching = app.getString(StringIds.searching);
        waitUntil(() -> !overlays().isEmpty() && !searching.equals(text(overlays().get(0), ViewIds.txtHarvest)));
        return overlays().get(0);
    }

    /**
     * The service listens on its own context's TelephonyManager (it wraps its base context).
     */
    private void callState(int state) {
        shadowOf(service.getSystemService(TelephonyManager.class)).setCallState(state);
        idle();
    }

    @Test
    public void ringingCallShowsCallerUntilAnswered() throws Exception {
        View overlay = ring("0923456789");
        assertEquals("Pizza Roma", text(overlay, ViewIds.txtHarvest));
        assertEquals("Pizza Roma LLC", text(overlay, ViewIds.txtOwner));
        assertEquals(app.getColor(ColorIds.accuracyHigh),
                ((ColorDrawable) overlay.findViewById(ViewIds.txtAccuracy).getBackground()).getColor());
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void reportedUnknownCallerIsAutoBlockedWithNotification() throws Exception {
        View overlay = ring("0918880001");
        assertEquals(app.getString(StringIds.numberNotFound), text(overlay, ViewIds.txtOwner));
        overlay.findViewById(ViewIds.reportButton).performClick();
        String sent = app.getString(StringIds.reportSent);
        waitUntil(() -> sent.equals(text(overlay, ViewIds.reportButton)));
        assertEquals(sent, text(overlay, ViewIds.reportButton));
        assertEquals(1, server.reports("0918880001"));
        callState(TelephonyManager.CALL_STATE_IDLE);

        app.getSharedPreferences("net.calbevia.lml_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("pref_auto_block", true).putInt("pref_recognise_harasser", 1).commit();
        ring("0918880001");
        assertTrue(CallerDatabase.isBlocked("0918880001"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification blocked = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "block".equals(n.getChannelId())).findFirst().get();
        assertOpens(blocked.contentIntent, ViewIds.rejectLogFragment);
        assertOpens(shadowOf(service).getLastForegroundNotification().contentIntent, ViewIds.settingsFragment);
    }
}
