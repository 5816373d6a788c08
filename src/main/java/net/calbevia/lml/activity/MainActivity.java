/*
 * Hosts the navigation graph, the drawer, the toolbar and the search menu, and runs number lookups
 * for the search and unknown calls screens. A lookup picks device codes and sends them to
 * MyApplication.lookupUrl through the shared AsyncHttpClient. It signals start and end to the
 * screens as a rotate_request fragment result and hands the server's answer to a LookupCallback,
 * which posts it to LookupViewModel or CallsViewModel. The premium flag and the points mirror
 * device_id.xml through a preference listener. Notification actions, menu clearing, permission
 * results and rewarded ads all end in navigation on the NavController that onCreate sets up first.
 */
package net.calbevia.lml.activity;

import app.db.CallerDatabase;
import app.model.HistoryEntry;
import app.network.DeviceUtils;
import app.network.LocaleManager;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import model.LookupResult;
import model.LookupState;
import resources.MenuIds;
import viewmodel.CallsViewModel;
import viewmodel.LookupViewModel;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import net.calbevia.lml.MyApplication;
import net.calbevia.lml.service.CNService;

import org.json.JSONObject;

/**
 * The launcher and the only host: it holds the nav graph, the toolbar menu the fragments look
 * their items up in, and the lookups the search and unknown calls screens ask for.
 */
