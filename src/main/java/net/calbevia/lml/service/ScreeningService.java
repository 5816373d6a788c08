/*
 * Screens incoming calls. It rejects a number when blocking is on and the local database lists it
 * as blocked. Otherwise it shows a caller overlay window, filled either from a stored lookup
 * younger than a week or from an HTTP lookup. A per-call AtomicBoolean and a 4.5 s timeout on the
 * main handler decide which path answers the call with respondToCall: a null number, a block,
 * missing overlay permission, a cached result, the end of the lookup, or the timeout. A call-state
 * listener, registered during screening, logs missed, incoming and outgoing calls and removes the
 * overlay when the call is answered or ends. Fields such as context, phoneNumber, overlayView and
 * reportButton are set in onScreenCall, so the other methods rely on it having run first.
 */
package net.calbevia.lml.service;

import app.db.CallerDatabase;
import app.db.DatabaseManager;
import app.model.CallRecord;
import app.model.HistoryEntry;
import app.model.NumberEvent;
import app.network.DeviceUtils;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.StyleIds;
import app.resources.ViewIds;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import net.calbevia.lml.MyApplication;

import org.json.JSONObject;

public class ScreeningService extends CallScreeningService {
    private WindowManager windowManager;
    private View overlayView;
    /**
     * Together with offHook, this remembers the previous call state so onCallStateChange can tell
     * a missed call from an answered incoming call or an outgoing call.
     */
    private boolean ringing = false;
    private boolean offHook = false;
    /**
     * Read from pref_reject, which defaults to true; when false, the blocked-number check is
     * skipped entirely.
     */
    private boolean blockEnabled = false;
    /**
     * Set by the report handler's onStart and cleared in its onFinish; while true, dismissOverlay
     * keeps the overlay up and retries.
     */
    private boolean reportInProgress = false;
    /**
     * Taken from the lookup response; while true, showMessage and showCallerInfo leave the report
     * counter visible instead of hiding it.
     */
    private boolean reported = false;
    /**
     * Whether overlayView is currently attached to the window manager; it guards against adding
     * the view twice or removing it when it is not attached.
     */
    private boolean overlayShown = false;
    private Context context;
    /**
     * Read from device_id.xml under sub_number, with NOT_SET when absent; queryNumber uses it to
     * choose how the request codes are built.
     */
    private String subNumber;
    /**
     * Normalized caller number. It stays null when DeviceUtils.normalizeLocalNumber returns null,
     * and then the number is hidden on the overlay.
     */
    private String phoneNumber;
    private AppCompatButton reportButton;
    private AsyncHttpClient httpClient;
    private JsonHttpResponseHandler lookupHandler;
    private FirebaseCrashlytics logger;
    private SharedPreferences prefs;
    private SharedPreferences deviceIdPrefs;
    /**
     * Set in onScreenCall before createOverlayParams reads it as the window type.
     */
    private int overlayType;
    private final String tag = ScreeningService.class.getSimpleName();

    /**
     * Bound to the main looper. The screening timeout and the lookup start both run through it, so
     * the overlay and view work stays on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Combines TelephonyCallback with its CallStateListener interface so that one anonymous
     * instance can be passed to registerTelephonyCallback.
     */
    private abstract static class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {}

