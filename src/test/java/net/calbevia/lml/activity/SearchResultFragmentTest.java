/*
 * Tests the paid search-result screen, reached from the search screen when the device is active
 * and has points, or through MainActivity.showRewardedAd for a trial. startPaid sets the active
 * state, the server's points for DEVICE_ID and the points stored in device_id.xml, then starts
 * MainActivity. rows and awaitRows read the result list's adapter, and snackbarShows looks for a
 * snackbar's text view. Every test first sets the server's minVersion to 5.0.0; the refusals test
 * raises it to get an upgrade refusal.
 */
package net.calbevia.lml.activity;

import static net.calbevia.lml.activity.SearchFragmentTest.clipboardText;
import static net.calbevia.lml.activity.SearchFragmentTest.awaitClose;
import static net.calbevia.lml.activity.SearchFragmentTest.awaitText;
import static net.calbevia.lml.activity.SearchFragmentTest.pickContextItem;
import static net.calbevia.lml.activity.SearchFragmentTest.screen;
import static net.calbevia.lml.activity.SearchFragmentTest.search;
import static net.calbevia.lml.activity.SearchFragmentTest.silentServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.resources.StringIds;
import app.resources.ViewIds;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.calbevia.lml.MyApplication;
import net.calbevia.lml.R;
import net.calbevia.lml.ServerTest;
import net.calbevia.lml.service.CallerIdTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchResultFragmentTest extends ServerTest {

    @Before
    public void serverDefaults() {
        server.minVersion = "5.0.0";
    }

    private static SharedPreferences device() {
        // Private preferences file holding device data; tests read and write points, guid and
        // sub_number here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
    }

    /**
     * Paid, with the points the server holds for this device and the points the app last stored.
     */
    private static MainActivity startPaid(int serverPoints, int storedPoints) {
        MyApplication.getInstance().saveActiveState(true);
        server.points.put(DEVICE_ID, serverPoints);
        device().edit().putInt("points", storedPoints).commit();
        return startMain();
    }

    private static List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(ViewIds.result_list);
        List<String> rows = new ArrayList<>();
        // Gives an empty list while the list view or its adapter is missing, so awaitRows can poll
        // before the screen is built.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    private static void awaitRows(MainActivity activity, String... expected) throws InterruptedException {
        waitUntil(() -> rows(activity).equals(Arrays.asList(expected)));
        assertEquals(Arrays.asList(expected), rows(activity));
    }

    private static boolean snackbarShows(MainActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only a match inside a snackbar's own text view counts, not the same string elsewhere on
        // screen.
        return found.stream().anyMatch(view -> view.getId() == com.google.android.material.R.id.snackbar_text);
    }

    @Test
    public void paidSearchListsNamesAndStoresPoints() throws Exception {
        // One point on both the server and the device; the search spends it, so storage, the
        // activity field and the snackbar all show 0.
        MainActivity activity = startPaid(1, 1);
        search(activity, "0912345678");
        idle();
        assertEquals(R.id.searchResultFragment, screen(activity));
        awaitRows(activity, "Ahmed Salem", "Ahmed", "Work");
        // The -1 default tells a missing key apart from a stored zero.
        assertEquals(0, device().getInt("points", -1));
        assertEquals(0, activity.points);
        assertTrue(snackbarShows(activity, activity.getString(StringIds.points_remaining, 0)));

        // No points left: back on the rebuilt search screen, the search button does the plain lookup.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        search(activity, "0923456789");
        awaitText(activity.findViewById(ViewIds.resultName), "Pizza Roma");
        assertEquals(ViewIds.searchFragment, screen(activity));
    }

    @Test
    public void trialSearchAfterRewardedAd() throws Exception {
        // A new install: no device id or number stored; the number is coded with the app's signature.
        device().edit().remove("guid").remove("sub_number").commit();
        CallerIdTest.phone();
        // The server accepts the key made from this signature's hashCode under the sig: prefix.
        server.keys.add("sig:" + new Signature("abcdef0123").hashCode());
        MainActivity activity = startMain();
        activity.showRewardedAd("0912345678");
        idle();
        assertEquals(R.id.searchResultFragment, screen(activity));
        // The trial result ends with a row giving how many names are shown; no points are stored
        // on the device.
        awaitRows(activity, "Ahmed Salem", "Trial: 1 of 2 names");
        assertFalse(device().contains("points"));

        // The trial's last row is not reported: nothing reaches the report address.
        try (ServerSocket silent = silentServer()) {
            MyApplication.reportNameUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/api/reportname";
            ListView list = activity.findViewById(ViewIds.result_list);
            // Row 1 is that trial row.
            pickContextItem(list.getChildAt(1), ViewIds.action_report_name);
            // With a one-second timeout, SocketTimeoutException proves the app opened no
            // connection to the report address.
            silent.setSoTimeout(1000);
            assertThrows(SocketTimeoutException.class, silent::accept);
        }
    }

    @Test
    public void longPressCopiesAndReportsName() throws Exception {
        // Five points on both sides, so the search is paid and the names are listed.
        MainActivity activity = startPaid(5, 5);
        search(activity, "0923456789");
        awaitRows(activity, "Pizza Roma", "Roma Delivery");
        // Row 1, the second name, is the one long-pressed.
        View row = ((ListView) activity.findViewById(ViewIds.result_list)).getChildAt(1);

        pickContextItem(row, ViewIds.action_copy_name);
        assertEquals("Roma Delivery", clipboardText(activity));
        pickContextItem(row, ViewIds.action_copy_all);
        // Copy all joins every row, each followed by a newline.
        assertEquals("Pizza Roma\nRoma Delivery\n", clipboardText(activity));
        pickContextItem(row, ViewIds.action_report_name);
        String sent = activity.getString(StringIds.report_sent);
        waitUntil(() -> snackbarShows(activity, sent));
        assertTrue(snackbarShows(activity, sent));
    }

    @Test
    public void backCancelsRunningSearch() throws Exception {
        try (ServerSocket silent = silentServer()) {
            // Only the list-all address points at the silent server, so the paid search stays in
            // flight.
            MyApplication.lookupAllUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/api/lookupall";
            MainActivity activity = startPaid(5, 5);
            search(activity, "0912345678");
            waitUntil(() -> activity.rotateRequested);

            activity.getOnBackPressedDispatcher().onBackPressed();
            idle();
            awaitClose(silent);
            // After back cancels, the result screen stays with its progress bar hidden; only a
            // second back returns to the search screen.
            assertFalse(activity.rotateRequested);
            assertEquals(R.id.searchResultFragment, screen(activity));
            assertEquals(View.GONE, activity.findViewById(ViewIds.progress_bar).getVisibility());
            activity.getOnBackPressedDispatcher().onBackPressed();
            idle();
            assertEquals(ViewIds.searchFragment, screen(activity));
        }
    }

    /**
     * A number submitted in the toolbar's search field on this screen.
     */
    private static void resubmit(MainActivity activity, String number) {
        // setQuery with submit true fires the query listener of the screen now shown, unlike
        // search, which only fills the field and clicks the search button.
        Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        ((SearchView) toolbar.getMenu().findItem(ViewIds.action_search).getActionView()).setQuery(number, true);
    }

    /**
     * Each refusal shows its message; a number submitted on the screen reruns the search.
     */
    @Test
    public void refusalsMapToMessagesAndPremiumRequestReruns() throws Exception {
        // The server holds 0 points while the app stored 1, so the app tries a paid search and the
        // server answers payment required, which also clears the active state.
        MainActivity activity = startPaid(0, 1);
        search(activity, "0912345678");
        awaitRows(activity, activity.getString(StringIds.error_payment_required));
        assertFalse(MyApplication.getInstance().isActive());

        // A minimum version above the app's makes the server demand an upgrade, and a dialog is
        // shown.
        server.minVersion = "9.0.0";
        resubmit(activity, "0912345678");
        awaitRows(activity, activity.getString(StringIds.error_upgrade_required));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With the version restored and points on the server, 0951239876 draws a legal block;
        // confirming its dialog returns to the search screen.
        server.minVersion = "5.0.0";
        server.points.put(DEVICE_ID, 5);
        resubmit(activity, "0951239876");
        awaitRows(activity, activity.getString(StringIds.error_legal_block));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ViewIds.searchFragment, screen(activity));
    }
}
