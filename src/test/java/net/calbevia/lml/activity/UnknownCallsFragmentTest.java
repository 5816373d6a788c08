/*
 * Tests the unknown-calls screen of MainActivity under Robolectric. Each test seeds call-log rows
 * through CallerDatabase.insertCallLog, opens the screen from the navigation drawer and waits for
 * the progress view to hide. It then checks the list, the empty text, the toolbar clear action,
 * the caller card and the long-press context menu. openCalls is public so CallLoggingTest can
 * reuse it. startMain, idle, waitUntil and the lookup server come from ServerTest.
 */
package net.calbevia.lml.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import app.db.CallerDatabase;
import app.model.BlockEntry;
import app.model.CallRecord;
import app.resources.ViewIds;

import com.google.android.material.navigation.NavigationView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import net.calbevia.lml.MyApplication;
import net.calbevia.lml.R;
import net.calbevia.lml.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnknownCallsFragmentTest extends ServerTest {
    private static final String HARASSER = "0945551234";
    private static final String CAFE = "0923456789";
    /**
     * Action given to the shadow TelecomManager as its manage-blocked-numbers intent, so the block
     * test can recognise the started activity by this action alone.
     */
    private static final String BLOCKED_NUMBERS = "android.telecom.action.MANAGE_BLOCKED_NUMBERS";

    /**
     * Stand-in for the contacts provider: one contact, Sara Ali of Calbevia Ltd, 0912000111.
     */
    public static class Contacts extends ContentProvider {
        /**
         * The only phone number this provider answers for; a lookup for any other number gets an
         * empty cursor, so HARASSER and CAFE stay unknown callers.
         */
        public static final String NUMBER = "0912000111";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (NUMBER.equals(uri.getLastPathSegment()) || ContactsContract.Data.CONTENT_URI.equals(uri)) {
                cursor.addRow(Arrays.stream(projection).map(column -> column.equals("_id") ? "7"
                        : column.equals(ContactsContract.CommonDataKinds.Organization.COMPANY) ? "Calbevia Ltd" : "Sara Ali").toArray());
            }
            return cursor;
        }

        /**
         * The remaining operations do nothing; onCreate returns true so the provider counts as
         * started.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        /**
         * Grants READ_CONTACTS before registering under ContactsContract.AUTHORITY, so the app's
         * contact lookups can reach this provider; call it before the screen first loads.
         */
        public static void install() {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
            Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        }
    }

    /**
     * Time-stamps the row minutesAgo before now at 60000 ms per minute; for example, 30 gives now
     * minus 1,800,000 ms, and 60L * 24 * 60 puts a call 60 days back.
     */
    private static void call(String number, int type, long minutesAgo) {
        CallerDatabase.insertCallLog(new CallRecord(number, System.currentTimeMillis() - minutesAgo * 60000L, type));
    }

    /**
     * Selects the drawer item for the unknown-calls fragment and lets the main looper run. It then
     * polls until the progress view is GONE before returning the list, because reading it sooner
     * could see rows from an earlier load or none at all.
     */
    public static ListView openCalls(MainActivity activity) throws InterruptedException {
        ((NavigationView) activity.findViewById(ViewIds.nav_view)).getMenu().performIdentifierAction(R.id.unknownCallsFragment, 0);
        idle();
        waitUntil(() -> activity.findViewById(ViewIds.progress).getVisibility() == View.GONE);
        return activity.findViewById(ViewIds.callList);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The tests read this toolbar action's visibility to tell whether the screen has any rows.
     */
    private static MenuItem clearItem(MainActivity activity) {
        return ((Toolbar) activity.findViewById(ViewIds.toolbar)).getMenu().findItem(ViewIds.clearCalls);
    }

    /**
     * Long-presses a row and picks an item of the context menu it opens.
     */
    private static void longPress(ListView list, int position, int itemId) {
        // Position is the index among visible children, which equals the adapter position only
        // while the list is unscrolled.
        list.getChildAt(position).performLongClick();
        // The context menu appears as an AlertDialog whose list rows are MenuItem objects, so the
        // wanted entry is found by item id.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                // An id that matches no entry clicks nothing, and the test then fails at its next
                // assertion rather than here.
                menu.performItemClick(null, i, i);
            }
        }
        // Lets the action posted by the click run before the caller asserts.
        idle();
    }

    @Test
    public void listsUnknownCallsPerNumberNewestFirstAndClearsThem() throws Exception {
        call(HARASSER, 1, 30);
        call(CAFE, 3, 20);
        call(HARASSER, 3, 10);
        call("0931234567", 2, 5);             // outgoing: not listed
        call("0971112233", 1, 60L * 24 * 60); // older than 8 weeks
        MainActivity activity = startMain();
        ListView list = openCalls(activity);

        // Five rows are seeded but only two numbers appear. HARASSER's two calls collapse into one
        // row, whose detail starts with "2 calls". That row comes first because its newest call
        // (10 minutes ago) is later than CAFE's (20 minutes ago).
        assertEquals(2, list.getCount());
        assertEquals(HARASSER, ((TextView) list.getChildAt(0).findViewById(ViewIds.itemText)).getText().toString());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.itemDetail)).getText().toString().startsWith("2 calls"));
        assertEquals(CAFE, ((CallRecord) list.getItemAtPosition(1)).getNumber());
        // The clear action shows only while the list has rows.
        assertTrue(clearItem(activity).isVisible());

        ((Toolbar) activity.findViewById(ViewIds.toolbar)).getMenu().performIdentifierAction(ViewIds.clearCalls, 0);
        // Reopening reloads the screen after the clear, so the empty text shows and the clear
        // action hides.
        openCalls(activity);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.emptyText).getVisibility());
        assertFalse(clearItem(activity).isVisible());
    }

    @Test
    public void callsFromInvalidNumbersAreSkippedLeavingTheEmptyText() throws Exception {
        // Both rows are dropped as invalid numbers, a five-digit one and an empty one, so the list
        // itself is GONE rather than visible and empty.
        call("12345", 3, 10);
        call("", 1, 5);
        MainActivity activity = startMain();
        ListView list = openCalls(activity);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.emptyText).getVisibility());
        assertFalse(clearItem(activity).isVisible());
    }

    @Test
    public void tapShowsLoadingThenCallerCardOrContact() throws Exception {
        // Installed before the call is logged so the contact row can be resolved from the
        // provider. The contact called 20 minutes ago and HARASSER 10, so HARASSER is row 0 and
        // the contact is row 1.
        Contacts.install();
        call(Contacts.NUMBER, 1, 20);
        call(HARASSER, 3, 10);
        MainActivity activity = startMain();
        ListView list = openCalls(activity);

        // lookupUrl is a static field shared with later tests, so it is saved here and restored in
        // finally.
        String lookupUrl = MyApplication.lookupUrl;
        // The loopback socket on an ephemeral port never accepts or replies, so a lookup aimed at
        // it stays pending. That lets the test catch the disabled list and the loading title while
        // the request is in flight.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MyApplication.lookupUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/api/lookup";
            list.performItemClick(list.getChildAt(0), 0, 0);
            waitUntil(() -> !list.isEnabled());
            assertEquals(activity.getString(R.string.loadingTitle), text(activity, ViewIds.primaryText));
        } finally {
            MyApplication.lookupUrl = lookupUrl;
        }
        // The socket is closed by now; the next tap must wait until the list is enabled again.
        waitUntil(list::isEnabled);

        // This tap uses the restored lookup URL. Polling the primary text avoids asserting before
        // the response is shown.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitUntil(() -> "Loan Offers".equals(text(activity, ViewIds.primaryText)));
        assertEquals("Loan Offers", text(activity, ViewIds.primaryText));
        assertEquals("Telemarketing", text(activity, ViewIds.secondaryText));
        assertEquals(HARASSER, text(activity, ViewIds.numberText));
        assertEquals("Reported 12 times", text(activity, ViewIds.reportedText));
        // The card's contact icon starts an insert-or-edit contact intent prefilled with the
        // number and the card's name.
        activity.findViewById(ViewIds.contactIcon).performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
        assertEquals(HARASSER, insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Loan Offers", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));

        // Row 1 is the saved contact, so the card shows its name and company from the provider and
        // hides the number text.
        longPress(list, 1, ViewIds.showNumber);
        assertEquals("Sara Ali", text(activity, ViewIds.primaryText));
        assertEquals("Calbevia Ltd", text(activity, ViewIds.secondaryText));
        assertEquals(View.GONE, activity.findViewById(ViewIds.numberText).getVisibility());
    }

    @Test
    public void menuCopiesDialsBlocksAndDeletes() throws Exception {
        call(CAFE, 3, 20);
        call(HARASSER, 3, 10);
        // The controller is kept so the lifecycle can be cycled at the end of the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView list = openCalls(activity);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);

        longPress(list, 0, ViewIds.copyNumber);
        assertEquals(HARASSER, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Number copied", ShadowToast.getTextOfLatestToast());

        // Dialing uses ACTION_DIAL with a tel: URI, which opens the dialer without placing the
        // call.
        longPress(list, 1, ViewIds.callNumber);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + CAFE, dial.getDataString());

        // The block item is expected to start the blocked-numbers intent configured here and also
        // to copy the number to the clipboard.
        shadowOf(activity.getSystemService(TelecomManager.class))
                .setManageBlockNumbersIntent(new Intent(BLOCKED_NUMBERS));
        longPress(list, 1, ViewIds.blockNumber);
        assertEquals(BLOCKED_NUMBERS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(CAFE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Deleting row 0 removes every call from HARASSER, leaving CAFE alone in the list; the
        // second delete empties the screen.
        longPress(list, 0, ViewIds.deleteCalls);
        assertEquals(1, list.getCount());
        assertEquals(CAFE, ((CallRecord) list.getItemAtPosition(0)).getNumber());
        longPress(list, 0, ViewIds.deleteCalls);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.emptyText).getVisibility());
        assertFalse(clearItem(activity).isVisible());
        // Querying the provider shows the rows are removed from the database, not only from the
        // list.
        try (Cursor rows = activity.getContentResolver().query(CallRecord.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }

        // A new call is listed when the screen comes back, without the empty text.
        call(CAFE, 3, 1);
        // Cycling pause, stop, restart, start and resume brings the screen back, and the call
        // logged meanwhile must be loaded.
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getCount());
        assertEquals(View.GONE, activity.findViewById(ViewIds.emptyText).getVisibility());
    }

    @Test
    public void blockBelowAndroid9AddsOnceThenExistsOrFails() {
        // The first insert returns insertedCode; the same number again returns conflictCode, and
        // text that is not a number returns failureCode.
        assertEquals(CallerDatabase.insertedCode, CallerDatabase.insertBlock(new BlockEntry("0919876543", "manual")));
        assertEquals(CallerDatabase.conflictCode, CallerDatabase.insertBlock(new BlockEntry("0919876543", "manual")));
        assertEquals(CallerDatabase.failureCode, CallerDatabase.insertBlock(new BlockEntry("not a number", "manual")));
    }

    @Test
    public void lookUpRunsTrialSearchAfterAdOrFullSearchWhenPaid() throws Exception {
        call(HARASSER, 3, 10);
        MainActivity activity = startMain();
        NavController nav = Navigation.findNavController(activity, ViewIds.nav_host_fragment);

        // With the saved active state still unset, a lookup navigates to the search result with
        // the number and trial set to true.
        longPress(openCalls(activity), 0, ViewIds.lookupNumber);
        NavBackStackEntry result = nav.getCurrentBackStackEntry();
        assertEquals(R.id.searchResultFragment, result.getDestination().getId());
        assertEquals(HARASSER, result.getArguments().getString("number"));
        assertTrue(result.getArguments().getBoolean("trial"));

        // idle lets the saved state take effect before the screen is reopened; the same lookup
        // then passes trial as false.
        MyApplication.getInstance().saveActiveState(true);
        idle();
        longPress(openCalls(activity), 0, ViewIds.lookupNumber);
        result = nav.getCurrentBackStackEntry();
        assertEquals(R.id.searchResultFragment, result.getDestination().getId());
        assertFalse(result.getArguments().getBoolean("trial"));
    }

    @Test
    public void offlineLookUpAndCardShowNoConnection() throws Exception {
        call(HARASSER, 3, 10);
        MainActivity activity = startMain();
        ListView list = openCalls(activity);
        // A null active network makes the connectivity manager report no connection. The lookup
        // then shows a snackbar, and a row tap shows the message in the card instead of a request.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        longPress(list, 0, ViewIds.lookupNumber);
        assertEquals("No internet connection.", text(activity, com.google.android.material.R.id.snackbar_text));
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals("No internet connection.", text(activity, ViewIds.secondaryText));
    }
}
