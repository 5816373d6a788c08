package net.calbevia.lml.service;

import static net.calbevia.lml.service.CallerIdTest.overlays;
import static net.calbevia.lml.service.CallerIdTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.CallScreeningService.CallResponse;
import android.telecom.ParcelableCall;
import android.telephony.TelephonyManager;
import android.view.View;

import app.db.CallerDatabase;
import app.db.DatabaseManager;
import app.model.BlockEntry;
import app.model.CallRecord;
import app.model.HistoryEntry;
import app.resources.ColorIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;

import net.calbevia.lml.MyApplication;

import net.calbevia.lml.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The call-screening service as telecom drives it: a Call.Details for each incoming call, then
 * call-state changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreeningServiceTest extends ServerTest {
    private Application app;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), new NetworkCapabilities.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build());
    }

    private static ScreeningService ring(String number) {
        ScreeningService service = Robolectric.setupService(ScreeningService.class);
        service.onScreenCall(Call.Details.createFromParcelableCall(new ParcelableCall.ParcelableCallBuilder()
                .setId("call-" + number).setHandle(Uri.fromParts("tel", number, null))
                .setCallDirection(Call.Details.DIRECTION_INCOMING).setCannedSmsResponses(Collections.emptyList())
                .setChildCallIds(Collections.emptyList()).setConferenceableCallIds(Collections.emptyList())
                .createParcelableCall()));
        return service;
    }

    private static ScreeningService screen(String number) throws InterruptedException {
        ScreeningService service = ring(number);
        // The call is answered when the lookup ends, which may be before its answer is shown.
        String lookingUp = RuntimeEnvironment.getApplication().getString(StringIds.lookingUp);
        waitUntil(() -> shadowOf(service).getLastRespondToCallInput().isPresent()
                && (overlays().isEmpty() || !lookingUp.equals(text(overlays().get(overlays().size() - 1), ViewIds.txtTitle))));
        return service;
    }

    private static CallResponse response(ScreeningService service) {
        return shadowOf(service).getLastRespondToCallInput().get().getCallResponse();
    }

    private String lastText(int id) {
        return text(overlays().get(overlays().size() - 1), id);
    }

    @Test
    public void ringingCallShowsCallerAndClosesOnButtonOrAnswer() throws Exception {
        ScreeningService service = screen("0923456789");
        View overlay = overlays().get(0);
        assertEquals("Pizza Roma", text(overlay, ViewIds.txtTitle));
        assertEquals("Pizza Roma LLC", text(overlay, ViewIds.txtDescription));
        assertEquals(app.getColor(ColorIds.accuracyHigh),
                ((ColorDrawable) overlay.findViewById(ViewIds.txtAccuracy).getBackground()).getColor());
        assertFalse(response(service).getDisallowCall());
        overlay.findViewById(ViewIds.btnClose).performClick();
        assertTrue(overlays().isEmpty());

        screen("0923456789");
        assertEquals(1, overlays().size());
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void reportButtonNeedsRecentCallFromThatNumberAndSendsReport() throws Exception {
        app.getSharedPreferences("net.calbevia.lml_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("pref_report_btn_show_condition", true).commit();
        CallerDatabase.insertCallLog(new CallRecord("0945551234", System.currentTimeMillis(), 3));
        screen("0931234567");
        assertEquals(View.INVISIBLE, overlays().get(0).findViewById(ViewIds.btnReport).getVisibility());

        screen("0945551234");
        View overlay = overlays().get(1);
        assertEquals(app.getString(StringIds.reportCount, 12), text(overlay, ViewIds.reportCounter));
        View button = overlay.findViewById(ViewIds.btnReport);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        waitUntil(() -> app.getString(StringIds.reportSent).equals(text(overlay, ViewIds.btnReport)));
        assertEquals(app.getString(StringIds.reportSent), text(overlay, ViewIds.btnReport));
        assertEquals(13, server.reports("0945551234"));
    }

    @Test
    public void blockedNumberIsRejectedAndLogged() throws Exception {
        CallerDatabase.insertBlock(new BlockEntry("0917770001", "manual"));
        CallResponse response = response(screen("0917770001"));
        assertTrue(response.getDisallowCall());
        assertTrue(response.getRejectCall());
        Cursor cursor = DatabaseManager.getInstance().openDatabase()
                .rawQuery("SELECT * FROM reject_log WHERE number = ?", new String[]{"0917770001"});
        assertEquals(1, cursor.getCount());
        cursor.close();
        DatabaseManager.getInstance().release();
    }

    @Test
    public void cachedLookupAndErrorTexts() throws Exception {
        CallerDatabase.saveLookup(new HistoryEntry("0917770002", "Cached Caller", 3, 0));
        screen("0917770002");
        assertEquals("Cached Caller", lastText(ViewIds.txtTitle));
        assertTrue(shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());
        View cached = overlays().get(overlays().size() - 1);
        cached.findViewById(ViewIds.btnReport).performClick();
        waitUntil(() -> app.getString(StringIds.reportSent).equals(text(cached, ViewIds.btnReport)));
        assertEquals(1, server.reports("0917770002"));

        screen("0919999999");
        assertEquals(app.getString(StringIds.notFound), lastText(ViewIds.txtDescription));
        screen("0951239876");
        assertEquals(app.getString(StringIds.legalRestriction), lastText(ViewIds.txtDescription));
        String lookupUrl = MyApplication.lookupUrl;
        try (ServerSocket closed = new ServerSocket(0)) {
            MyApplication.lookupUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/api/lookup";
        }
        screen("0931234567");
        assertEquals(app.getString(StringIds.errorDetail), lastText(ViewIds.txtDescription));
        MyApplication.lookupUrl = lookupUrl;
        app.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).edit().putString("sub_number", "0923456789").commit();
        screen("0931234567");
        assertEquals(app.getString(StringIds.forbidden), lastText(ViewIds.txtDescription));

        // A new install has no sub number, and here no readable signature either: no codes to send.
        app.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).edit().remove("sub_number").commit();
        ring("0931234567");
        idle();
        assertEquals("ENC-NUM NULL/NT3", lastText(ViewIds.txtDescription));
    }

    @Test
    public void offlineCallIsLookedUpWhenNetworkComes() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        ring("0923456789");
        idle();
        // Connectivity callbacks run on a thread of their own.
        Thread available = new Thread(() -> shadowOf(connectivity).getNetworkCallbacks().iterator().next().onAvailable(null));
        available.start();
        available.join();
        waitUntil(() -> !overlays().isEmpty() && "Pizza Roma".equals(lastText(ViewIds.txtTitle)));
        assertEquals("Pizza Roma", lastText(ViewIds.txtTitle));
    }

    @Test
    public void callEndingWithoutOverlayStopsListening() {
        ShadowSettings.setCanDrawOverlays(false);
        ScreeningService service = ring("0923456789");
        ShadowTelephonyManager phone = shadowOf(service.getSystemService(TelephonyManager.class));
        List<?> callbacks = ReflectionHelpers.getField(phone, "telephonyCallbackRegistrations");
        assertEquals(1, callbacks.size());
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(overlays().isEmpty());
        assertEquals(0, callbacks.size());
    }
}
