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

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Context context;
    // Set when a change was not committed right away; committed in P0()
    private boolean pendingCommit = false;
    private String language = "";

    /**
     * Cancel casts findPreference(pref) to SwitchPreferenceCompat, so pref must be the key of such
     * a switch or the cast fails.
     */
    private void showOverlayPermissionDialog(String pref) {
        new AlertDialog.Builder(w())
                .f(StringIds.overlay_permission_message)
                .m(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + w().getPackageName()));
                        startActivityForResult(intent, 9284);
                    }
                })
                .i(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SwitchPreferenceCompat) findPreference(pref)).I0(false);
                    }
                })
                .a()
                .show();
    }

    @Override
    public void P0() {
        if (pendingCommit) h2().l().edit().commit();

        super.P0();
    }

    @Override
    public void X0() {
        h2().l().unregisterOnSharedPreferenceChangeListener(this);
        super.X0();
    }

    @Override
    public void c1() {
        super.c1();
        // The listener is registered after super.c1() and removed before super.X0(), so each
        // registration is paired with exactly one removal.
        h2().l().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void l(Preference preference) {
        final String DIALOG_FRAGMENT_TAG = "net.calbevia.lml.preference.NumberPickerPreference.DIALOG";

        if (preference instanceof NumberPickerPreference) {
            // If the lookup by this tag finds a fragment, nothing more is opened, so repeated
            // clicks give at most one picker.
            if (U().j0(DIALOG_FRAGMENT_TAG) != null) {
                return;
            }

            final NumberPickerDialogFragment f = NumberPickerDialogFragment.newInstance(preference.s());
            // newInstance may return null; the default handling is then used instead.
            if (f != null) {
                f.X1(this, 0);
                f.r2(U(), DIALOG_FRAGMENT_TAG);
            } else {
                super.l(preference);
            }

        } else {
            super.l(preference);
        }
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        context = MyApplication.getAppContext();
        // The saved language is kept here so that pref_language restarts the activity only when
        // the new choice differs from it.
        language = LocaleManager.getSavedLanguage(context);

        d2(XmlIds.preferences);

        CheckBoxPreference removeAdsCheckbox = (CheckBoxPreference) findPreference("pref_remove_ads_key");
        CheckBoxPreference bypassIgnoredCheckbox = (CheckBoxPreference) findPreference("pref_bypass_ignored_words");
        // Both checkboxes are handled together. When the app is not active, only a box that is
        // currently on is given false.
        if (MyApplication.getInstance().isActive()) {
            removeAdsCheckbox.o0(true);
            bypassIgnoredCheckbox.o0(true);
        } else {
            if (removeAdsCheckbox.H0()) removeAdsCheckbox.I0(false);
            if (bypassIgnoredCheckbox.H0()) bypassIgnoredCheckbox.I0(false);
        }

        int SDK_INT = Build.VERSION.SDK_INT;
        ((SwitchPreferenceCompat) findPreference("pref_call_listener_notification")).B0(false);

        // From SDK 28 the service switch is given false whenever FOREGROUND_SERVICE is not
        // granted, even if it was stored as on.
        if (Build.VERSION.SDK_INT >= 28) {
            if (!DeviceUtils.hasPermission(E(), Manifest.permission.FOREGROUND_SERVICE))
                ((SwitchPreferenceCompat) findPreference("pref_lml_service")).I0(false);

            ((SwitchPreferenceCompat) findPreference("pref_reject")).B0(false);
        }

        if (SDK_INT >= 29) {
            ((PreferenceCategory) findPreference("pref_copy_listener_category")).B0(false);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Each case that handles its key sets commitNow. Otherwise the write waits for
        // pendingCommit.
        boolean commitNow = false;
        boolean restartActivity = false;

        switch (key) {
            case "pref_lml_service":
                // The default of true means a missing key counts as enabled. The same default is
                // used in every getBoolean call in this class.
                if (prefs.getBoolean(key, true)) {
                    TwoStatePreference cb = (SwitchPreferenceCompat) findPreference(key);

                    if (DeviceUtils.canDrawOverlays(context)) {
                        String str = getString(StringIds.service_enabled);
                        if (Build.VERSION.SDK_INT >= 28) {
                            // Without FOREGROUND_SERVICE the service is not started. The message
                            // changes to the disabled text and the permission is requested
                            // instead.
                            if (!DeviceUtils.hasPermission(E(), Manifest.permission.FOREGROUND_SERVICE)) {
                                cb.I0(false);
                                str = getString(StringIds.service_disabled);
                                ((MainActivity) w()).requestPermission(5006);
                            } else {
                                // Starting the service moves a "broadcast" listener method back to
                                // "service", and stopping it (below) moves "service" to
                                // "tempservice". This keeps the method in step with the service
                                // switch; the method is touched only while pref_call_listener is
                                // on.
                                if (prefs.getBoolean("pref_call_listener", true))
                                    if (prefs.getString("pref_call_listener_method", "service").equals("broadcast"))
                                        ((ListPreference) findPreference("pref_call_listener_method")).T0("service");
                                context.startForegroundService(new Intent(context, CNService.class));
                            }
                        } else {
                            if (prefs.getBoolean("pref_call_listener", true))
                                if (prefs.getString("pref_call_listener_method", "service").equals("broadcast"))
                                    ((ListPreference) findPreference("pref_call_listener_method")).T0("service");
                            context.startForegroundService(new Intent(context, CNService.class));
                        }
                        // str keeps the enabled text unless the permission branch above replaced
                        // it, so below SDK 28 the enabled message is always shown.
                        Snackbar.make(w().findViewById(android.R.id.content), str, Snackbar.LENGTH_LONG).W();
                    } else showOverlayPermissionDialog(key);
                } else {
                    context.stopService(new Intent(E(), CNService.class));
                    Snackbar.make(w().findViewById(android.R.id.content), StringIds.service_disabled, Snackbar.LENGTH_LONG).W();
                    DeviceUtils.cancelServiceAlarm(E());
                    if (prefs.getBoolean("pref_call_listener", true))
                        if (prefs.getString("pref_call_listener_method", "service").equals("service"))
                            ((ListPreference) findPreference("pref_call_listener_method")).T0("tempservice");
                }

                break;

            case "pref_copy_listener":
                if (prefs.getBoolean(key, true))
                    if (DeviceUtils.canDrawOverlays(E())) {
                        Snackbar.make(w().findViewById(android.R.id.content), StringIds.copy_listener_enabled, Snackbar.LENGTH_LONG).W();
                        commitNow = true;
                    } else {
                        showOverlayPermissionDialog(key);
                        commitNow = true;
                    }
                else if (DeviceUtils.canDrawOverlays(context)) {
                    Snackbar.make(w().findViewById(android.R.id.content), StringIds.copy_listener_disabled, Snackbar.LENGTH_LONG).W();
                    commitNow = true;
                } else {
                    Snackbar.make(w().findViewById(android.R.id.content), StringIds.permission_missing, Snackbar.LENGTH_LONG).W();
                    commitNow = true;
                }
                break;

            case "pref_call_listener":
                if (prefs.getBoolean(key, true)) {
                    if (DeviceUtils.canDrawOverlays(context)) {
                        // The permission needed depends on SDK level: READ_CALL_LOG from 28,
                        // READ_PHONE_STATE before it.
                        String permissionName = (Build.VERSION.SDK_INT >= 28) ? android.Manifest.permission.READ_CALL_LOG : Manifest.permission.READ_PHONE_STATE;
                        if (DeviceUtils.hasPermission(E(), permissionName)) {
                            Snackbar.make(w().findViewById(android.R.id.content), StringIds.call_listener_enabled, Snackbar.LENGTH_LONG).W();
                            // With the service switch off, the method "service" is passed
                            // "broadcast" instead, because the service it relies on is not
                            // running.
                            if(!prefs.getBoolean("pref_lml_service", true) && prefs.getString("pref_call_listener_method", "service").equals("service")) {
                                ((ListPreference) findPreference("pref_call_listener_method")).T0("broadcast");
                            }
                            commitNow = true;
                        } else {
                            // From SDK 28 a missing permission is requested. Below 28 the switch
                            // is given false and a missing-permission message is shown.
                            if (Build.VERSION.SDK_INT >= 28) {
                                ((MainActivity) w()).requestPermission(5001);
                                commitNow = true;
                            } else {
                                Snackbar.make(w().findViewById(android.R.id.content), StringIds.permission_missing, Snackbar.LENGTH_LONG).W();
                                ((SwitchPreferenceCompat) findPreference(key)).I0(false);
                                commitNow = true;
                            }
                        }
                    } else {
                        showOverlayPermissionDialog(key);
                        commitNow = true;
                    }
                } else {
                    if (DeviceUtils.canDrawOverlays(context)) {
                        Snackbar.make(w().findViewById(android.R.id.content), StringIds.call_listener_disabled, Snackbar.LENGTH_LONG).W();
                        commitNow = true;
                    } else {
                        Snackbar.make(w().findViewById(android.R.id.content), StringIds.permission_missing, Snackbar.LENGTH_LONG).W();
                        commitNow = true;
                    }
                }
                break;
            case "pref_call_listenerType":
                ListPreference listPreference = (ListPreference) findPreference(key);
                // The "unknown" choice needs READ_CONTACTS. Without it, a snackbar offers to
                // request the permission and the choice falls back to "all".
                if ("unknown".equals(listPreference.R0()))
                    if (!DeviceUtils.hasPermission(E(), Manifest.permission.READ_CONTACTS)) {
                        Snackbar snackbar = Snackbar.make(w().findViewById(android.R.id.content), StringIds.contacts_permission_needed, Snackbar.LENGTH_LONG);
                        snackbar.setAction(StringIds.grant_permission, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(w(), new String[]{android.Manifest.permission.READ_CONTACTS}, 5005);
                            }
                        });
                        snackbar.W();

                        listPreference.T0("all");
                    }
                commitNow = true;
                break;
            case "pref_reject":
                if (prefs.getBoolean(key, true))
                    if (DeviceUtils.hasPermission(E(), Manifest.permission.READ_PHONE_STATE)) {
                        Snackbar.make(w().findViewById(android.R.id.content), StringIds.reject_enabled, Snackbar.LENGTH_LONG).W();
                        commitNow = true;
                    } else {
                        Snackbar.make(w().findViewById(android.R.id.content), StringIds.permission_missing, Snackbar.LENGTH_LONG).W();
                        ((SwitchPreferenceCompat) findPreference(key)).I0(false);
                        commitNow = true;
                    }
                else {
                    Snackbar.make(w().findViewById(android.R.id.content), StringIds.reject_disabled, Snackbar.LENGTH_LONG).W();
                    commitNow = true;
                }
                break;

            case "pref_call_listener_method":
                ListPreference listPrefMethod = (ListPreference) findPreference(key);
                SwitchPreferenceCompat serviceSwitch = ((SwitchPreferenceCompat) findPreference("pref_lml_service"));
                // Choosing "broadcast" while the service switch is on turns the service off. The
                // snackbar action undoes both changes, putting the method back to "service" and
                // the switch back on.
                if ("broadcast".equals(listPrefMethod.R0())) {
                    if (serviceSwitch.H0()) {
                        Snackbar snackbar = Snackbar.make(w().findViewById(android.R.id.content), StringIds.service_disabled_for_broadcast, Snackbar.LENGTH_LONG);
                        snackbar.setAction(StringIds.restore_service, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listPrefMethod.T0("service");
                                serviceSwitch.I0(true);
                            }
                        });
                        snackbar.W();
                        serviceSwitch.I0(false);
                    }
                } else {
                    // Choosing "service" forces the service switch on if it is off; "tempservice"
                    // and other values leave the switch alone.
                    if ("service".equals(listPrefMethod.R0()) && !serviceSwitch.H0())
                        serviceSwitch.I0(true);
                }

                commitNow = true;
                break;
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

            case "pref_contacts_upload":
                // This case only asks for READ_CONTACTS when the switch is on. It never sets
                // commitNow, so its value is committed later.
                if (((SwitchPreferenceCompat) findPreference(key)).H0())
                    if (!DeviceUtils.hasPermission(E(), Manifest.permission.READ_CONTACTS))
                        ActivityCompat.requestPermissions(w(), new String[]{Manifest.permission.READ_CONTACTS}, 5004);
                break;

            case "pref_remove_ads_key":
                // Without an active app the option only shows an unavailable notice. Otherwise, OK
                // restarts MainActivity.
                if (!MyApplication.getInstance().isActive()) {
                    new AlertDialog.Builder(w())
                            .f(StringIds.remove_ads_unavailable)
                            .m(android.R.string.ok, null)
                            .a()
                            .show();
                } else new AlertDialog.Builder(w())
                        .f(StringIds.restart_required)
                        .m(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(E(), MainActivity.class);
                                // NEW_TASK together with CLEAR_TASK drops the current task, so
                                // MainActivity starts fresh instead of on top of the old stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                Y1(intent);
                            }
                        })
                        .i(android.R.string.no, null)
                        .a()
                        .show();

                break;

            case "pref_language":
                ListPreference pref = (ListPreference) findPreference(key);

                // Selecting the language already in use is a no-op, with no commit and no restart.
                if (!pref.R0().equals(language)) {
                    LocaleManager.setLanguage(context, pref.R0());
                    commitNow = true;
                    restartActivity = true;
                }
                break;
        }

        // Cases that never set commitNow take the deferred path: pref_lml_service,
        // pref_contacts_upload, pref_remove_ads_key, an unchanged pref_language, and any key not
        // listed in the switch.
        if (commitNow) prefs.edit().commit();
        else pendingCommit = true;

        // The service is restarted only after an immediate commit and while pref_lml_service reads
        // true, with a missing key counted as true. Turning the service switch itself on or off
        // never reaches this start.
        if (commitNow && prefs.getBoolean("pref_lml_service", true))
            context.startForegroundService(new Intent(context, CNService.class));

        // Restart the activity so that the new language is applied
        if (restartActivity && w() != null) {
            Intent intent = w().getIntent();
            // The same flags clear the task, so every screen is rebuilt with the new language
            // rather than only this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            w().startActivity(intent);
        }
    }

}
