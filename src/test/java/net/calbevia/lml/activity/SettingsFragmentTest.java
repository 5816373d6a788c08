/*
 * Tests the settings screen: which preferences it shows, and how changes react through permission
 * requests, dialogs, snackbars, services, alarms and activity restarts. openSettings starts
 * MainActivity, opens the settings destination from the drawer and takes the SettingsFragment from
 * the nav host. toggle and choose then set values and run the main looper so the change listener's
 * work is visible. Snackbars, dialogs, permission requests and started services are read back
 * through Robolectric shadows. Every test starts with overlay drawing allowed and the
 * foreground-service permission granted, which a test may undo before openSettings.
 */
package net.calbevia.lml.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import app.network.DeviceUtils;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.google.android.material.navigation.NavigationView;

import net.calbevia.lml.MyApplication;
import net.calbevia.lml.R;
import net.calbevia.lml.ServerTest;
import net.calbevia.lml.service.CNService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The settings screen opened from MainActivity's drawer; changes go through the preferences as a
 * tap does, so SettingsFragment's change listener runs.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set by openSettings, which every helper that reads the screen needs to have run first.
     */
    private MainActivity activity;
    private SettingsFragment settings;

    @Before
    public void allowOverlayAndService() {
        // With both allowed, the service switch needs no permission step; single tests revoke one
        // to reach that path.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE);
    }

    private void openSettings() {
        activity = startMain();
        openScreen(ViewIds.settingsFragment);
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.nav_host_fragment);
        // The fragment shown for the destination is the nav host's primary navigation fragment.
        settings = (SettingsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private void openScreen(int destination) {
        ((NavigationView) activity.findViewById(ViewIds.nav_view)).getMenu().performIdentifierAction(destination, 0);
        idle();
    }

    private TwoStatePreference toggle(String key, boolean checked) {
        TwoStatePreference pref = settings.findPreference(key);
        // The change goes through the preference's change listener, which can keep or reset the
        // value; idle runs the work it posts.
        pref.setChecked(checked);
        idle();
        return pref;
    }

    private ListPreference choose(String key, String value) {
        ListPreference pref = settings.findPreference(key);
        pref.setValue(value);
        idle();
        return pref;
    }

    private View lastSnackbar() {
        idle();
        // A one-element array lets the recursive search hand back its last match.
        View[] last = new View[1];
        findSnackbar(activity.getWindow().getDecorView(), last);
        assertNotNull("no snackbar", last[0]);
        return last[0];
    }

    private static void findSnackbar(View view, View[] last) {
        // Keeps the parent of the text view, the snackbar layout that also holds the action
        // button; a later match in the depth-first walk overwrites an earlier one.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) last[0] = (View) view.getParent();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findSnackbar(((ViewGroup) view).getChildAt(i), last);
    }

    private String snackbarText() {
        return ((TextView) lastSnackbar().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private void clickSnackbarAction() {
        lastSnackbar().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogMessage() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void answerPermission(int requestCode, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        // The shadow grants the permission before the result is delivered, so code that checks it
        // again finds it held.
        if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    private Intent nextStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", intent);
        return intent;
    }

    private static void assertRestartsMain(Intent intent) {
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class), intent.getComponent());
        // The restart must start MainActivity with exactly these two flags, in a new task with the
        // old one cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    @Test
    public void opensWithPreferencesHiddenPerSdkAndPaidState() {
        // The foreground permission is denied and remove-ads is stored as true before the screen
        // opens.
        shadowOf(app).denyPermissions(Manifest.permission.FOREGROUND_SERVICE);
        prefs.edit().putBoolean("pref_remove_ads_key", true).commit();
        openSettings();

        // Every key must exist on the screen, whether visible or not.
        for (String key : new String[]{"pref_lml_service", "pref_call_listener", "pref_call_listenerType",
                "pref_call_listener_method", "pref_call_info_position", "pref_show_report_btn",
                "pref_report_btn_show_condition", "pref_smart_filter", "pref_slow_connection", "pref_copy_listener",
                "pref_auto_block", "pref_recognise_harasser", "pref_history", "pref_history_lookup",
                "pref_history_delete_old", "pref_contacts_upload", "pref_language", "pref_bypass_ignored_words"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        // Android 9+: no rejection, no call-listener notification switch; Android 10+: no copy listener.
        assertFalse(settings.findPreference("pref_reject").isVisible());
        assertFalse(settings.findPreference("pref_call_listener_notification").isVisible());
        assertFalse(settings.findPreference("pref_copy_listener_category").isVisible());
        // Without the foreground-service permission the service switch reads off.
        assertFalse(((TwoStatePreference) settings.findPreference("pref_lml_service")).isChecked());
        // Unpaid: the paid-only boxes are unticked.
        assertFalse(((TwoStatePreference) settings.findPreference("pref_remove_ads_key")).isChecked());
        assertFalse(((TwoStatePreference) settings.findPreference("pref_bypass_ignored_words")).isChecked());
        // Values these list preferences hold when nothing has been chosen.
        assertEquals("unknown", ((ListPreference) settings.findPreference("pref_call_listenerType")).getValue());
        assertEquals("service", ((ListPreference) settings.findPreference("pref_call_listener_method")).getValue());
    }

    @Test
    public void serviceSwitchStartsAndStopsService() {
        openSettings();
        toggle("pref_lml_service", false);
        // Turning the switch off stops CNService and shows service_disabled; turning it on starts
        // it and shows service_enabled.
        assertEquals(CNService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(activity.getString(StringIds.service_disabled), snackbarText());

        toggle("pref_lml_service", true);
        assertEquals(CNService.class.getName(), nextStartedService().getComponent().getClassName());
        assertEquals(activity.getString(StringIds.service_enabled), snackbarText());

        // The keep-alive alarm the service sets (Robolectric keeps alarms per context, so it is
        // set here on the screen's own) is cancelled by turning the switch off.
        DeviceUtils.scheduleService(activity, 1800000L);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        toggle("pref_lml_service", false);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void serviceSwitchWithoutOverlayFollowsOverlayPermission() {
        openSettings();
        toggle("pref_lml_service", false);
        // Overlay drawing is revoked and the started-services record cleared, so the later
        // assertion sees only this start.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app).clearStartedServices();

        TwoStatePreference service = toggle("pref_lml_service", true);
        assertEquals(activity.getString(StringIds.overlay_permission_message), dialogMessage());
        // The positive button opens the system overlay settings for a result.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());

        // Refused: the switch turns off.
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_CANCELED, null);
        idle();
        // Both the shown switch and the stored value are off.
        assertFalse(service.isChecked());
        assertFalse(prefs.getBoolean("pref_lml_service", true));

        // Asked again and allowed: the switch stays on and the service starts.
        toggle("pref_lml_service", true);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is RESULT_CANCELED in both rounds; what decides is whether overlay
        // drawing is allowed when the result comes back.
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(service.isChecked());
        assertEquals(CNService.class.getName(), nextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceSwitchWithoutForegroundPermissionAsksMainActivity() {
        shadowOf(app).denyPermissions(Manifest.permission.FOREGROUND_SERVICE);
        openSettings();
        shadowOf(app).clearStartedServices();

        TwoStatePreference service = toggle("pref_lml_service", true);
        // The switch stays off until the permission answer; granting request 5006 stores the
        // preference as true and starts the service.
        assertFalse(service.isChecked());
        assertEquals(Manifest.permission.FOREGROUND_SERVICE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(5006, true);
        assertTrue(prefs.getBoolean("pref_lml_service", false));
        assertEquals(CNService.class.getName(), nextStartedService().getComponent().getClassName());
    }

    @Test
    public void callListenerWithoutCallLogPermissionAsksForIt() {
        openSettings();
        // Switched off first, so that switching on is a change the listener handles.
        toggle("pref_call_listener", false);
        toggle("pref_call_listener", true);
        assertEquals(Manifest.permission.READ_CALL_LOG, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Denying request 5001 stores the call listener as false.
        answerPermission(5001, false);
        assertFalse(prefs.getBoolean("pref_call_listener", true));
    }

    @Test
    public void listenerTypeUnknownWithoutContactsFallsBackAndOffersGrant() {
        openSettings();
        // all is chosen first so the refused change is visible: choosing unknown without the
        // contacts permission keeps all and shows a snackbar.
        ListPreference type = choose("pref_call_listenerType", "all");
        choose("pref_call_listenerType", "unknown");
        assertEquals(activity.getString(StringIds.contacts_permission_needed), snackbarText());
        assertEquals("all", type.getValue());

        // The snackbar's action asks for READ_CONTACTS with code 5005; granting stores unknown.
        clickSnackbarAction();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(5005, true);
        assertEquals("unknown", prefs.getString("pref_call_listenerType", null));
    }

    @Test
    public void listenerMethodBroadcastStopsServiceAndUndoRestoresIt() {
        openSettings();
        TwoStatePreference service = settings.findPreference("pref_lml_service");
        // Choosing broadcast turns the service switch off and stops CNService; the snackbar's
        // action puts service back and starts it again.
        ListPreference method = choose("pref_call_listener_method", "broadcast");
        assertEquals(activity.getString(StringIds.service_disabled_for_broadcast), snackbarText());
        assertFalse(service.isChecked());
        assertEquals(CNService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        shadowOf(app).clearStartedServices();

        clickSnackbarAction();
        assertEquals("service", method.getValue());
        assertTrue(service.isChecked());
        assertEquals(CNService.class.getName(), nextStartedService().getComponent().getClassName());
    }

    @Test
    public void rejectWithoutPhonePermissionTurnsOff() {
        openSettings();
        // Without the phone permission, turning rejection on shows permission_missing and turns
        // the switch back off, in the view and in storage.
        toggle("pref_reject", false);
        TwoStatePreference reject = toggle("pref_reject", true);
        assertEquals(activity.getString(StringIds.permission_missing), snackbarText());
        assertFalse(reject.isChecked());
        assertFalse(prefs.getBoolean("pref_reject", true));
    }

    @Test
    public void harasserThresholdPickerStoresIntUsedByCard() throws Exception {
        openSettings();
        settings.findPreference("pref_recognise_harasser").performClick();
        idle();
        // The picker dialog is found by the tag its preference uses on the parent fragment
        // manager.
        DialogFragment picker = (DialogFragment) settings.getParentFragmentManager()
                .findFragmentByTag("net.calbevia.lml.preference.NumberPickerPreference.DIALOG");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ((NumberPicker) dialog.findViewById(R.id.pref_number_picker)).setValue(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The threshold is stored as an int.
        assertEquals(3, prefs.getInt("pref_recognise_harasser", 0));

        // 0911110000 has 3 reports: under the default of 5 it would not count as a harasser.
        openScreen(ViewIds.searchFragment);
        // Searches by hand, as SearchFragmentTest.search does.
        Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        ((SearchView) toolbar.getMenu().findItem(ViewIds.action_search).getActionView()).setQuery("0911110000", false);
        activity.findViewById(ViewIds.searchButton).performClick();
        TextView name = activity.findViewById(ViewIds.resultName);
        waitUntil(() -> "Fatima".contentEquals(name.getText()));
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.harasserText).getVisibility());
    }

    @Test
    public void languageChangeRestartsActivityInIt() {
        openSettings();
        choose("pref_language", "ar");
        // The application's own configuration keeps its language; the new language takes effect
        // only in the restarted activity.
        assertFalse("ar".equals(app.getResources().getConfiguration().getLocales().get(0).getLanguage()));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertRestartsMain(restart);

        // Starting MainActivity with the restart intent gives it an Arabic configuration.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("ar", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void removeAdsUnpaidShowsUnavailable() {
        openSettings();
        // Unpaid, turning on remove ads shows the unavailable dialog.
        toggle("pref_remove_ads_key", true);
        assertEquals(activity.getString(StringIds.remove_ads_unavailable), dialogMessage());
    }

    @Test
    public void removeAdsPaidAsksToRestart() {
        MyApplication.getInstance().saveActiveState(true);
        openSettings();
        // Paid, the same toggle asks for a restart, and confirming it restarts MainActivity.
        toggle("pref_remove_ads_key", true);
        assertEquals(activity.getString(StringIds.restart_required), dialogMessage());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertRestartsMain(shadowOf(activity).getNextStartedActivity());
    }
}
