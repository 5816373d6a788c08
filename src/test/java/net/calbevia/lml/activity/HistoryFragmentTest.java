/*
 * Drives the history screen through the navigation graph and checks it against rows saved directly
 * with CallerDatabase. The shared open helper navigates, then waits for the progress bar to go
 * before the list is read. texts reads one TextView per attached row; NameReportFragmentTest
 * reuses both helpers. The tests cover the order and purging of old lookups when the screen is
 * left, the numbers shown after returning, each long-press menu action, the delete-all item, and
 * the message shown when history is off.
 */
package net.calbevia.lml.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.CallerDatabase;
import app.db.DatabaseManager;
import app.model.HistoryEntry;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.calbevia.lml.R;
import net.calbevia.lml.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest extends ServerTest {

    /**
     * Package-private so other screen tests here can reuse it with their own view ids. It returns
     * the list whether or not loading finished in time.
     */
    static RecyclerView open(MainActivity activity, int destination, int progressBar, int list) throws Exception {
        Navigation.findNavController(activity, ViewIds.nav_host_fragment).navigate(destination);
        idle();
        waitUntil(() -> activity.findViewById(progressBar).getVisibility() == View.GONE);
        return activity.findViewById(list);
    }

    private static RecyclerView open(MainActivity activity) throws Exception {
        return open(activity, ViewIds.historyFragment, ViewIds.fragment_history_progressbar,
                ViewIds.fragment_history_recyclerview);
    }

    /**
     * Reads only the rows currently attached, in on-screen order. A list that is not visible gives
     * an empty result.
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Long-presses the first row and picks an item of its context menu.
     */
    private static void longPressAndPick(MainActivity activity, RecyclerView list, int item) {
        // Both calls return false when nothing handled them, so the asserts catch a row without a
        // context menu or an item that no handler takes.
        assertTrue(list.getChildAt(0).performLongClick());
        assertTrue(activity.getWindow().performContextMenuIdentifierAction(item, 0));
        idle();
    }

    @Test
    public void listsLookupsNewestFirstAndPurgesOldOnesWhenLeft() throws Exception {
        // Saved before the activity starts, so the first load reads both rows.
        CallerDatabase.saveLookup(new HistoryEntry("0945551234", "Loan Offers", 6, 12));
        CallerDatabase.saveLookup(new HistoryEntry("0923456789", "Pizza Roma", 9, 0));
        // The first lookup was made 31 days ago.
        DatabaseManager.getInstance().openDatabase().execSQL("UPDATE lookups SET last_update = ? WHERE number = ?",
                new Object[]{System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000, "0945551234"});
        // Pairs with the openDatabase call above, before the app opens the database itself.
        DatabaseManager.getInstance().release();
        MainActivity activity = startMain();

        // Pizza Roma was saved later and is listed first. The 31-day-old row still shows while the
        // screen is open.
        assertEquals(Arrays.asList("Pizza Roma", "Loan Offers"), texts(open(activity), R.id.historyName));

        // Leaving the screen is what removes old lookups, so the 31-day-old row is gone afterwards
        // and the recent one stays.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertNull(CallerDatabase.findLookup("0945551234"));
        assertEquals(Arrays.asList("Pizza Roma"), texts(open(activity), R.id.historyName));
    }

    @Test
    public void returningToHistoryListsEachLookupOnceWithItsWholeNumber() throws Exception {
        CallerDatabase.saveLookup(new HistoryEntry("00447700900123", "Abroad", 4, 0));
        CallerDatabase.saveLookup(new HistoryEntry("0923456789", "Pizza Roma", 9, 0));
        MainActivity activity = startMain();
        open(activity);
        // Going to another screen and back rebuilds the history view, and that must not list the
        // saved rows a second time.
        Navigation.findNavController(activity, ViewIds.nav_host_fragment).navigate(ViewIds.rejectLogFragment);
        idle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        waitUntil(() -> activity.findViewById(ViewIds.fragment_history_progressbar).getVisibility() == View.GONE);
        RecyclerView list = activity.findViewById(ViewIds.fragment_history_recyclerview);
        // The saved 00447700900123 shows as 447700900123: the leading 00 is dropped and the rest
        // is kept.
        assertEquals(Arrays.asList("0923456789", "447700900123"), texts(list, R.id.historyNumber));
    }

    @Test
    public void longPressMenuCopiesDialsAddsContactAndRemoves() throws Exception {
        CallerDatabase.saveLookup(new HistoryEntry("0971112233", "Almadina Clinic", 11, 0));
        MainActivity activity = startMain();
        RecyclerView list = open(activity);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);

        longPressAndPick(activity, list, ViewIds.action_copy_to_clipboard);
        assertEquals("0971112233", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        longPressAndPick(activity, list, ViewIds.action_copy_name_to_clipboard);
        assertEquals("Almadina Clinic", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPressAndPick(activity, list, ViewIds.action_call);
        // getNextStartedActivity consumes the intent, so each check sees only the intent from the
        // action just picked.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0971112233", dial.getDataString());
        // With activity checking on, a dial intent that no activity resolves cannot start, and the
        // screen shows the generic error toast instead.
        shadowOf(activity.getApplication()).checkActivities(true); // a phone with no dialer
        longPressAndPick(activity, list, ViewIds.action_call);
        assertEquals(activity.getString(StringIds.error_generic), ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getApplication()).checkActivities(false);
        longPressAndPick(activity, list, ViewIds.action_add);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        assertEquals("Almadina Clinic", add.getStringExtra(ContactsContract.Intents.Insert.NAME));

        // Removing the only row hides the list, shows the empty view and deletes the row from the
        // database.
        longPressAndPick(activity, list, ViewIds.action_remove_from_history);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.fragment_history_emptyview).getVisibility());
        assertNull(CallerDatabase.findLookup("0971112233"));
    }

    @Test
    public void deleteHistoryMenuClearsAll() throws Exception {
        CallerDatabase.saveLookup(new HistoryEntry("0945551234", "Loan Offers", 6, 12));
        CallerDatabase.saveLookup(new HistoryEntry("0923456789", "Pizza Roma", 9, 0));
        MainActivity activity = startMain();
        open(activity);
        Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        MenuItem delete = toolbar.getMenu().findItem(ViewIds.action_delete_history);
        assertTrue(delete.isVisible());

        // The delete item shows in the toolbar menu while there is history and is hidden again
        // after clearing.
        toolbar.getMenu().performIdentifierAction(ViewIds.action_delete_history, 0);
        idle();
        // Clearing reloads the list, so the test waits for the progress bar again.
        waitUntil(() -> activity.findViewById(ViewIds.fragment_history_progressbar).getVisibility() == View.GONE);

        TextView empty = activity.findViewById(ViewIds.fragment_history_emptyview);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.history_list_empty), empty.getText().toString());
        assertFalse(toolbar.getMenu().findItem(ViewIds.action_delete_history).isVisible());
        assertNull(CallerDatabase.findLookup("0923456789"));
    }

    @Test
    public void historyTurnedOffShowsDisabledMessage() throws Exception {
        CallerDatabase.saveLookup(new HistoryEntry("0945551234", "Loan Offers", 6, 12));
        MainActivity activity = startMain();
        // Written after start but before the screen opens, so the fragment reads the setting when
        // it loads and the saved row is not listed.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_history", false).commit();
        RecyclerView list = open(activity);

        TextView empty = activity.findViewById(ViewIds.fragment_history_emptyview);
        assertEquals(activity.getString(StringIds.history_disabled), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
