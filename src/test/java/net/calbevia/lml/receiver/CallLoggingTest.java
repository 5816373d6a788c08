/*
 * Feeds CNService call sequences through both paths it listens on, then reads which calls reach
 * the call-log provider and the unknown-calls screen. One unanswered unknown call, one answered
 * contact call and one answered unknown call are played in turn. The contacts provider from
 * UnknownCallsFragmentTest is installed so the contact's number can be recognised.
 */
package net.calbevia.lml.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import app.model.CallRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.calbevia.lml.ServerTest;
import net.calbevia.lml.activity.UnknownCallsFragmentTest;
import net.calbevia.lml.service.CNService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * Calls as Android 15 reports them to the running service: the PHONE_STATE broadcast to
 * CallReceiver carries the number, the call-state callback the state.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLoggingTest extends ServerTest {

    /**
     * For each state, the broadcast goes out first and the shadow call state is set after it, with
     * idle after each, so the receiver always sees the number before the callback sees the state.
     */
    private static void call(CNService service, String number, String... states) {
        Application app = RuntimeEnvironment.getApplication();
        for (String state : states) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
            idle();
            // Maps the extra to TelephonyManager's int state by list position: IDLE gives 0,
            // RINGING 1 and OFFHOOK 2, matching the CALL_STATE constants. An unlisted string gives
            // -1.
            int callState = Arrays.asList(TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_RINGING,
                    TelephonyManager.EXTRA_STATE_OFFHOOK).indexOf(state);
            shadowOf(service.getSystemService(TelephonyManager.class)).setCallState(callState, number);
            idle();
        }
    }

    @Test
    public void unknownCallsAreLoggedWithTheirTypeAndListedButContactsAreNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The overlay permission and READ_CALL_LOG are granted before the service starts, so they
        // are in place for the whole run.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // The package is given a fixed signature, and the test server gets a key built from that
        // Signature's hashCode, so the two match.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("abcdef0123")};
        server.keys.add("sig:" + new Signature("abcdef0123").hashCode());
        UnknownCallsFragmentTest.Contacts.install();
        // The service is created and given start id 1 before any call arrives.
        CNService service = Robolectric.buildService(CNService.class).create().startCommand(0, 1).get();

        call(service, "0919999999", TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
        call(service, UnknownCallsFragmentTest.Contacts.NUMBER, TelephonyManager.EXTRA_STATE_RINGING,
                TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE);
        call(service, "0923456789", TelephonyManager.EXTRA_STATE_RINGING,
                TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE);

        List<String> logged = new ArrayList<>();
        // Ordering by _id reads rows in insertion order. The expected list holds only the
        // unanswered call as type 3 and the answered unknown call as type 1; the contact's call is
        // absent.
        try (Cursor rows = app.getContentResolver().query(CallRecord.CONTENT_URI, null, null, null, "_id")) {
            while (rows.moveToNext()) {
                logged.add(rows.getString(rows.getColumnIndexOrThrow("number")) + ":" + rows.getInt(rows.getColumnIndexOrThrow("type")));
            }
        }
        assertEquals(Arrays.asList("0919999999:3", "0923456789:1"), logged);

        // The answered unknown call was logged later, so it heads the newest-first list.
        ListView list = UnknownCallsFragmentTest.openCalls(startMain());
        assertEquals(2, list.getCount());
        assertEquals("0923456789", ((CallRecord) list.getItemAtPosition(0)).getNumber());
    }
}
