/*
 * Tests the per-call listener setting. Each phone-state broadcast makes the receiver start
 * CNService with an intent, and the test replays every started intent on one ServiceController
 * with rising start ids. The overlay must appear while ringing and vanish on idle. An answered
 * call must leave exactly one call-log row.
 */
package net.calbevia.lml.receiver;

import static net.calbevia.lml.service.CallerIdTest.overlays;
import static net.calbevia.lml.service.CallerIdTest.phone;
import static net.calbevia.lml.service.CallerIdTest.phoneState;
import static net.calbevia.lml.service.CallerIdTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import app.model.CallRecord;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.calbevia.lml.ServerTest;
import net.calbevia.lml.service.CNService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The phone-state receiver with the per-call listener method: each PHONE_STATE broadcast starts
 * CNService with the call state, and that instance shows the caller until the call ends.
 */
@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest extends ServerTest {
    /**
     * Runs once before the tests and adds the key to the shared static server, so every test in
     * the class sees it.
     */
    @BeforeClass
    public static void signatureKey() {
        server.keys.add("sig:-51405746"); // CallerIdTest.phone() installs this signature
    }

    @Test
    public void perCallMethodStartsServiceForEachCallState() throws Exception {
        Application app = phone();
        // Selects the per-call method and turns off the persistent service. commit writes
        // synchronously, so the receiver reads the new values on the first broadcast.
        app.getSharedPreferences("net.calbevia.lml_preferences", Context.MODE_PRIVATE).edit()
                .putString("pref_call_listener_method", "tempservice").putBoolean("pref_lml_service", false).commit();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0923456789");
        // The service is built from the intent the receiver started, so it gets the call state and
        // number that intent carries.
        ServiceController<CNService> service = Robolectric.buildService(CNService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Polls until the overlay exists and shows the looked-up name, since the lookup completes
        // asynchronously.
        waitUntil(() -> !overlays().isEmpty() && "Pizza Roma".equals(text(overlays().get(0), ViewIds.txtHarvest)));
        assertEquals("Pizza Roma", text(overlays().get(0), ViewIds.txtHarvest));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "0923456789");
        // The idle intent is replayed on the same instance with start id 2, which must remove its
        // overlay.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        idle();
        assertTrue(overlays().isEmpty());

        // An answered call is handled once per state, so it is logged once, as incoming.
        int startId = 3;
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK,
                TelephonyManager.EXTRA_STATE_IDLE}) {
            phoneState(state, "0931234567");
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, startId++);
            idle();
        }
        List<Integer> types = new ArrayList<>();
        // Filtering by number counts only the answered call's rows. The expected list means
        // exactly one row, of type 1.
        try (Cursor rows = app.getContentResolver().query(CallRecord.CONTENT_URI, null, "number = ?", new String[]{"0931234567"}, null)) {
            while (rows.moveToNext()) types.add(rows.getInt(rows.getColumnIndexOrThrow("type")));
        }
        assertEquals(Arrays.asList(1), types);
    }
}
