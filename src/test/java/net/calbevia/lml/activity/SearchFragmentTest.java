/*
 * Tests the search screen of MainActivity against the test server from ServerTest. It covers
 * single-number lookups and the result card, refusals and network failures, cancelling with back,
 * the smart-filter setting, the recent-lookups list and the card's report menu. The static helpers
 * are shared with other tests: search fills the toolbar's SearchView and taps the search button,
 * while awaitText and pick wait for or click through asynchronous UI. silentServer and awaitClose
 * let a test keep a connection unanswered and notice when the app drops it.
 */
package net.calbevia.lml.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.CallerDatabase;
import app.model.HistoryEntry;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.calbevia.lml.MyApplication;
import net.calbevia.lml.R;
import net.calbevia.lml.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest extends ServerTest {

    static void search(MainActivity activity, String number) {
        Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        // The SearchView is the action view of the toolbar's search item; setQuery with false only
        // fills the field, so the lookup is started by the button click that follows.
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(ViewIds.action_search).getActionView();
        searchView.setQuery(number, false);
        activity.findViewById(ViewIds.searchButton).performClick();
    }

    static int screen(MainActivity activity) {
        // Id of the navigation destination currently shown, used to tell which screen the app is
        // on.
        return Navigation.findNavController(activity, ViewIds.nav_host_fragment).getCurrentDestination().getId();
    }

    static void awaitText(TextView view, String text) throws InterruptedException {
        // contentEquals compares the expected String with the CharSequence the view holds; the
        // assert afterwards fails with both texts if they still differ.
        waitUntil(() -> text.contentEquals(view.getText()));
        assertEquals(text, view.getText().toString());
    }

    static String clipboardText(Context context) {
        // Text of the first item in the clipboard's primary clip, that is, what the app copied
        // last.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    /**
     * Clicks the item with the given id in a shown menu's list (context menu dialog or popup).
     */
    static void pick(ListView menuList, int itemId) {
        // Items are matched by id rather than position, so menu order does not matter; the first
        // match is clicked and the main looper is run so its handler acts.
        for (int i = 0; i < menuList.getCount(); i++) {
            if (((MenuItem) menuList.getItemAtPosition(i)).getItemId() == itemId) {
                menuList.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // No item with that id was found in the shown menu.
        fail("no menu item " + itemId);
    }

    static void pickContextItem(View row, int itemId) {
        // The long press must be handled (it returns true) and opens the context menu as a dialog,
        // whose list is then searched.
        assertTrue(row.performLongClick());
        pick(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), itemId);
    }

    /**
     * A port that takes connections and never answers.
     */
    static ServerSocket silentServer() throws Exception {
        // Port 0 picks a free port, bound to loopback with a backlog of 1. The connection
        // completes from the backlog, so the app's request goes out but is never answered.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // accept waits at most five seconds, so a test whose app never connects fails instead of
        // hanging.
        silent.setSoTimeout(5000);
        return silent;
    }

    /**
     * Returns once the app has closed the connection it opened to the silent server.
     */
    static void awaitClose(ServerSocket silent) throws Exception {
        // accept takes the app's pending connection; the loop reads until end of stream (-1),
        // which happens only once the app closes its side, and the five-second read timeout bounds
        // the wait.
        try (Socket socket = silent.accept()) {
            socket.setSoTimeout(5000);
            while (socket.getInputStream().read() != -1) {
            }
        }
    }

    @Test
    public void looksNumberUpAndShowsCard() throws Exception {
        MainActivity activity = startMain();
        TextView name = activity.findViewById(ViewIds.resultName);
        search(activity, "0945551234");
        // The name appears only after the lookup returns, so the test polls for it before
        // asserting.
        waitUntil(() -> "Loan Offers".contentEquals(name.getText()));

        assertEquals("Loan Offers", name.getText().toString());
        assertEquals("Telemarketing", ((TextView) activity.findViewById(ViewIds.resultDetail)).getText().toString());
        // The harasser line shows for this number under the default report threshold.
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.harasserText).getVisibility());
    }

    @Test
    public void ignoresShortNumberAndShowsNotFoundAndServerDown() throws Exception {
        MainActivity activity = startMain();
        TextView name = activity.findViewById(ViewIds.resultName);
        // The card's text before any lookup, kept to prove that the next search starts none.
        String prompt = name.getText().toString();
        // 091234567 has nine digits, one fewer than the ten-digit numbers used elsewhere, and must
        // leave the card unchanged.
        search(activity, "091234567");
        idle();
        assertEquals(prompt, name.getText().toString());

        search(activity, "0919999999");
        awaitText(name, activity.getString(StringIds.numberNotFound));

        // A refusal shows the server's reason.
        server.keys.clear();
        // The server's keys were cleared, so it refuses this request: the title shows the
        // failed-lookup text followed by status 403, and the detail shows the server's reason.
        search(activity, "0912345678");
        awaitText(activity.findViewById(ViewIds.resultDetail), "x, y and z do not decode with this server's keys");
        assertEquals(activity.getString(StringIds.lookupFailed) + " 403", name.getText().toString());
        // Restores the key the server needs for this device's number, so the next failure comes
        // only from the unreachable address.
        server.keys.add("sub:" + SUB_NUMBER);

        // Binding a socket and closing it at once leaves a loopback port with nothing listening,
        // so the connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MyApplication.lookupUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/api/lookup";
        }
        search(activity, "0912345678");
        awaitText(activity.findViewById(ViewIds.resultDetail), activity.getString(StringIds.serverUnreachable));
        // A connection failure shows the generic error title with the unreachable-server detail.
        assertEquals(activity.getString(StringIds.error), name.getText().toString());
    }

    @Test
    public void backCancelsRunningLookup() throws Exception {
        try (ServerSocket silent = silentServer()) {
            // Lookups go to the silent server, so the request stays in flight until it is
            // cancelled.
            MyApplication.lookupUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/api/lookup";
            MainActivity activity = startMain();
            search(activity, "0912345678");
            // rotateRequested turns true once the lookup is running, which is the cue to press
            // back.
            waitUntil(() -> activity.rotateRequested);

            // Back during the lookup cancels it: the app closes the connection, the flag clears,
            // the card says canceled, and the search screen stays shown.
            activity.getOnBackPressedDispatcher().onBackPressed();
            awaitClose(silent);
            waitUntil(() -> !activity.rotateRequested);
            assertFalse(activity.rotateRequested);
            assertEquals(activity.getString(StringIds.lookupCanceled),
                    ((TextView) activity.findViewById(ViewIds.resultName)).getText().toString());
            assertEquals(ViewIds.searchFragment, screen(activity));
        }
    }

    @Test
    public void smartFilterSwitchIsStoredAndSent() throws Exception {
        MainActivity activity = startMain();
        TextView name = activity.findViewById(ViewIds.resultName);
        search(activity, "0931234567");
        // Without the smart filter this number comes back as Taxi; with it, as Khaled Taxi, which
        // shows the setting is sent with the request.
        awaitText(name, "Taxi");

        // Clicking the switch stores pref_smart_filter as true at once.
        activity.findViewById(ViewIds.smartFilterSwitch).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_smart_filter", false));
        search(activity, "0931234567");
        awaitText(name, "Khaled Taxi");

        // Back from another screen, the recreated view restores the switch and searches again.
        Navigation.findNavController(activity, ViewIds.nav_host_fragment).navigate(ViewIds.historyFragment);
        // Navigating away and back destroys and recreates the search fragment's view.
        idle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // A different number after the return shows the new view's search button still starts
        // lookups.
        search(activity, "0923456789");
        awaitText(activity.findViewById(ViewIds.resultName), "Pizza Roma");
    }

    /**
     * Lets the list lay its rows out first.
     */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position with no laid-out view, which
        // would throw on itemView; running the looper for 100 ms lets pending layout passes
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowName(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.historyName)).getText().toString();
    }

    /**
     * On a phone-sized screen (on the default 470dp one the list has room for one row only).
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void savesLookupsAndListsNewestThree() throws Exception {
        MainActivity activity = startMain();
        TextView name = activity.findViewById(ViewIds.resultName);
        // Four lookups in order; only the newest three are kept, so Ahmed Salem drops out and Loan
        // Offers, searched last, is row 0.
        for (String[] lookup : new String[][]{{"0912345678", "Ahmed Salem"}, {"0923456789", "Pizza Roma"},
                {"0971112233", "Almadina Clinic"}, {"0945551234", "Loan Offers"}}) {
            search(activity, lookup[0]);
            awaitText(name, lookup[1]);
        }
        RecyclerView list = activity.findViewById(ViewIds.historyList);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Loan Offers", rowName(list, 0));

        // A new MainActivity loads the list from storage, showing the lookups persist; Pizza Roma,
        // the oldest kept, is row 2.
        RecyclerView reloaded = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(ViewIds.historyList);
        waitUntil(() -> reloaded.getChildCount() == 3);
        assertEquals(3, reloaded.getAdapter().getItemCount());
        assertEquals("Loan Offers", rowName(reloaded, 0));
        assertEquals("0945551234", ((TextView) row(reloaded, 0).findViewById(R.id.historyNumber)).getText().toString());
        assertEquals("Pizza Roma", rowName(reloaded, 2));

        // An entry saved directly with a 00-prefixed international number becomes row 0 and is
        // shown as 447700900123, without the leading 00.
        CallerDatabase.saveLookup(new HistoryEntry("00447700900123", "Abroad", 4, 0));
        RecyclerView abroad = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(ViewIds.historyList);
        waitUntil(() -> abroad.getChildCount() == 3);
        assertEquals("447700900123", ((TextView) row(abroad, 0).findViewById(R.id.historyNumber)).getText().toString());
    }

    @Test
    public void recentLookupsCollapseExpandAndLongPressMenu() throws Exception {
        MainActivity activity = startMain();
        search(activity, "0923456789");
        awaitText(activity.findViewById(ViewIds.resultName), "Pizza Roma");
        RecyclerView list = activity.findViewById(ViewIds.historyList);
        View header = activity.findViewById(ViewIds.historyHeader);
        // The header toggles the list: the collapse is checked after running the looper for 500
        // ms, the expand right after the click.
        header.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, list.getVisibility());
        header.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        View row = row(list, 0);
        // Each context item acts on the same row: copy number and copy name fill the clipboard,
        // call starts a dial intent, and add contact starts an insert-or-edit intent with the
        // row's name and number.
        pickContextItem(row, ViewIds.copyNumber);
        assertEquals("0923456789", clipboardText(activity));
        pickContextItem(row, ViewIds.copyName);
        assertEquals("Pizza Roma", clipboardText(activity));
        pickContextItem(row, ViewIds.call);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0923456789", dial.getDataString());
        pickContextItem(row, ViewIds.addContact);
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
        assertEquals("Pizza Roma", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("0923456789", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void historyOffShowsDisabledMessage() {
        // commit writes synchronously, so history is off before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_history", false).commit();
        MainActivity activity = startMain();
        TextView empty = activity.findViewById(ViewIds.historyEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(StringIds.historyDisabled), empty.getText().toString());
        assertEquals(View.GONE, activity.findViewById(ViewIds.historyList).getVisibility());
    }

    /**
     * The card shows "sending", then "sent"; the same report again shows the server's reason.
     */
    @Test
    public void reportsWrongNameFromCardMenu() throws Exception {
        MainActivity activity = startMain();
        TextView name = activity.findViewById(ViewIds.resultName);
        List<String> shown = new ArrayList<>();
        // Records every text the name view takes, so the short-lived sending text can be checked
        // after the final text arrives.
        name.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        // The first pass's report is accepted; the second pass sends the same report again, which
        // is refused, so the card shows the error text.
        for (int id : new int[]{StringIds.reportSent, StringIds.error}) {
            search(activity, "0971112233");
            awaitText(name, "Almadina Clinic");
            activity.findViewById(ViewIds.resultMenuButton).performClick();
            idle();
            pick((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                    ViewIds.popupReport);
            awaitText(name, activity.getString(id));
            // The text just before the final one must be the sending message.
            assertEquals(activity.getString(StringIds.reportSending), shown.get(shown.size() - 2));
        }
        // After the refused report, the detail shows the server's reason.
        assertEquals("already reported", ((TextView) activity.findViewById(ViewIds.resultDetail)).getText().toString());
    }
}