public class MainActivity extends AppCompatActivity implements SearchFragment.OnSwitchChangeListener,
        UnknownCallsFragment.OnShowRewardedAdListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String REWARDED_AD_UNIT = "rewarded_search";
    private static final int REQUEST_SCREENING_ROLE = 5010;

    /**
     * Mirrors pActive in device_id.xml; set in onCreate and again on every change to that file.
     */
    public boolean premium;
    /**
     * Mirrors points in device_id.xml, 0 when the key is absent.
     */
    public int points;
    /**
     * True while a lookup of this activity runs; the screens' back handlers cancel it then.
     */
    public boolean rotateRequested;
    /**
     * Created in onCreate; every lookup runs on it tagged with this activity, so onDestroy can
     * cancel them all.
     */
    public AsyncHttpClient httpClient;

    private SharedPreferences devicePrefs;
    private NavController navController;
    private NavHostFragment navHost;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.applySavedLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_main);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        devicePrefs = getSharedPreferences("device_id.xml", Context.MODE_MULTI_PROCESS);
        devicePrefs.registerOnSharedPreferenceChangeListener(this);
        // Calling the listener by hand loads premium and points once; the key does not matter,
        // since both are read on every call.
        onSharedPreferenceChanged(devicePrefs, "points");
        httpClient = DeviceUtils.createHttpClient(this);

        // The nav host must exist in activity_main; its child fragment manager carries the results
        // sent to the screens.
        navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(ViewIds.nav_host_fragment);
        navController = navHost.getNavController();
        DrawerLayout drawer = findViewById(ViewIds.drawer_layout);
        NavigationView navigationView = findViewById(ViewIds.nav_view);
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(navController.getGraph())
                .setOpenableLayout(drawer).build();
        // With the drawer as the openable layout, the toolbar shows the drawer icon on the graph's
        // start destination and an up arrow elsewhere.
        NavigationUI.setupWithNavController(toolbar, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        // Runs after the nav controller is ready, since it may navigate at once.
        openActionScreen(getIntent());
        requestScreeningRole();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running activity open their screen the same way.
        openActionScreen(intent);
    }

    @Override
    protected void onDestroy() {
        // Stops the listener and cancels every request tagged with this activity; true lets
        // running requests be interrupted.
        devicePrefs.unregisterOnSharedPreferenceChangeListener(this);
        httpClient.cancelRequests(this, true);
        super.onDestroy();
    }

    /**
     * The paid flag and the points both live in device_id.xml, so both follow its changes. The
     * flag is read from there: saveActiveState sets MyApplication's field only after apply() has
     * called this listener.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // pActive and points default to false and 0 when device_id.xml holds no value.
        premium = prefs.getBoolean("pActive", false);
        points = prefs.getInt("points", 0);
    }

    /**
     * Notifications open the screen their action names.
     */
    private void openActionScreen(Intent intent) {
        // A null intent or an unknown action leaves the current screen as it is.
        String action = intent == null ? null : intent.getAction();
        // The blocklist and reject log actions both lead to the reject log screen.
        if ("net.calbevia.lml.action.BLOCKLIST".equals(action) || "net.calbevia.lml.action.REJECT_LOG".equals(action)) {
            navController.navigate(ViewIds.rejectLogFragment);
        } else if ("net.calbevia.lml.action.SETTINGS".equals(action)) {
            navController.navigate(ViewIds.settingsFragment);
        }
    }

    /**
     * ScreeningService runs only while the app holds the call-screening role.
     */
    private void requestScreeningRole() {
        // RoleManager exists from Android Q on, so older versions never ask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = getSystemService(RoleManager.class);
            // Asks only when the role exists on the device and is not yet held, so a granted role
            // is not requested again on later launches.
            if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)
                    && !roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
                startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING), REQUEST_SCREENING_ROLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.main_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(ViewIds.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            /**
             * On the full search screen, a submitted number reruns the full search for it.
             */
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false on other screens leaves the submit to SearchView's default
                // handling.
                if (navController.getCurrentDestination().getId() != ViewIds.searchResultFragment) {
                    return false;
                }
                Bundle bundle = new Bundle();
                bundle.putString("number", query);
                // The premium_request result carries the number to whichever fragment listens on
                // the nav host's child manager.
                navHost.getChildFragmentManager().setFragmentResult("premium_request", bundle);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each clear empties one table, hides its own menu item and rebuilds the screen so the
        // emptied list is read again; other items go to the base class untouched.
        if (id == ViewIds.clearCalls) {
            CallerDatabase.clearCallLog();
        } else if (id == ViewIds.action_delete_history) {
            CallerDatabase.clearLookups();
        } else if (id == ViewIds.action_delete_reject_log) {
            CallerDatabase.clearRejectLog();
        } else {
            return super.onOptionsItemSelected(item);
        }
        item.setVisible(false);
        refreshScreen();
        return true;
    }

    /**
     * Rebuilds the current screen in place, so it reads its table again.
     */
    private void refreshScreen() {
        int current = navController.getCurrentDestination().getId();
        // Navigating to the current destination while popping it inclusively swaps in a new
        // instance of the same screen, without leaving a second copy on the back stack.
        navController.navigate(current, null, new NavOptions.Builder().setPopUpTo(current, true).build());
    }

    /**
     * The screens listen for results on the nav host's child fragment manager.
     */
    private void sendRotateRequest(boolean rotate, String message) {
        // lookup sends rotate true with the lookingUp text when it starts, and false with a null
        // message when it ends.
        Bundle bundle = new Bundle();
        bundle.putBoolean("rotate", rotate);
        bundle.putString("msg", message);
        navHost.getChildFragmentManager().setFragmentResult("rotate_request", bundle);
    }

    @Override
    public void onSmartFilterChanged(boolean state) {
        // lookup reads this flag and adds smart=1 to the next request.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pref_smart_filter", state).apply();
    }

    @Override
    public void onSearchSubmitted(String query) {
        LookupViewModel viewModel = new ViewModelProvider(this).get(LookupViewModel.class);
        // A null from normalizeLocalNumber means the query is not a usable number. That check
        // comes before the network check, so an invalid entry reports invalidNumber even offline.
        String number = DeviceUtils.normalizeLocalNumber(query);
        if (number == null) {
            viewModel.postLookupResult(LookupResult.error(getString(StringIds.invalidNumber), null, 0));
        } else if (!DeviceUtils.isNetworkAvailable(this)) {
            viewModel.postLookupResult(LookupResult.error(getString(StringIds.error), getString(StringIds.noConnection), 0));
        } else {
            lookup(number, new LookupCallback() {
                @Override
                public void onFound(String name, String detail, int times, int reports, boolean safe) {
                    // Example: times 7 and reports 3 give a result whose reports() is 7 and whose
                    // score() is 3.
                    viewModel.postLookupResult(LookupResult.found(number, name, detail, times, reports, safe));
                    // History is on by default; the entry built here is dated now and is not
                    // marked existing.
                    if (PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("pref_history", true)) {
                        HistoryEntry entry = new HistoryEntry(number, name, times, reports);
                        CallerDatabase.saveLookup(entry);
                        viewModel.postHistory(entry);
                    }
                }

                @Override
                public void onError(String message, String reason, int reports) {
                    viewModel.postLookupResult(LookupResult.error(message, reason, reports));
                }
            });
        }
    }

    /**
     * Shows the caller card for a number of the unknown calls list: the contact when it is one,
     * otherwise the server's answer.
     */
    public void onNumberSelected(String selected) {
        CallsViewModel viewModel = new ViewModelProvider(this).get(CallsViewModel.class);
        // The contact check uses the number as listed, before normalizing, and wins even when the
        // number would not normalize.
        String[] contact = findContact(selected);
        String number = DeviceUtils.normalizeLocalNumber(selected);
        if (contact != null) {
            viewModel.postLookupState(LookupState.contact(contact[0], contact[1], 0));
        } else if (number == null) {
            // An invalid number gets a card with the raw text as its number and the invalidNumber
            // text as its caller name.
            viewModel.postLookupState(LookupState.number(selected, getString(StringIds.invalidNumber), "", 0, 0));
        } else if (!DeviceUtils.isNetworkAvailable(this)) {
            viewModel.postLookupState(LookupState.number(number, getString(StringIds.error), getString(StringIds.noConnection), 0, 0));
        } else {
            lookup(number, new LookupCallback() {
                @Override
                public void onFound(String name, String detail, int times, int reports, boolean safe) {
                    // times becomes the report total and reports becomes the reported count.
                    viewModel.postLookupState(LookupState.number(number, name, detail, times, reports));
                }

                @Override
                public void onError(String message, String reason, int reports) {
                    // Errors keep the server's reported count but have no report total.
                    viewModel.postLookupState(LookupState.number(number, message, reason, 0, reports));
                }
            });
        }
    }

    /**
     * Returns the contact's display name and organisation ("" when it has none), or null when the
     * number is not a contact or contacts cannot be read.
     */
    private String[] findContact(String number) {
        // Without READ_CONTACTS the number is treated as unknown; no permission is asked for here.
        if (!DeviceUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Column 1, the contact id, selects the same contact's organisation row in the second
        // query.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null)) {
            // try-with-resources skips close for a null cursor, so the null check only decides the
            // result.
            if (cursor == null || !cursor.moveToFirst()) return null;
            try (Cursor org = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Organization.COMPANY},
                    ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{cursor.getString(1), ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}, null)) {
                // Example: a contact with no organisation row gives its name and ""; when several
                // contacts share the number, the first match is used.
                return new String[]{cursor.getString(0), org != null && org.moveToFirst() ? org.getString(0) : ""};
            }
        } catch (Exception e) {
            // Any failure, such as a refused query, counts as not a contact.
            return null;
        }
    }

    /**
     * Lets lookup serve both screens: each caller decides how found data or an error becomes a
     * view model post.
     */
    private interface LookupCallback {
        void onFound(String name, String detail, int times, int reports, boolean safe);

        void onError(String message, String reason, int reports);
    }

    /**
     * Looks a normalized number up on lookupUrl with the codes and headers the other lookups send.
     */
    private void lookup(String number, LookupCallback callback) {
        // With a stored sub_number, the codes come from the number and it. Otherwise
        // buildSignatureCodes is used on Q and later, and buildImeiCodes before that.
        String subNumber = devicePrefs.getString("sub_number", "NOT_SET");
        String[] codes;
        if (!subNumber.equals("NOT_SET")) {
            codes = DeviceUtils.buildPhoneNumberCodes(number, subNumber);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            codes = DeviceUtils.buildSignatureCodes(this, number);
        } else {
            codes = DeviceUtils.buildImeiCodes(this, number);
        }
        RequestParams params = new RequestParams();
        // codes must hold at least three values, sent as x, y and z.
        params.put("x", codes[0]);
        params.put("y", codes[1]);
        params.put("z", codes[2]);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_smart_filter", false)) {
            params.put("smart", 1);
        }

        httpClient.get(this, MyApplication.lookupUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                rotateRequested = true;
                sendRotateRequest(true, getString(StringIds.lookingUp));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                // The count applies only when reported is true. Example: reported true with
                // reports 3 gives 3, reported false with reports 3 gives 0, and reported true with
                // no reports gives 5.
                int reports = json.optBoolean("reported", false) ? json.optInt("reports", 5) : 0;
                String detail = json.optString("category");
                // category is preferred; an empty or missing category falls back to owner.
                // optString returns "" for a missing key, so the detail is never null here.
                callback.onFound(json.optString("harvest"), detail.isEmpty() ? json.optString("owner") : detail,
                        json.optInt("times", 0), reports, json.optBoolean("safe", false));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                // The null check lets a failure without a JSON body keep a count of 0.
                int reports = json != null && json.optBoolean("reported", false) ? json.optInt("reports", 0) : 0;
                // A 404 is shown as a miss rather than a failure: the message is numberNotFound
                // and any reported count is kept.
                if (statusCode == 404) {
                    callback.onError(getString(StringIds.numberNotFound), null, reports);
                } else if (statusCode == 0) {
                    // Status 0 is handled as an unreachable server, with no count.
                    callback.onError(getString(StringIds.error), getString(StringIds.serverUnreachable), 0);
                } else {
                    // Example: a 500 whose reason is busy shows the lookupFailed text followed by
                    // 500, with busy as the second line.
                    callback.onError(getString(StringIds.lookupFailed) + " " + statusCode, json == null ? null : json.optString("reason"), reports);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // A non-JSON error body is never shown; only the status code is.
                callback.onError(getString(StringIds.lookupFailed) + " " + statusCode, null, 0);
            }

            @Override
            public void onCancel() {
                // A cancelled lookup, such as one stopped by onDestroy, clears the flag as well.
                rotateRequested = false;
            }

            @Override
            public void onFinish() {
                rotateRequested = false;
                // Sent after success and failure alike, ending what onStart began.
                sendRotateRequest(false, null);
            }
        });
    }

    /**
     * Shows a rewarded ad, then runs the full search for the number once as a trial.
     */
    @Override
    public void showRewardedAd(String phoneNumber) {
        RewardedAd.load(this, REWARDED_AD_UNIT, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                // Navigation runs in the earned-reward callback, so closing the ad early opens
                // nothing.
                rewardedAd.show(MainActivity.this, rewardItem -> {
                    Bundle args = new Bundle();
                    args.putString("number", phoneNumber);
                    args.putBoolean("trial", true);
                    navController.navigate(ViewIds.lookupDestination, args);
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The snackbar shows the ad library's own error text.
                Snackbar.make(findViewById(android.R.id.content), loadAdError.getMessage(), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Asks for the permission behind a settings request code.
     */
    public void requestPermission(int requestCode) {
        String permission;
        // Example: 5001 asks for READ_CALL_LOG on P and later and READ_PHONE_STATE before that;
        // any code other than 5006 and 5001 asks for READ_CONTACTS.
        if (requestCode == 5006) {
            permission = Manifest.permission.FOREGROUND_SERVICE;
        } else if (requestCode == 5001) {
            permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Manifest.permission.READ_CALL_LOG : Manifest.permission.READ_PHONE_STATE;
        } else {
            permission = Manifest.permission.READ_CONTACTS;
        }
        // The request code comes back unchanged in onRequestPermissionsResult, which uses it to
        // pick the setting to write.
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    /**
     * A refused permission turns its setting off again; a granted one completes what the setting
     * asked for.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as after an interrupted request, counts as refused.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        if (requestCode == 5001) {
            // Example: a refused 5001 writes pref_call_listener false, while a refused 5005 writes
            // nothing but still refreshes.
            editor.putBoolean("pref_call_listener", granted);
        } else if (requestCode == 5004) {
            editor.putBoolean("pref_contacts_upload", granted);
        } else if (requestCode == 5005) {
            if (granted) editor.putString("pref_call_listenerType", "unknown");
        } else if (requestCode == 5006) {
            editor.putBoolean("pref_lml_service", granted);
            // A grant both turns the setting on and starts CNService at once.
            if (granted) startForegroundService(new Intent(this, CNService.class));
        } else {
            // Unknown codes change nothing and skip the refresh.
            return;
        }
        // commit finishes before refreshScreen rebuilds the screen, so the rebuilt screen shows
        // the new values.
        editor.commit();
        refreshScreen();
    }

    /**
     * The server refused the full search for legal reasons: the paid flag is off and the user
     * goes back to the search screen.
     */
    public void onUnavailableForLegalReasons() {
        // premium here follows through the device_id.xml listener.
        MyApplication.getInstance().saveActiveState(false);
        // Pops back to the existing search screen and keeps it; if it is not on the back stack,
        // nothing is popped.
        navController.popBackStack(ViewIds.searchFragment, false);
    }
}