    /**
     * Exists only on Android S and later and is null below, matching the branch in
     * registerCallStateListener. This callback receives no number, so it passes the stored
     * phoneNumber on.
     */
    private final CallStateCallback telephonyCallback = DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.S) ? new CallStateCallback() {
        @Override
        public void onCallStateChanged(final int state) {
            Log.i(tag, "Call state callback received");
            onCallStateChange(state, phoneNumber);
        }
    } : null;

    /**
     * Counterpart for releases before S, where the listener is given the number along with the
     * state.
     */
    private final PhoneStateListener phoneStateListener = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            onCallStateChange(state, incomingNumber);
        }
    } : null;
    /**
     * Makes registering and unregistering idempotent, because dismissOverlay and the idle state
     * can both try to unregister.
     */
    private boolean listening = false;

    /**
     * Builds and sends the caller lookup. When subNumber is set, the three codes come from the
     * number and subNumber; otherwise they come from the signature codes on Q and later, or the
     * IMEI codes before Q. The request is sent only when all three codes are non-null. When it is
     * not sent, lookupHandler's onFinish never runs, so the call is answered by the screening
     * timeout.
     */
    private void queryNumber(final String phoneNumber) {
        // A new client for each lookup is kept in the field so that dismissOverlay can cancel it
        // and reportNumber can reuse it. Its 5000 ms response timeout is longer than the 4500 ms
        // screening timeout, so a slow lookup lets the call through first and fills the overlay
        // later.
        httpClient = DeviceUtils.createHttpClient(context);
        httpClient.setResponseTimeout(5000);
        String[] numberCodes;
        RequestParams params = new RequestParams();
        if (!"NOT_SET".equals(subNumber)) {
            numberCodes = DeviceUtils.buildPhoneNumberCodes(phoneNumber, subNumber);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            numberCodes = DeviceUtils.buildSignatureCodes(context, phoneNumber);

        } else {
            numberCodes = DeviceUtils.buildImeiCodes(context, phoneNumber);
        }
        if (Arrays.stream(numberCodes).allMatch(Objects::nonNull)) {
            params.put("x", numberCodes[0]);
            params.put("y", numberCodes[1]);
            params.put("z", numberCodes[2]);
            // pref_smart_filter defaults to true, so smart=1 is sent unless the user turned the
            // setting off.
            if (prefs.getBoolean("pref_smart_filter", true)) {
                params.put("smart", 1);
            }
            // lookupHandler must already be assigned; onScreenCall creates it before any path that
            // reaches startLookup.
            httpClient.get(this.context, MyApplication.lookupUrl, params, lookupHandler);
        } else {
            showMessage(context.getString(StringIds.error), "ENC-NUM NULL/NT3");
        }


    }

    /**
     * The listening flag makes repeated calls register only once. On S and later the callback runs
     * on the main executor.
     */
    private void registerCallStateListener() {

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (!listening) {
            if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.S)) {
                tm.registerTelephonyCallback(getMainExecutor(), telephonyCallback);
            } else {
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            listening = true;
        }
    }

    /**
     * While a report is running, this shows a progress message and calls itself again every 1000
     * ms until the report's onFinish clears reportInProgress. Otherwise it cancels pending HTTP
     * requests and detaches the overlay if it is shown. Both branches end by unregistering the
     * call-state listener.
     */
    private void dismissOverlay() {

        if (reportInProgress) {
            // Keep the overlay until the running report has finished
            showMessage(context.getString(StringIds.loading), context.getString(StringIds.reportInProgress));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissOverlay();
                }
            }, 1000);
        } else {
            if (httpClient != null) {
                httpClient.cancelRequests(this.context, true);
            }

            // The window manager is normally set by showOverlay; it is fetched here in case the
            // overlay was never shown.
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }

            try {
                if (windowManager != null && overlayView != null) {
                    if (overlayShown) {
                        // Only an attached view is removed, and overlayShown is cleared so that a
                        // later showOverlay can add the view again.
                        windowManager.removeViewImmediate(overlayView);
                        overlayShown = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        unregisterCallStateListener();
    }


    /**
     * Reuses the client created by queryNumber, or creates one when a cached result is shown and
     * no lookup has run.
     */
    private void reportNumber() {
        if (httpClient == null) httpClient = DeviceUtils.createHttpClient(context);
        RequestParams params = new RequestParams();
        // Sends the normalized phoneNumber set during screening, not the raw handle.
        params.put("n", phoneNumber);
        httpClient.get(context, MyApplication.reportUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                logger.log("CNS-r-failure(JSON)");
                if (reportButton != null) {
                    reportButton.setBackgroundResource(DrawableIds.buttonFailed);
                    reportButton.setText(StringIds.error);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                logger.log("CNS-r-failure(String)");
                if (reportButton != null) {
                    reportButton.setBackgroundResource(DrawableIds.buttonFailed);
                    reportButton.setText(StringIds.error);
                }
            }

            // Clearing the flag lets a waiting dismissOverlay retry remove the overlay on its next
            // round; the same value is mirrored into device_id.xml.
            @Override
            public void onFinish() {
                // Called when request is finished
                reportInProgress = false;
                deviceIdPrefs.edit().putBoolean("is_report_in_progress", false).apply();
            }

            // Disables the button so the same number cannot be reported twice while this request
            // runs. The in-progress flag is stored both in the field and in device_id.xml.
            @Override
            public void onStart() {
                logger.log("CNS-r-start");
                if (reportButton != null) {
                    reportButton.setBackgroundResource(DrawableIds.buttonInProgress);
                    reportButton.setText(StringIds.loading);
                    reportButton.setEnabled(false);
                }
                reportInProgress = true;
                deviceIdPrefs.edit().putBoolean("is_report_in_progress", true).apply();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                logger.log("CNS-r-success");
                try {
                    if (reportButton != null) {
                        // The server reports success through a boolean status field; a missing
                        // field counts as failure and shows the error style.
                        if (response.optBoolean("status", false)) {
                            reportButton.setBackgroundResource(DrawableIds.buttonSuccess);
                            reportButton.setText(StringIds.reportSent);
                        } else {
                            reportButton.setBackgroundResource(DrawableIds.buttonFailed);
                            reportButton.setText(StringIds.error);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.recordException(e);
                }
            }
        });
    }


    /**
     * Switches the caller box to the harasser background and shows the report count. Callers
     * invoke it only when the count reaches pref_recognise_harasser, which defaults to 5. For
     * example, 7 reports against a threshold of 5 shows it, while 3 reports does not.
     */
    private void showReportCount(int reportCount) {
        if (overlayView != null) {
            LinearLayout callerBox = overlayView.findViewById(ViewIds.callerBox);
            callerBox.setBackgroundResource(DrawableIds.harasserBackground);
            if (phoneNumber != null) {
                AppCompatTextView counterBox = overlayView.findViewById(ViewIds.reportCounter);
                counterBox.setText(context.getString(StringIds.reportCount, reportCount));
                counterBox.setVisibility(View.VISIBLE);
            }
        } else {
            logger.log("SS setBR callerBox is null");
        }
    }

    /**
     * Positions the overlay from pref_call_info_position: top, bottom, or vertically centred for
     * centre or any other value. It resets the texts to a looking-up/loading state and hides the
     * accuracy badge, then attaches the view once. When the view still has a window token from an
     * earlier attachment, it is removed before being added again. An IllegalStateException from
     * addView triggers one more remove-and-add attempt.
     */
    private void showOverlay() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = this.createOverlayParams();
        if (prefs != null) {
            String position = prefs.getString("pref_call_info_position", "centre");
            switch (position) {
                case "top":
                    layoutParams.gravity = Gravity.TOP;
                    break;
                case "bottom":
                    layoutParams.gravity = Gravity.BOTTOM;
                    break;
                default:
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    break;
            }
        } else {
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
        }

        if (overlayView != null) {
            AppCompatTextView resultAccuracy = overlayView.findViewById(ViewIds.txtAccuracy);
            if (resultAccuracy != null) {
                resultAccuracy.setVisibility(View.GONE);
            }
            AppCompatTextView numTextView = overlayView.findViewById(ViewIds.txtNumber);
            if (numTextView != null) {
                if (phoneNumber != null) {
                    numTextView.setText(phoneNumber);
                } else {
                    numTextView.setVisibility(View.GONE);
                }
            }
            AppCompatTextView cnhTextView = overlayView.findViewById(ViewIds.txtTitle);
            AppCompatTextView cnoTextView = overlayView.findViewById(ViewIds.txtDescription);
            if (cnhTextView != null) {
                cnhTextView.setText(StringIds.lookingUp);
            }
            if (cnoTextView != null) {
                cnoTextView.setText(StringIds.loading);
            }
        }
        try {
            // Nothing is attached when overlay permission left overlayView null, or when the
            // overlay is already shown. The text reset above still applies in either case.
            if (windowManager == null || overlayView == null || overlayShown) {
                return;
            }
            if (overlayView.getWindowToken() != null) {
                try {
                    windowManager.removeViewImmediate(overlayView);
                } catch (Exception e) {
                    logger.log("Tried to remove window (show)-1");
                    logger.recordException(e);
                }
            }
            windowManager.addView(overlayView, layoutParams);
            overlayShown = true;
        } catch (IllegalStateException il) {
            try {
                windowManager.removeViewImmediate(overlayView);
                windowManager.addView(overlayView, layoutParams);
                overlayShown = true;
            } catch (Exception e) {
                logger.log("Tried to remove & add window (show)");
                logger.recordException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.log("Tried to add window (show)");
            logger.recordException(e);
        }
    }

    /**
     * Normalizes the number again and stores it in phoneNumber. With pref_show_report_btn on
     * (default), the button is visible. If pref_report_btn_show_condition is also on, it is
     * visible only when CallerDatabase has a recent call from this number. INVISIBLE keeps the
     * button's space in the layout. A number that normalizes to null leaves the button as
     * inflated.
     */
    private void updateReportButton(String phoneNumber) {
        this.phoneNumber = DeviceUtils.normalizeLocalNumber(phoneNumber);
        if (this.phoneNumber != null) {
            boolean buttonEnabled = prefs.getBoolean("pref_show_report_btn", true);
            if (buttonEnabled) {
                boolean buttonCondition = prefs.getBoolean("pref_report_btn_show_condition", false);
                if (buttonCondition) {
                    boolean hasRecent = CallerDatabase.hasRecentCall(this.phoneNumber);
                    if (hasRecent) {
                        if (reportButton != null) reportButton.setVisibility(View.VISIBLE);
                    } else {
                        if (reportButton != null) reportButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (reportButton != null) reportButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (reportButton != null) reportButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows a status or error title and description, and hides the accuracy badge. overlayView is
     * dereferenced directly, so this must only run after the overlay has been inflated. The report
     * counter stays visible only when the lookup marked the number as reported.
     */
    private void showMessage(String cnTitle, String cnDescription) {
        AppCompatTextView numTextView = overlayView.findViewById(ViewIds.txtNumber);
        AppCompatTextView counterBox = overlayView.findViewById(ViewIds.reportCounter);
        if (numTextView != null) {
            if (phoneNumber != null) {
                numTextView.setText(phoneNumber);
                numTextView.setVisibility(View.VISIBLE);
                if (!reported) counterBox.setVisibility(View.GONE);
            } else {
                numTextView.setVisibility(View.GONE);
                counterBox.setVisibility(View.GONE);
            }
        } else {
            logger.log("SS showM numTextView is null");
        }
        AppCompatTextView accuracyTxt = overlayView.findViewById(ViewIds.txtAccuracy);
        if (accuracyTxt != null) {
            accuracyTxt.setVisibility(View.GONE);
        } else {
            logger.log(" SS showM txtAccuracy is null");
        }
        AppCompatTextView cnhTextView = overlayView.findViewById(ViewIds.txtTitle);
        AppCompatTextView cnoTextView = overlayView.findViewById(ViewIds.txtDescription);
        if (cnhTextView != null) {
            cnhTextView.setText(cnTitle);
            cnhTextView.setVisibility(View.VISIBLE);
        } else {
            logger.log("SS showM cnhTextView is null");
        }
        if (cnoTextView != null) {
            cnoTextView.setText(cnDescription);
            cnoTextView.setVisibility(View.VISIBLE);
        } else {
            logger.log("SS showM) cnoTextView is null");
        }
    }

    /**
     * Shows the lookup result. An empty title or description hides that text view, which is how
     * the cached path hides the description. Accuracy picks the badge colour: above 4 is high, 3
     * or 4 is medium, and anything else, including the default 0, is low. For example, 5 gives
     * high, 3 gives medium and 2 gives low.
     */
    private void showCallerInfo(String cnTitle, String cnDescription, int accuracy) {
        AppCompatTextView numTextView = overlayView.findViewById(ViewIds.txtNumber);
        AppCompatTextView counterBox = overlayView.findViewById(ViewIds.reportCounter);
        if (numTextView != null) {
            if (phoneNumber != null) {
                numTextView.setText(phoneNumber);
                numTextView.setVisibility(View.VISIBLE);
                if (!reported) counterBox.setVisibility(View.GONE);
            } else {
                numTextView.setVisibility(View.GONE);
                counterBox.setVisibility(View.GONE);
            }
        } else {
            logger.log("SS showN numTextView is null");
        }
        AppCompatTextView cnhTextView = overlayView.findViewById(ViewIds.txtTitle);
        AppCompatTextView cnoTextView = overlayView.findViewById(ViewIds.txtDescription);
        if (cnhTextView != null) {
            if (cnTitle.isEmpty()) {
                cnhTextView.setVisibility(View.GONE);
            } else {
                cnhTextView.setText(cnTitle);
                cnhTextView.setVisibility(View.VISIBLE);
            }
        } else {
            logger.log("SS showN cnhTextView is null");
        }
        if (cnoTextView != null) {
            if (cnDescription.isEmpty()) {
                cnoTextView.setVisibility(View.GONE);
            } else {
                cnoTextView.setText(cnDescription);
                cnoTextView.setVisibility(View.VISIBLE);
            }
        } else {
            logger.log("SS showN cnoTextView is null");
        }
        AppCompatTextView accuracyTxt = overlayView.findViewById(ViewIds.txtAccuracy);
        if (accuracyTxt != null) {
            if (accuracy > 4) {
                accuracyTxt.setBackgroundResource(ColorIds.accuracyHigh);
            } else if (accuracy > 2) {
                accuracyTxt.setBackgroundResource(ColorIds.accuracyMedium);
            } else {
                accuracyTxt.setBackgroundResource(ColorIds.accuracyLow);
            }
            accuracyTxt.setVisibility(View.VISIBLE);
        } else {
            logger.log("SS showN txtAccuracy is null");
        }
    }

    /**
     * Undoes registerCallStateListener with the same release split, and only if it is currently
     * registered.
     */
    private void unregisterCallStateListener() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (listening) {
            if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.S)) {
                tm.unregisterTelephonyCallback(telephonyCallback);
            } else {
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            listening = false;
        }
    }

    /**
     * Registers for a network with internet capability and cellular transport, so Wi-Fi alone does
     * not satisfy this request. On the first available network, the callback unregisters itself
     * and starts the lookup. startLookup posts to the main handler, so the overlay work lands on
     * the main thread whichever thread delivers onAvailable.
     */
    private void waitForNetwork(ConnectivityManager manager) {
        Log.i(tag, "Waiting for connection...");
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        manager.registerNetworkCallback(networkRequest, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                Log.i(tag, "Got connection");
                manager.unregisterNetworkCallback(this);
                startLookup();
            }
        });
    }

    /**
     * Posting keeps showOverlay and queryNumber on the main looper, and the overlay is attached
     * before the lookup results try to update it.
     */
    private void startLookup() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showOverlay();
                queryNumber(phoneNumber);
            }
        });
    }

    /**
     * Full width and content height. Not focusable, so touches and keys outside the overlay still
     * reach the in-call screen. The lock-screen flags let the overlay appear over the keyguard.
     */
    private WindowManager.LayoutParams createOverlayParams() {
        return new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                overlayType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT);
    }

    /**
     * Derives a call-log type from the state sequence. RINGING then IDLE gives MISSED. RINGING
     * then OFFHOOK gives INCOMING, logged at off-hook; the following IDLE has offHook set, so it
     * gives 0 and nothing more is logged. OFFHOOK without a prior ring gives OUTGOING. A record is
     * written only for a positive type and a non-empty number.
     */
    private void onCallStateChange(int state, String number) {
        int type = 0;
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                Log.i(tag, "Call state RINGING:" + number);
                ringing = true;
                offHook = false;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                Log.i(tag, "Call state IDLE:" + number);
                // Rang but was never picked up
                type = (ringing && !offHook) ? CallLog.Calls.MISSED_TYPE : 0;

                // A call that ends with no overlay up (none may be allowed) still stops listening;
                // the idle state given on registration is not such an end.
                if (!overlayShown && (ringing || offHook)) unregisterCallStateListener();
                // The flags are reset on idle so the next call starts from a clean sequence.
                ringing = false;
                offHook = false;
                if (overlayShown) dismissOverlay();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.i(tag, "Call state OFFHOOK:" + number);
                // Answering or dialling ends the need for the caller overlay, so it is removed
                // here, just as on idle.
                type = ringing ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.OUTGOING_TYPE;

                ringing = false;
                offHook = true;
                if (overlayShown) {
                    dismissOverlay();
                }
                break;
        }
        // The CallLog type constants are positive, so 0 means there is nothing to record.
        if (type > 0 && !TextUtils.isEmpty(number)) {
            CallerDatabase.insertCallLog(new CallRecord(number, Calendar.getInstance().getTimeInMillis(), type));
        }
    }

    /**
     * Only checks that the active network claims internet capability; it does not check whether
     * the network is validated or which transport it uses.
     */
    private boolean hasNetworkConnection(ConnectivityManager manager) {
        Network network = manager.getActiveNetwork();
        if (network == null) return false;
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * The compare-and-set makes the timeout do nothing when another path has already answered the
     * call.
     */
    private void respondOnTimeout(AtomicBoolean responded, Call.Details details, CallResponse.Builder builder) {
        if (responded.compareAndSet(false, true)) {
            respondToCall(details, builder.build());
            Log.i(tag, "TIMEOUT: Responded to call");
        }
    }

    @Override
    public void onScreenCall(Call.Details details) {
        // The builder starts by allowing the call in every respect; only the blocked-number path
        // switches it to disallow and reject. The lookup never changes it, so a lookup result
        // never blocks a call.
        CallResponse.Builder callResponseBuilder = new CallResponse.Builder();
        AtomicBoolean responded = new AtomicBoolean(false);
        // Let the call through if no response has been given in time
        Runnable timeoutRunnable = () -> respondOnTimeout(responded, details, callResponseBuilder);
        // When no path has answered within 4500 ms, the call is let through with the default
        // response.
        handler.postDelayed(timeoutRunnable, 4500);
        callResponseBuilder.setDisallowCall(false);
        callResponseBuilder.setRejectCall(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callResponseBuilder.setSilenceCall(false);
        }
        callResponseBuilder.setSkipCallLog(false);
        callResponseBuilder.setSkipNotification(false);
        // Takes the part of the call handle after the scheme, which is the dialled or calling
        // number.
        String number = details.getHandle().getSchemeSpecificPart();
        Log.i(tag, number);
        phoneNumber = DeviceUtils.normalizeLocalNumber(number);
        // An unusable number is answered at once with the allowing response. Setup below still
        // runs, but the lookup at the end is skipped because responded is already true.
        if (phoneNumber == null) {
            if (responded.compareAndSet(false, true)) {
                handler.removeCallbacks(timeoutRunnable);
                respondToCall(details, callResponseBuilder.build());
                Log.i(tag, "Responded to call");
            }
        }
        // The context is assigned here, and every other method uses it, so nothing touching
        // context may run before this point.
        FirebaseApp.initializeApp(context = getApplicationContext());
        logger = FirebaseCrashlytics.getInstance();
        prefs = context.getSharedPreferences("net.calbevia.lml_preferences", Context.MODE_MULTI_PROCESS);
        blockEnabled = prefs.getBoolean("pref_reject", true);
        deviceIdPrefs = context.getSharedPreferences("device_id.xml", Context.MODE_MULTI_PROCESS);
        subNumber = deviceIdPrefs.getString("sub_number", "NOT_SET");
        // The database must be initialized before the blocked-number check and the history queries
        // below.
        if (!DatabaseManager.isInitialized()) {
            Log.i(tag, "Initialising database");
            DatabaseManager.initialize(context);
        }
        if (phoneNumber != null && blockEnabled) {
            if (CallerDatabase.isBlocked(phoneNumber)) {
                // The compare-and-set ensures the rejecting response is sent only if nothing has
                // answered yet, for example after a null number.
                if (responded.compareAndSet(false, true)) {
                    handler.removeCallbacks(timeoutRunnable);
                    callResponseBuilder.setDisallowCall(true);
                    callResponseBuilder.setRejectCall(true);
                    respondToCall(details, callResponseBuilder.build());
                    Log.i(tag, "Responded to call");
                }
                // The reject is recorded whether or not this path sent the response.
                CallerDatabase.recordReject(new NumberEvent(phoneNumber));
            }
        }
        // Without READ_PHONE_STATE, no listener is registered, so call-state changes neither log
        // calls nor dismiss the overlay; only the close button removes it.
        if (DeviceUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            registerCallStateListener();
        }
        overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            details.getCallDirection();
        }
        // The overlay is built only with draw-over-apps permission. Without it, the call is
        // answered immediately with the allowing response and no lookup runs.
        if (DeviceUtils.canDrawOverlays(context)) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            if (MyApplication.getInstance().isActive()) {
                context.setTheme(StyleIds.themeActive);
            } else {
                context.setTheme(StyleIds.themeDefault);
            }
            LayoutInflater inflater = LayoutInflater.from(context);
            if (inflater == null) return;
            // Inflating against a throwaway LinearLayout with attachToRoot false resolves the
            // root's layout attributes without attaching the view to anything.
            overlayView = inflater.inflate(LayoutIds.callerOverlay, new LinearLayout(context), false);
            AppCompatImageView btnClose = overlayView.findViewById(ViewIds.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOverlay();
                }
            });
            reportButton = overlayView.findViewById(ViewIds.btnReport);
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportNumber();
                }
            });
        } else {
            if (responded.compareAndSet(false, true)) {
                handler.removeCallbacks(timeoutRunnable);
                respondToCall(details, callResponseBuilder.build());
                Log.i(tag, "Responded to call");
            }
        }
        // Created per call, this handler captures this call's details, builder, responded flag and
        // timeout runnable. Its onFinish answers the call after the lookup ends, whether it
        // succeeded or failed.
        lookupHandler = new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                logger.log("CNS-l-onFailure(JSON)");
                switch (statusCode) {
                    // Status 0 means no HTTP response arrived. The cause is told apart by an
                    // UnknownHostException in the message or a SocketTimeoutException.
                    case 0:
                        String msg = throwable.getMessage();
                        if (msg != null && msg.contains("UnknownHostException")) {
                            showMessage(context.getString(StringIds.error), context.getString(StringIds.unknownHost));
                        } else if (throwable instanceof SocketTimeoutException) {
                            showMessage(context.getString(StringIds.error), context.getString(StringIds.timeout));
                        } else {
                            showMessage(context.getString(StringIds.error), context.getString(StringIds.errorDetail));
                        }
                        break;
                    case 426:
                        showMessage(context.getString(StringIds.lookupFailed), context.getString(StringIds.updateRequired));
                        break;
                    case 429:
                        // A 429 response is told apart as quota exhaustion only by this exact
                        // throwable message; any other 429 shows the generic rate-limit text.
                        if ("Quota Exceeded".equals(throwable.getMessage())) {
                            showMessage(context.getString(StringIds.lookupFailed), context.getString(StringIds.quotaExceeded));
                        } else {
                            showMessage(context.getString(StringIds.lookupFailed), context.getString(StringIds.tooManyRequests));
                        }
                        break;
                    case 404:
                        // A 404 may still carry report data. When the number is marked as reported
                        // and reaches the threshold, the harasser styling is shown alongside the
                        // not-found message.
                        if (errorResponse != null) {
                            reported = errorResponse.optBoolean("reported", false);
                            if (reported) {
                                int reportCount = errorResponse.optInt("reports", 0);
                                int thrs = prefs.getInt("pref_recognise_harasser", 5);
                                if (reportCount >= thrs) showReportCount(reportCount);
                            }
                        }
                        showMessage(context.getString(StringIds.lookupFailed), context.getString(StringIds.notFound));
                        break;
                    case 403:
                        showMessage(context.getString(StringIds.lookupFailed), context.getString(StringIds.forbidden));
                        break;
                    case 451:
                        showMessage(context.getString(StringIds.lookupFailed), context.getString(StringIds.legalRestriction));
                        break;
                    default:
                        showMessage(context.getString(StringIds.error) + " J" + statusCode, context.getString(StringIds.errorDetail));
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                logger.log("CSS-l-onFailure(String)");
                String msg = throwable.getMessage();
                if (msg != null) {
                    showMessage(context.getString(StringIds.error) + " S" + statusCode + ": " + msg, context.getString(StringIds.errorDetail));
                } else {
                    showMessage(context.getString(StringIds.error) + " S" + statusCode, context.getString(StringIds.errorDetail));
                }
            }

            @Override
            public void onFinish() {
                // Answering here instead of in onSuccess means every completed lookup, including
                // failures, releases the call before the timeout would.
                if (responded.compareAndSet(false, true)) {
                    handler.removeCallbacks(timeoutRunnable);
                    respondToCall(details, callResponseBuilder.build());
                    Log.i(tag, "Responded to call");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                logger.log("CNS-l-onSuccess");
                if (response != null) {
                    try {
                        String callerName = response.optString("harvest");
                        String description = response.optString("owner");
                        int reportCount = 0;
                        int accuracy = response.optInt("times", 0);
                        reported = response.optBoolean("reported", false);
                        if (reported) {
                            // A reported number with no reports field counts as 5, which meets the
                            // default threshold of 5.
                            reportCount = response.optInt("reports", 5);
                            int thrs = prefs.getInt("pref_recognise_harasser", 5);
                            if (reportCount >= thrs) showReportCount(reportCount);
                        }
                        showCallerInfo(callerName, description, accuracy);
                        boolean saveHistory = prefs.getBoolean("pref_history", true);
                        if (saveHistory) {
                            // The stored report count stays 0 unless the number was reported, so a
                            // later cached lookup shows the harasser styling only for reported
                            // numbers.
                            CallerDatabase.saveLookup(new HistoryEntry(phoneNumber, callerName, accuracy, reportCount));
                        }
                    } catch (Exception e) {
                        logger.recordException(e);
                        showMessage(context.getString(StringIds.error), context.getString(StringIds.invalidResponse));
                    }
                } else {
                    showMessage(context.getString(StringIds.error), context.getString(StringIds.invalidResponse));
                }
            }

        };
        ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
        // Skipped when any earlier path has already answered the call, because a response has been
        // sent and the overlay may not exist.
        if (!responded.get()) {
            updateReportButton(number);
            HistoryEntry lookup = null;
            // Cached results are used only when both pref_history and pref_history_lookup are on;
            // both default to true.
            boolean keepHistory = (prefs != null && prefs.getBoolean("pref_history", true) && prefs.getBoolean("pref_history_lookup", true));
            if (keepHistory) {
                lookup = CallerDatabase.findLookup(phoneNumber);
            }
            // Use a cached lookup if it is less than a week old
            if (lookup != null && (Calendar.getInstance().getTimeInMillis() - lookup.getLastUpdate()) < 7 * 24 * 60 * 60 * 1000L) {
                showOverlay();
                int reportCount = lookup.getReports();
                if (reportCount >= prefs.getInt("pref_recognise_harasser", 5)) {
                    showReportCount(reportCount);
                }
                showCallerInfo(lookup.getName(), "", lookup.getAccuracy());
                // Marking the call as answered here makes the checks below skip the network
                // lookup.
                responded.set(true);
                handler.removeCallbacks(timeoutRunnable);
                respondToCall(details, callResponseBuilder.build());
            }
            // With an active internet connection, the lookup starts at once. Otherwise it waits
            // for a cellular network, and the timeout answers the call if none arrives in time.
            if (!responded.get() && hasNetworkConnection(connectivityManager)) {
                Log.i(tag, "we have network connection");
                startLookup();
            } else if (!responded.get()) {
                Log.i(tag, "No network connection");
                waitForNetwork(connectivityManager);
            }
        }
    }

}
