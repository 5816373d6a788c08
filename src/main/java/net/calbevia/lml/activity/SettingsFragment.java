/*
 * Builds the app's settings screen from a preference XML resource and reacts to each stored
 * preference change. It checks the overlay, foreground-service, call-log, phone-state and contacts
 * permissions, starts or stops CNService, and shows snackbars or dialogs. Several cases also
 * rewrite related preferences so the call-listener method and the service switch stay consistent.
 * The change listener runs only between onResume and onPause, and the overlay flow carries the
 * triggering key in overlayPref from the dialog to onActivityResult. Each change is either
 * committed at once or flagged so onDetach commits later.
 */
package net.calbevia.lml.activity;

import app.resources.XmlIds;
import app.resources.StringIds;

import app.dialogs.NumberPickerDialogFragment;

import app.network.DeviceUtils;
import app.network.LocaleManager;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import com.google.android.material.snackbar.Snackbar;

import net.calbevia.lml.MyApplication;
import net.calbevia.lml.preference.NumberPickerPreference;
import net.calbevia.lml.service.CNService;

/**
 * Acts as its own shared-preference listener, so every key written by its preferences passes
 * through onSharedPreferenceChanged, including writes made by its own setChecked and setValue
 * calls.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Application context assigned in onCreatePreferences and used for permission checks and
     * starting or stopping the service, so those calls do not depend on the hosting activity; it
     * is null before preferences are created.
     */
    private Context context;
    // Set when a change was not committed right away; committed in onDetach()
    private boolean pendingCommit = false;
    /**
     * Language saved when the screen was built; the pref_language case compares against it, so
     * picking the same language again neither commits nor restarts.
     */
    private String language = "";
    /**
     * Key of the switch that opened the overlay dialog, kept while the user is away on the system
     * settings screen so onActivityResult knows which switch to update.
     */
    private String overlayPref;

    /**
     * Only switch keys are passed here (pref_lml_service, pref_copy_listener, pref_call_listener),
     * since the cancel button casts the preference to SwitchPreferenceCompat.
     */
    private void showOverlayPermissionDialog(String pref) {
        overlayPref = pref;
        new AlertDialog.Builder(getActivity())
                .setMessage(StringIds.overlay_permission_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI opens the overlay permission page for this app rather
                        // than the list of all apps.
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                        // This request code must match the check in onActivityResult, or the
                        // switch is never synced after returning.
                        startActivityForResult(intent, 9284);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancelling unchecks the switch, which stores false and, while the listener
                    // is registered, re-enters onSharedPreferenceChanged with the off branch for
                    // that key.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SwitchPreferenceCompat) findPreference(pref)).setChecked(false);
                    }
                })
                .create()
                .show();
    }

    /**
     * The overlay settings screen gives no result: the switch follows the permission, and a grant
     * runs the switch's change again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9284) {
            // The permission is read fresh because the result code and intent carry no answer.
            boolean granted = DeviceUtils.canDrawOverlays(context);
            ((SwitchPreferenceCompat) findPreference(overlayPref)).setChecked(granted);
            // When the stored value is already true, setChecked(true) stores nothing new and
            // raises no change event, so the listener is called directly to run the switch's
            // enable branch now that the overlay check passes.
            if (granted) onSharedPreferenceChanged(getPreferenceManager().getSharedPreferences(), overlayPref);
        }
    }

    @Override
    public void onDetach() {
        // Commits only if some change since creation was deferred by onSharedPreferenceChanged.
        if (pendingCommit) getPreferenceManager().getSharedPreferences().edit().commit();

        super.onDetach();
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered after super.onResume() and removed before super.onPause(), so each
        // registration is paired with exactly one removal.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Number picker preferences get a custom dialog fragment; every other type, or a null
     * fragment, falls back to the default dialog handling.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        final String DIALOG_FRAGMENT_TAG = "net.calbevia.lml.preference.NumberPickerPreference.DIALOG";

        if (preference instanceof NumberPickerPreference) {
            // If a picker dialog with this tag is already showing, a second tap is ignored instead
            // of stacking another dialog.
            if (getParentFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG) != null) {
                return;
            }

            final NumberPickerDialogFragment dialogFragment = NumberPickerDialogFragment.newInstance(preference.getKey());
            if (dialogFragment != null) {
                // Makes this fragment the dialog's target with request code 0, linking the dialog
                // back to the settings screen.
                dialogFragment.setTargetFragment(this, 0);
                dialogFragment.show(getParentFragmentManager(), DIALOG_FRAGMENT_TAG);
            } else {
                super.onDisplayPreferenceDialog(preference);
            }

        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Uses the application context, so later permission checks and service calls outlive any
        // one activity instance.
        context = MyApplication.getAppContext();
        language = LocaleManager.getSavedLanguage(context);

        addPreferencesFromResource(XmlIds.preferences);

        CheckBoxPreference removeAdsCheckbox = (CheckBoxPreference) findPreference("pref_remove_ads_key");
        CheckBoxPreference bypassIgnoredCheckbox = (CheckBoxPreference) findPreference("pref_bypass_ignored_words");
        // When the app instance is not active, both checkboxes are forced off but keep the enabled
        // state from the XML; the listener is not yet registered, so these writes do not reach
        // onSharedPreferenceChanged.
        if (MyApplication.getInstance().isActive()) {
            removeAdsCheckbox.setEnabled(true);
            bypassIgnoredCheckbox.setEnabled(true);
        } else {
            if (removeAdsCheckbox.isChecked()) removeAdsCheckbox.setChecked(false);
            if (bypassIgnoredCheckbox.isChecked()) bypassIgnoredCheckbox.setChecked(false);
        }

        ((SwitchPreferenceCompat) findPreference("pref_call_listener_notification")).setVisible(false);

        // On SDK 28 and later, the service switch is shown off when FOREGROUND_SERVICE is not
        // granted, and the reject switch is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!DeviceUtils.hasPermission(getContext(), Manifest.permission.FOREGROUND_SERVICE))
                ((SwitchPreferenceCompat) findPreference("pref_lml_service")).setChecked(false);

            ((SwitchPreferenceCompat) findPreference("pref_reject")).setVisible(false);
        }

        // On SDK 29 and later, the whole copy-listener category is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ((PreferenceCategory) findPreference("pref_copy_listener_category")).setVisible(false);
        }
    }

    /**
     * Dispatches on the changed key, and each case decides whether to commit now; keys not named
     * in the switch leave commitNow false, so the write is deferred to onDetach.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        boolean commitNow = false;
        boolean restartActivity = false;

        switch (key) {
            case "pref_lml_service":
                // A missing value reads as on, matching the true defaults used for boolean keys
                // throughout this method.
                if (prefs.getBoolean(key, true)) {
                    TwoStatePreference serviceSwitch = (SwitchPreferenceCompat) findPreference(key);

                    // The service needs the overlay permission; without it the dialog is shown and
                    // the service is not started.
                    if (DeviceUtils.canDrawOverlays(context)) {
                        String message = getString(StringIds.service_enabled);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            // Without FOREGROUND_SERVICE the switch is turned back off
                            // (re-entering this case's off branch) and a permission request with
                            // code 5006 goes to MainActivity.
                            if (!DeviceUtils.hasPermission(getContext(), Manifest.permission.FOREGROUND_SERVICE)) {
                                serviceSwitch.setChecked(false);
                                message = getString(StringIds.service_disabled);
                                ((MainActivity) getActivity()).requestPermission(5006);
                            } else {
                                // While the call listener is on, a "broadcast" method becomes
                                // "service" because the service is about to run; setValue
                                // re-enters the method case, which with "service" and the switch
                                // on changes nothing further.
                                if (prefs.getBoolean("pref_call_listener", true))
                                    if (prefs.getString("pref_call_listener_method", "service").equals("broadcast"))
                                        ((ListPreference) findPreference("pref_call_listener_method")).setValue("service");
                                context.startForegroundService(new Intent(context, CNService.class));
                            }
                        } else {
                            if (prefs.getBoolean("pref_call_listener", true))
                                if (prefs.getString("pref_call_listener_method", "service").equals("broadcast"))
                                    ((ListPreference) findPreference("pref_call_listener_method")).setValue("service");
                            context.startForegroundService(new Intent(context, CNService.class));
                        }
                        // message keeps the enabled text unless the permission branch above replaced
                        // it, so below SDK 28 the enabled message is always shown.
                        Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
                    } else showOverlayPermissionDialog(key);
                } else {
                    // Turning the service off also cancels its alarm, and a call listener using
                    // the "service" method is moved to "tempservice".
                    context.stopService(new Intent(getContext(), CNService.class));
                    Snackbar.make(getActivity().findViewById(android.R.id.content), StringIds.service_disabled, Snackbar.LENGTH_LONG).show();
                    DeviceUtils.cancelServiceAlarm(getContext());
                    if (prefs.getBoolean("pref_call_listener", true))
                        if (prefs.getString("pref_call_listener_method", "service").equals("service"))
                            ((ListPreference) findPreference("pref_call_listener_method")).setValue("tempservice");
                }

                break;

            // Every branch of this case commits immediately; turning it on without the overlay
            // permission opens the dialog instead of the enabled snackbar.
            case "pref_copy_listener":
                if (prefs.getBoolean(key, true))
                    if (DeviceUtils.canDrawOverlays(getContext())) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), StringIds.copy_listener_enabled, Snackbar.LENGTH_LONG).show();
                        commitNow = true;
                    } else {
                        showOverlayPermissionDialog(key);
                        commitNow = true;
                    }
                else if (DeviceUtils.canDrawOverlays(context)) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), StringIds.copy_listener_disabled, Snackbar.LENGTH_LONG).show();
                    commitNow = true;
                } else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), StringIds.permission_missing, Snackbar.LENGTH_LONG).show();
                    commitNow = true;
                }
                break;

            case "pref_call_listener":
                if (prefs.getBoolean(key, true)) {
                    if (DeviceUtils.canDrawOverlays(context)) {
                        // The call-state permission checked depends on SDK: READ_CALL_LOG from SDK
                        // 28, READ_PHONE_STATE below it.
                        String permissionName = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? android.Manifest.permission.READ_CALL_LOG : Manifest.permission.READ_PHONE_STATE;
                        if (DeviceUtils.hasPermission(getContext(), permissionName)) {
                            Snackbar.make(getActivity().findViewById(android.R.id.content), StringIds.call_listener_enabled, Snackbar.LENGTH_LONG).show();
                            // Example: with the service off and the method "service", the method
                            // becomes "broadcast"; the re-entered method case then sees the
                            // service switch off and shows no snackbar.
                            if(!prefs.getBoolean("pref_lml_service", true) && prefs.getString("pref_call_listener_method", "service").equals("service")) {
                                ((ListPreference) findPreference("pref_call_listener_method")).setValue("broadcast");
                            }
                            commitNow = true;
                        } else {
                            // On SDK 28 and later the switch stays on while MainActivity requests
                            // permission with code 5001; below that, the switch is turned off at
                            // once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                ((MainActivity) getActivity()).requestPermission(5001);
                                commitNow = true;
                            } else {
                                Snackbar.make(getActivity().findViewById(android.R.id.content), StringIds.permission_missing, Snackbar.LENGTH_LONG).show();
                                ((SwitchPreferenceCompat) findPreference(key)).setChecked(false);
                                commitNow = true;
                            }
                        }
                    } else {
                        showOverlayPermissionDialog(key);
                        commitNow = true;
                    }
                } else {
                    if (DeviceUtils.canDrawOverlays(context)) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), StringIds.call_listener_disabled, Snackbar.LENGTH_LONG).show();
                        commitNow = true;
                    } else {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), StringIds.permission_missing, Snackbar.LENGTH_LONG).show();
                        commitNow = true;
                    }
                }
                break;
            case "pref_call_listenerType":
                ListPreference listPreference = (ListPreference) findPreference(key);
                // Only the "unknown" type needs READ_CONTACTS; without it the value is reset to
                // "all", which re-enters this case and just commits.
                if ("unknown".equals(listPreference.getValue()))
                    if (!DeviceUtils.hasPermission(getContext(), Manifest.permission.READ_CONTACTS)) {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), StringIds.contacts_permission_needed, Snackbar.LENGTH_LONG);
                        snackbar.setAction(StringIds.grant_permission, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The grant action requests READ_CONTACTS with code 5005 from the
                                // hosting activity.
                                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_CONTACTS}, 5005);
                            }
                        });
                        snackbar.show();

                        listPreference.setValue("all");
                    }
                commitNow = true;
                break;
            case "pref_reject":
                // Enabling reject requires READ_PHONE_STATE; without it the switch is turned back
                // off and a missing-permission snackbar is shown.
                if (prefs.getBoolean(key, true))
                    if (DeviceUtils.hasPermission(getContext(), Manifest.permission.READ_PHONE_STATE)) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), StringIds.reject_enabled, Snackbar.LENGTH_LONG).show();
                        commitNow = true;
                    } else {
                        ((SwitchPreferenceCompat) findPreference(key)).setChecked(false);
                        Snackbar.make(getActivity().findViewById(android.R.id.content), StringIds.permission_missing, Snackbar.LENGTH_LONG).show();
                        commitNow = true;
                    }
                else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), StringIds.reject_disabled, Snackbar.LENGTH_LONG).show();
                    commitNow = true;
                }
                break;

            case "pref_call_listener_method":
                ListPreference listPrefMethod = (ListPreference) findPreference(key);
                SwitchPreferenceCompat serviceSwitch = ((SwitchPreferenceCompat) findPreference("pref_lml_service"));
                // "broadcast" and a running service exclude each other: the switch is turned off,
                // which re-enters the service case, stopping CNService and cancelling its alarm.
                if ("broadcast".equals(listPrefMethod.getValue())) {
                    if (serviceSwitch.isChecked()) {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), StringIds.service_disabled_for_broadcast, Snackbar.LENGTH_LONG);
                        snackbar.setAction(StringIds.restore_service, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Order matters: setValue("service") re-enters this case, which
                                // already turns the switch on, so the following setChecked(true)
                                // then stores nothing new.
                                listPrefMethod.setValue("service");
                                serviceSwitch.setChecked(true);
                            }
                        });
                        serviceSwitch.setChecked(false);
                        snackbar.show();
                    }
                } else {
                    // "service" forces the service switch on; any other non-broadcast value, such
                    // as "tempservice", leaves the switch alone.
                    if ("service".equals(listPrefMethod.getValue()) && !serviceSwitch.isChecked())
                        serviceSwitch.setChecked(true);
                }

                commitNow = true;
                break;
            // These keys need no extra handling beyond an immediate commit.
            case "pref_call_listener_notification":
            case "pref_show_report_btn":
            case "pref_smart_filter":
            case "pref_recognise_harasser":
            case "pref_auto_block":
            case "pref_report_btn_show_condition":
            case "pref_history":
            case "pref_history_lookup":
            case "pref_call_info_position":
            case "pref_slow_connection":
                commitNow = true;
                break;

            // Only asks for READ_CONTACTS with code 5004 when the switch is on; it does not set
            // commitNow, so the write is deferred.
            case "pref_contacts_upload":
                if (((SwitchPreferenceCompat) findPreference(key)).isChecked())
                    if (!DeviceUtils.hasPermission(getContext(), Manifest.permission.READ_CONTACTS))
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 5004);
                break;

            case "pref_remove_ads_key":
                // When the app instance is not active, an information dialog is shown; the stored
                // value itself is not changed here.
                if (!MyApplication.getInstance().isActive()) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(StringIds.remove_ads_unavailable)
                            .setPositiveButton(android.R.string.ok, null)
                            .create()
                            .show();
                } else new AlertDialog.Builder(getActivity())
                        .setMessage(StringIds.restart_required)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Relaunches MainActivity in a fresh task with the old task
                                // cleared, so the ad setting takes effect from a clean start.
                                Intent intent = new Intent(getContext(), MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .create()
                        .show();

                break;

            case "pref_language":
                ListPreference pref = (ListPreference) findPreference(key);

                // Example: saved "" and a chosen value of "de" differ, so the locale is set,
                // committed and the activity restarted; choosing the saved value does nothing.
                if (!pref.getValue().equals(language)) {
                    LocaleManager.setLanguage(context, pref.getValue());
                    commitNow = true;
                    restartActivity = true;
                }
                break;
        }

        // Either commits now or flags the change so onDetach commits it later.
        if (commitNow) prefs.edit().commit();
        else pendingCommit = true;

        // After any committed change while the service preference reads on (missing counts as on),
        // the service is started again. Toggling pref_history with the service on, for example,
        // calls startForegroundService once more.
        if (commitNow && prefs.getBoolean("pref_lml_service", true))
            context.startForegroundService(new Intent(context, CNService.class));

        // Restart the activity so that the new language is applied
        if (restartActivity && getActivity() != null) {
            // Reuses the activity's own launching intent with task-clearing flags, so the activity
            // is created anew under the new locale.
            Intent intent = getActivity().getIntent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(intent);
        }
    }

}
