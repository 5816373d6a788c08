/*
 * Tests the reject log screen opened from MainActivity's drawer. Entries come from two places:
 * rejects recorded through CallerDatabase, and, when READ_CALL_LOG is granted, rows of the system
 * call log. CallLogStandIn serves those rows from an in-memory SQLite table registered under the
 * call log authority. open drives the drawer and then waits for the progress bar to disappear, so
 * every assertion runs after a finished load.
 */
package net.calbevia.lml.activity;

import static net.calbevia.lml.activity.HistoryFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.db.CallerDatabase;
import app.model.NumberEvent;
import app.resources.ViewIds;

import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;

import net.calbevia.lml.R;
import net.calbevia.lml.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RejectLogFragmentTest extends ServerTest {

    /**
     * Stands in for the system call log provider: one in-memory calls table.
     */
    public static class CallLogStandIn extends ContentProvider {
        /**
         * Opened in onCreate; an in-memory database (null path) that exists only as long as this
         * provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Only these three columns exist, so the app's query may use no other call log column.
            db.execSQL("CREATE TABLE calls (number TEXT, date INTEGER, type INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String sort) {
            // Projection, selection and sort order are passed straight to SQLite, so the app's own
            // filter, such as one on the call type, is what decides which rows come back; the uri
            // is ignored.
            return db.query("calls", columns, where, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("calls", null, values);
            // Returns the given uri rather than a row uri; the inserts below do not use the
            // result.
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /**
     * Opens the reject log from the drawer.
     */
    private static RecyclerView open(MainActivity activity) throws Exception {
        NavigationView drawer = activity.findViewById(ViewIds.nav_view);
        // Acts like a tap on the drawer item, so the app's own menu handling performs the
        // navigation.
        drawer.getMenu().performIdentifierAction(ViewIds.rejectLogFragment, 0);
        idle();
        // The list is filled by a load that ends when the progress bar turns GONE; reading the
        // list earlier could see it empty.
        waitUntil(() -> activity.findViewById(ViewIds.fragment_reject_log_progressBar).getVisibility() == View.GONE);
        return activity.findViewById(ViewIds.fragment_reject_log_recyclerView);
    }

    @Test
    public void listsRejectedCallsNewestFirstAndDeleteClearsThem() throws Exception {
        long now = System.currentTimeMillis();
        // The older entry is recorded first, one hour (60 * 60 * 1000 = 3,600,000 ms) before now,
        // so newest-first order must reverse the insertion order.
        CallerDatabase.recordReject(new NumberEvent("0945551234", now - 60 * 60 * 1000));
        CallerDatabase.recordReject(new NumberEvent("0911110000", now));
        MainActivity activity = startMain();
        RecyclerView list = open(activity);

        assertEquals(Arrays.asList("0911110000", "0945551234"), texts(list, R.id.rejectNumber));
        // The first row's date must equal the platform's date-and-time text for the newest
        // timestamp.
        assertEquals(DateUtils.formatDateTime(activity, now, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME),
                texts(list, R.id.rejectDate).get(0));

        Menu menu = ((Toolbar) activity.findViewById(ViewIds.toolbar)).getMenu();
        // The delete action is visible while entries exist; invoking it starts another load, hence
        // the second wait.
        assertTrue(menu.findItem(ViewIds.action_delete_reject_log).isVisible());
        menu.performIdentifierAction(ViewIds.action_delete_reject_log, 0);
        idle();
        waitUntil(() -> activity.findViewById(ViewIds.fragment_reject_log_progressBar).getVisibility() == View.GONE);

        // After the delete, the empty text takes the list's place.
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.fragment_reject_log_emptyText).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.fragment_reject_log_recyclerView).getVisibility());
    }

    @Test
    public void readsRejectedCallsOfSystemCallLogWhenAllowed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
        long now = System.currentTimeMillis();
        // A rejected and an incoming call share one timestamp; only the rejected one may be
        // listed.
        for (Object[] call : new Object[][]{{"0931234567", CallLog.Calls.REJECTED_TYPE},
                {"0923456789", CallLog.Calls.INCOMING_TYPE}}) {
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.NUMBER, (String) call[0]);
            values.put(CallLog.Calls.DATE, now);
            values.put(CallLog.Calls.TYPE, (Integer) call[1]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        }
        // This reject is recorded in the app's database but is absent from the expected list, so
        // with the permission the screen shows only the system log's rejected calls.
        CallerDatabase.recordReject(new NumberEvent("0945551234"));
        MainActivity activity = startMain();

        assertEquals(Arrays.asList("0931234567"), texts(open(activity), R.id.rejectNumber));
    }
}
