/*
 * Application subclass that applies the device locale to its base context and then, in onCreate,
 * sets up the process. Setup checks resources, starts Firebase, and either initialises Mobile Ads
 * in the main process or reconfigures WebView in other processes. It then opens the database,
 * publishes itself as a static singleton, builds the endpoint URLs from one server base and loads
 * a persisted active flag. The static instance and URL fields are shared state that stays unset
 * until onCreate has run.
 */
package net.calbevia.lml;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.network.LocaleManager;
import app.db.DatabaseManager;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;

public class MyApplication extends Application {

    private static final String LOG_TAG;

    /**
     * Null before onCreate, so getAppContext throws a NullPointerException if it is called
     * earlier.
     */
    private static MyApplication instance;
    /**
     * Each endpoint is built in onCreate by appending a fixed path to one server base; appUrl is
     * not assigned there.
     */
    public static String uploadUrl;
    public static String lookupUrl;
    public static String lookupAllUrl;
    public static String topupUrl;
    public static String checkImeiUrl;
    public static String isGoodUrl;
    public static String reportUrl;
    public static String fcmInstanceIdUrl;
    public static String reportNameUrl;
    public static String nameReportsUrl;
    public static String createSubscriberUrl;
    public static String getSubscriberUrl;
    public static String appUrl;
    static {
        LOG_TAG = "MyApplication";
    }

    /**
     * Cached copy of the pActive preference; false until loadActiveState or saveActiveState runs.
     */
    private boolean active;

    /**
     * Ends the process at once when getResources returns null, so startup goes no further.
     */
    private void checkResources() {
        if (getResources() == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public static Context getAppContext() {
        return MyApplication.getInstance().getApplicationContext();
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    /**
     * Finds the running process whose pid matches this one and returns its name; returns null when
     * the manager is missing, no entry matches, or the lookup throws, including on a null process
     * list, since the exception is caught.
     */
    public static String getProcessName(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                    if (processInfo.pid == android.os.Process.myPid()) {
                        return processInfo.processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Applies the device locale before the framework stores the base context, so resources
        // resolved through it use that locale.
        Context updatedContext = LocaleManager.applyDeviceLocale(base);
        super.attachBaseContext(updatedContext);
    }

    /**
     * Unlike attachBaseContext, this uses the saved locale rather than the device locale, and is
     * evaluated on each call.
     */
    public Context getLocalContext() {
        return LocaleManager.applySavedLocale(getApplicationContext());
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Reads pActive from device_id.xml, defaulting to false when absent, and caches the result.
     */
    public boolean loadActiveState() {
        SharedPreferences preferences = getSharedPreferences("device_id.xml", Context.MODE_MULTI_PROCESS);
        active = preferences.getBoolean("pActive", false);
        return active;
    }
    /**
     * apply writes asynchronously, so the field changes in memory at once while the disk write may
     * finish later.
     */
    public void saveActiveState(boolean active) {
        getSharedPreferences("device_id.xml", Context.MODE_MULTI_PROCESS)
                .edit().putBoolean("pActive", active).apply();
        this.active = active;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Update the instance with the latest MyApplication context
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Lets AppCompat load vector drawables from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Runs before any initialisation, so a process without resources exits before touching
        // Firebase or the database.
        checkResources();

        // Initialize Firebase
        FirebaseApp.initializeApp(this);

        // Only the main process initialises Mobile Ads; any other process gets its own
        // WebView data directory and has WebView disabled.
        String actualProcessName = MyApplication.getProcessName(this);

        // A null process name makes equals return false, so that case takes the non-main branch,
        // as does a secondary process named like the package plus ":service".
        if (getPackageName().equals(actualProcessName)) {

            try {
                // An exception thrown synchronously is logged and does not stop startup;
                // completion is only logged.
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        Log.i(LOG_TAG, "MobileAds initialised");
                    }
                });
            } catch (Exception e) {
                Log.e(LOG_TAG, "MobileAds initialisation failed");
                e.printStackTrace();
            }

        } else {
            // setDataDirectorySuffix exists only from API 28 and must run before any WebView is
            // created in the process; below API 28 these processes leave WebView unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix("service");
                Log.i(LOG_TAG, "WebView.setDataDirectorySuffix:service");

                WebView.disableWebView();
                Log.i(LOG_TAG, "WebView disabled");
            }
        }


        // Runs in every process, whichever branch was taken above.
        DatabaseManager.initialize(getApplicationContext());
        // Published after the database is set up, so getInstance returns null before this point.
        instance = this;

        // These fields are null until here, so readers must run after onCreate. The system
        // property lml.server points them at another server, such as the stand-in on 127.0.0.1.
        String server = System.getProperty("lml.server", "https://app.callerinfo.example");
        uploadUrl = server + "/upload";
        lookupUrl = server + "/api/lookup";
        lookupAllUrl = server + "/api/lookupall";
        topupUrl = server + "/api/topup";
        checkImeiUrl = server + "/api/checkimei";
        isGoodUrl = server + "/api/isgood";
        reportUrl = server + "/api/report";
        fcmInstanceIdUrl = server + "/api/fcminstanceid";
        reportNameUrl = server + "/api/reportname";
        nameReportsUrl = server + "/api/namereports";
        createSubscriberUrl = server + "/subscribers/create";
        getSubscriberUrl = server + "/subscribers/get";

        // Runs last, so isActive reflects the stored flag once onCreate returns.
        loadActiveState();
    }
}
