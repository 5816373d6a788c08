/*
 * Shows a caller-identification overlay for incoming calls. It reacts to phone-state broadcasts
 * and, on a ringing call below Android 10, inflates a floating view over other apps. It sends the
 * caller's number to the HTTP endpoint at lookupUrl and fills the view with the returned name,
 * organisation and a hit-count colour, or with an error text. Broadcasts that carry a number are
 * first relayed in-process; under the "tempservice" method the call state goes to CNService
 * instead. After ringing, the inner listener removes the overlay on answer or hang-up and logs
 * unknown callers' calls. onReceive must set context, prefs, devicePrefs and crashlytics before
 * any lookup, report or listener callback runs.
 */
package net.calbevia.lml.receiver;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.resources.StringIds;
import app.resources.StyleIds;

import app.model.CallRecord;
import app.model.HistoryEntry;

import app.db.CallerDatabase;
import app.db.DatabaseManager;

import app.network.DeviceUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Objects;

import net.calbevia.lml.MyApplication;
import net.calbevia.lml.service.CNService;

import org.json.JSONObject;

/**
 * Identifies incoming callers by calling the HTTP API at lookupUrl
 */
public class CallReceiver extends BroadcastReceiver {
    /**
     * A delay of zero makes startLookup post its runnable at once; anything larger is used with
     * postDelayed.
     */
    private static final int DELAY_NORMAL = 0;
    /**
     * Milliseconds to wait before the lookup when the device is in idle (doze) or power-save mode.
     */
    private static final int DELAY_POWER_SAVE = 1000;

    /**
     * Status codes the lookup failure handler turns into specific messages; 451 is treated as an
     * unsupported number and 426 as an update being required.
     */
    private static final int HTTP_UNSUPPORTED_PHONE_NUMBER = 451;
    private static final int HTTP_UPGRADE = 426;
    /**
     * For 429 the throwable's message decides between the quota-exceeded and rate-limited texts.
     */
    private static final int HTTP_RATE_LIMIT = 429;

    /**
     * The same listener instance is registered with TelephonyManager and later unregistered with
     * LISTEN_NONE, so it is created once per receiver and never replaced.
     */
    private final CallStateListener phoneStateListener;

    /**
     * True only between a successful addView and removeViewImmediate; maybeLookup and showOverlay
     * check it so the view is never added twice.
     */
    private boolean overlayShown = false;
    /**
     * Set when a RINGING broadcast is handled and cleared at OFFHOOK; the lookup runnable and the
     * call-type classification both read it.
     */
    private boolean wasRinging = false;
    /**
     * True between the report request's onStart and onFinish; removeOverlay keeps deferring while
     * it is set.
     */
    private boolean reportInProgress = false;

    /**
     * Last lookup's "reported" flag; while true, showError and showResult leave the harasser
     * caption visible.
     */
    private boolean reported = false;
    private WindowManager windowManager;
    private Context context;
    private PowerManager powerManager;
    private View callerView;
    private AppCompatButton reportButton;
    private String number;
    private SharedPreferences prefs;
    private SharedPreferences devicePrefs;
    private AsyncHttpClient httpClient;
    /**
     * The device's own number, taken from devicePrefs or, if unset there, from the signed-in
     * Firebase user; it goes into the user agent and the signed-in lookup codes.
     */
    private String subNumber;
    private FirebaseCrashlytics crashlytics;
    private FirebaseUser currentUser;

    /**
     * Set on Android 9 and later so that onReceive ignores broadcasts unless READ_CALL_LOG is
     * granted.
     */
    private boolean needsCallLogPermission = false;
    private final int windowType;

    public CallReceiver() {
        // Every overlay added by this receiver uses this window type, which needs the
        // draw-over-other-apps permission that onReceive checks.
        windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            needsCallLogPermission = true;
        }
        phoneStateListener = new CallStateListener();
    }

    /**
     * Closes the overlay, unless a report is still pending. In that case it shows a pending
     * message and retries itself every 1000 ms until onFinish clears reportInProgress. It relies
     * on context being set by onReceive.
     */
    private void removeOverlay() {
        if (reportInProgress) {
            showError(context.getString(StringIds.loading), context.getString(StringIds.reportPending));

            // The no-argument Handler posts to the looper of the calling thread, here the main
            // thread that ran the click or listener callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeOverlay();
                }
            }, 1000);
        } else {
            if (httpClient != null) {
                // Cancels lookups started with this context, so that responses arriving after the
                // close are not applied to the removed view.
                httpClient.cancelRequests(context, true);
            }

            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }

            try {
                // removeViewImmediate on a view that is not attached would throw; the overlayShown
                // check avoids that, and the catch covers any other failure.
                if ((windowManager != null) && (callerView != null) && overlayShown) {
                    windowManager.removeViewImmediate(callerView);
                    overlayShown = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Listening ends here, so no further state changes for this call reach
            // CallStateListener once the overlay is gone.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Sends the current number as parameter "n" to reportUrl. The button's background, text and
     * enabled state show the progress and the outcome.
     */
    private void reportNumber() {
        RequestParams params = new RequestParams();
        params.put("n", number);

        httpClient.get(context, MyApplication.reportUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                crashlytics.log("CNS-r-start");

                if (reportButton != null) {
                    reportButton.setBackgroundResource(DrawableIds.buttonProgress);
                    reportButton.setText(StringIds.loading);
                    reportButton.setEnabled(false);
                }

                reportInProgress = true;
                // The flag is mirrored to devicePrefs under "is_report_in_progress", so other
                // readers of that shared preferences file can see a pending report.
                devicePrefs.edit().putBoolean("is_report_in_progress", true).apply();
            }

            @Override
            public void onFinish() {
                // onFinish follows either success or failure, so this is what lets a deferred
                // removeOverlay finally close the view.
                reportInProgress = false;
                devicePrefs.edit().putBoolean("is_report_in_progress", false).apply();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                crashlytics.log("CNS-r-success");

                try {
                    if (reportButton != null) {
                        // A missing or false "status" in a 2xx response is still shown as a failed
                        // report.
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
                    crashlytics.recordException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                crashlytics.log("CNS-r-failure(String)");

                if (reportButton != null) {
                    reportButton.setBackgroundResource(DrawableIds.buttonFailed);
                    reportButton.setText(StringIds.error);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                crashlytics.log("CNS-r-failure(JSON)");

                if (reportButton != null) {
                    reportButton.setBackgroundResource(DrawableIds.buttonFailed);
                    reportButton.setText(StringIds.error);
                }
            }
        });
    }

    /**
     * Marks the caller box with the harasser background. The count caption is filled in only when
     * a number is known, e.g. reportCount 7 formats the reportCount string with 7.
     */
    private void showReportCount(final int reportCount) {
        if (callerView != null) {
            LinearLayout llView = callerView.findViewById(ViewIds.callerBox);
            llView.setBackgroundResource(DrawableIds.harasserBackground);

            if (number != null) {
                AppCompatTextView harassTextView = callerView.findViewById(ViewIds.harassCaption);
                harassTextView.setText(context.getString(StringIds.reportCount, reportCount));
                harassTextView.setVisibility(TextView.VISIBLE);
            }
        } else {
            crashlytics.log("CNS setBR callerBox is null");
        }
    }

    /**
     * Places callerView on screen with the placeholder texts. It fetches the WindowManager on
     * every call and sets the gravity from preferences before adding the view.
     */
    private void showOverlay() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams layoutParams = createLayoutParams();

        if (prefs != null) {
            // "top" maps to TOP and "bottom" to BOTTOM; "centre" or any other value falls to
            // CENTER_VERTICAL, as does a missing prefs.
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
            }
        } else {
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
        }

        if (callerView != null) {
            // The accuracy badge stays hidden until showResult has a hit count to colour it with.
            AppCompatTextView accuracyTextView = callerView.findViewById(ViewIds.accuracy);
            if (accuracyTextView != null) {
                accuracyTextView.setVisibility(AppCompatTextView.GONE);
            }

            AppCompatTextView numberTextView = callerView.findViewById(ViewIds.number);
            if (numberTextView != null) {
                if (number != null) {
                    numberTextView.setText(number);
                } else {
                    numberTextView.setVisibility(AppCompatTextView.GONE);
                }
            }

            TextView headerTextView = callerView.findViewById(ViewIds.header);
            TextView textOwner = callerView.findViewById(ViewIds.owner);
            if (headerTextView != null) {
                headerTextView.setText(StringIds.lookingUp);
            }
            if (textOwner != null) {
                textOwner.setText(StringIds.loading);
            }
        }

        try {
            // Returning when overlayShown is already set prevents a second addView of the same
            // view.
            if ((windowManager == null) || (callerView == null) || overlayShown) {
                return;
            } else if (callerView.getWindowToken() != null) {
                try {
                    windowManager.removeViewImmediate(callerView);
                } catch (Exception e) {
                    crashlytics.log("Tried to remove window (show)-1");
                    crashlytics.recordException(e);
                }
            }

            windowManager.addView(callerView, layoutParams);
            overlayShown = true;
        } catch (IllegalStateException e) {
            //Retry by removing and adding the view again
            try {
                // addView throws IllegalStateException for a view already held by the window
                // manager, so the view is removed and added once more; a second failure is only
                // logged.
                windowManager.removeViewImmediate(callerView);
                windowManager.addView(callerView, layoutParams);
                overlayShown = true;
            } catch (Exception ex) {
                crashlytics.log("Tried to remove & add window (show)");
                crashlytics.recordException(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            crashlytics.log("Tried to add window (show)");
            crashlytics.recordException(e);
        }
    }

    /**
     * Reuses the overlay to show a header and body message. It keeps the number visible and hides
     * the accuracy badge. callerView must be non-null, because it is dereferenced without a check.
     */
    private void showError(String headerTxt, String bodyTxt) {
        AppCompatTextView numberTextView = callerView.findViewById(ViewIds.number);
        View captionTextView = callerView.findViewById(ViewIds.harassCaption);
        if (numberTextView != null) {
            if (number != null) {
                numberTextView.setText(number);
                numberTextView.setVisibility(TextView.VISIBLE);
                if (!reported) {
                    // The harasser caption is hidden only for unreported numbers, so a count set
                    // earlier by showReportCount stays on screen.
                    captionTextView.setVisibility(TextView.GONE);
                }
            } else {
                numberTextView.setVisibility(TextView.GONE);
                captionTextView.setVisibility(TextView.GONE);
            }
        } else {
            crashlytics.log("CNS showM numTextView is null");
        }

        AppCompatTextView txtAccuracy = callerView.findViewById(ViewIds.accuracy);
        if (txtAccuracy != null) {
            txtAccuracy.setVisibility(TextView.GONE);
        } else {
            crashlytics.log(" CNS showM txtAccuracy is null");
        }

        AppCompatTextView headerTextView = callerView.findViewById(ViewIds.header);
        AppCompatTextView bodyTextView = callerView.findViewById(ViewIds.owner);
        if (headerTextView != null) {
            headerTextView.setText(headerTxt);
            headerTextView.setVisibility(TextView.VISIBLE);
        } else {
            crashlytics.log("CNS showM cnhTextView is null");
        }
        if (bodyTextView != null) {
            bodyTextView.setText(bodyTxt);
            bodyTextView.setVisibility(TextView.VISIBLE);
        } else {
            crashlytics.log("CNS showM) cnoTextView is null");
        }
    }

    /**
     * Fills the overlay with a lookup result; an empty name or org hides that line rather than
     * showing a blank one.
     */
    private void showResult(String name, String org, int times) {
        AppCompatTextView numTextView = callerView.findViewById(ViewIds.number);
        View captionTextView = callerView.findViewById(ViewIds.harassCaption);
        if (numTextView != null) {
            if (number != null) {
                numTextView.setText(number);
                numTextView.setVisibility(TextView.VISIBLE);
                if (!reported) {
                    captionTextView.setVisibility(TextView.GONE);
                }
            } else {
                numTextView.setVisibility(TextView.GONE);
                captionTextView.setVisibility(TextView.GONE);
            }
        } else {
            crashlytics.log("CNS showN numTextView is null");
        }

        AppCompatTextView cnhTextView = callerView.findViewById(ViewIds.header);
        AppCompatTextView cnoTextView = callerView.findViewById(ViewIds.owner);

        if (cnhTextView != null) {
            if (name.isEmpty()) {
                cnhTextView.setVisibility(TextView.GONE);
            } else {
                cnhTextView.setText(name);
                cnhTextView.setVisibility(TextView.VISIBLE);
            }
        } else {
            crashlytics.log("CNS showN cnhTextView is null");
        }
        if (cnoTextView != null) {
            if (org.isEmpty()) {
                cnoTextView.setVisibility(TextView.GONE);
            } else {
                cnoTextView.setText(org);
                cnoTextView.setVisibility(TextView.VISIBLE);
            }
        } else {
            crashlytics.log("CNS showN cnoTextView is null");
        }

        AppCompatTextView txtAccuracy = callerView.findViewById(ViewIds.accuracy);
        if (txtAccuracy != null) {
            // times above 4 gives the high colour and 3 or 4 the medium one; 2 or fewer, including
            // the default 0, gives the low one. For example, times 3 is medium and 5 is high.
            if (times > 4) {
                txtAccuracy.setBackgroundResource(ColorIds.accuracyHigh);
            } else if (times > 2) {
                txtAccuracy.setBackgroundResource(ColorIds.accuracyMedium);
            } else {
                txtAccuracy.setBackgroundResource(ColorIds.accuracyLow);
            }
            txtAccuracy.setVisibility(TextView.VISIBLE);
        } else {
            crashlytics.log("CNS showN txtAccuracy is null");
        }
    }

    /**
     * True only when prefs is loaded and the listener type is "unknown", which is also the
     * default. With prefs null it is false, so maybeLookup would look up every number.
     */
    private boolean isUnknownListenerType() {
        return (prefs != null) && "unknown".equals(prefs.getString("pref_call_listenerType", "unknown"));
    }

    /**
     * Creates the client once, with no retries (500 ms retry pause) and fixed headers. The X-ID
     * and X-SSID values are read from devicePrefs only at creation. The user agent and response
     * timeout are reset on every call, because subNumber and pref_slow_connection can change
     * between calls. prefs, devicePrefs and context must already be set.
     */
    private AsyncHttpClient buildHttpClient() {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
            httpClient.setMaxRetriesAndTimeout(0, 500);
            httpClient.addHeader("Origin", "service");
            httpClient.addHeader("Service-Type", "cns");
            httpClient.addHeader("X-ID", devicePrefs.getString("guid", "NOT_SET"));
            httpClient.addHeader("X-SSID", devicePrefs.getString("ssaid", "NOT_SET"));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            httpClient.setUserAgent(DeviceUtils.buildUserAgentForQ(subNumber));
        } else {
            httpClient.setUserAgent(DeviceUtils.buildUserAgent(context, subNumber));
        }

        if (prefs.getBoolean("pref_slow_connection", false)) {
            // 30 s when the slow-connection preference is on, otherwise 20 s.
            httpClient.setResponseTimeout(30 * 1000);
        } else {
            httpClient.setResponseTimeout(20 * 1000);
        }

        return httpClient;
    }

    /**
     * Full-width overlay of content height. Not focusable, so the phone app keeps input. It keeps
     * the screen on and shows and dismisses over the lock screen. Translucent pixel format.
     */
    private LayoutParams createLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
            windowType,
            LayoutParams.FLAG_NOT_FOCUSABLE |
                LayoutParams.FLAG_KEEP_SCREEN_ON |
                LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                LayoutParams.FLAG_DISMISS_KEYGUARD,
            PixelFormat.TRANSLUCENT
        );
    }

    /**
     * Skips the lookup while an overlay is already up or a report is pending. In "unknown"
     * listener mode only numbers with no contact match are looked up.
     */
    private void maybeLookup(String number) {
        if (overlayShown || reportInProgress) {
            return;
        }

        if (isUnknownListenerType()) {
            if (isNotInContacts(number)) {
                startLookup(number);
            }
        } else {
            startLookup(number);
        }
    }

    /**
     * Returns true, meaning treat as unknown, when the permission is missing, the query fails, the
     * cursor is null or it has no rows. Only a contacts filter match on the number gives false.
     */
    private boolean isNotInContacts(String number) {
        if (DeviceUtils.hasPermission(context.getApplicationContext(), android.Manifest.permission.READ_CONTACTS)) {
            Cursor cursor = null;
            try {
                Uri searchUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                    Uri.encode(number));
                cursor = context.getContentResolver().query(searchUri,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                    null,
                    null,
                    null);

                return ((cursor == null) || (cursor.getCount() <= 0));
            } catch (Exception e) {
                //Treat a failed contacts query as not in contacts
                return true;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return true;
        }
    }

    /**
     * Builds three request codes from the number and sends them to lookupUrl. A signed-in user's
     * codes use subNumber, otherwise the codes are derived from the context. The response handlers
     * pick what the overlay shows.
     */
    private void lookupNumber(String number) {
        httpClient = buildHttpClient();

        RequestParams params = new RequestParams();
        String[] param_array;
        if (currentUser != null) {
            param_array = DeviceUtils.buildPhoneNumberCodes(number, subNumber);
        } else {
            param_array = DeviceUtils.buildImeiCodes(context, number);
        }

        // The request is sent only when every code is non-null; otherwise the fixed error text
        // below is shown and nothing goes over the network.
        if (Arrays.stream(param_array).allMatch(Objects::nonNull)) {
            params.put("x", param_array[0]);
            params.put("y", param_array[1]);
            params.put("z", param_array[2]);

            // smart=1 is added unless the smart-filter preference has been turned off; it defaults
            // to on.
            if (prefs.getBoolean("pref_smart_filter", true)) {
                params.put("smart", 1);
            }

            httpClient.get(context, MyApplication.lookupUrl, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
                    crashlytics.log("CNS-l-onSuccess");

                    if (responseJson != null) {
                        try {
                            // The name comes from the "harvest" key; optString yields an empty
                            // string for missing keys, which showResult turns into a hidden line.
                            String name = responseJson.optString("harvest");
                            String owner = responseJson.optString("owner");
                            int times = responseJson.optInt("times", 0);
                            reported = responseJson.optBoolean("reported", false);
                            int reportCount = 0;

                            if (reported) {
                                // A reported number without a "reports" count defaults to 5, which
                                // meets the default threshold of 5, so it is highlighted. For
                                // example, reports 3 with threshold 5 is not highlighted, but
                                // reports 7 is.
                                reportCount = responseJson.optInt("reports", 5);

                                if (reportCount >= prefs.getInt("pref_recognise_harasser", 5)) {
                                    showReportCount(reportCount);
                                }
                            }

                            showResult(name, owner, times);

                            // History stores reportCount 0 for unreported numbers and stores the
                            // name, but not the owner.
                            if (prefs.getBoolean("pref_history", true)) {
                                CallerDatabase.saveLookup(new HistoryEntry(number, name, times, reportCount));
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or updating views becomes the
                            // invalid-response message instead of leaving the placeholders
                            // showing.
                            crashlytics.recordException(e);
                            showError(context.getString(StringIds.error), context.getString(StringIds.invalidResponse));
                        }
                    } else {
                        showError(context.getString(StringIds.error), context.getString(StringIds.invalidResponse));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject responseJson) {
                    crashlytics.log("CNS-l-onFailure(JSON)");

                    switch (statusCode) {
                        case HttpStatus.SC_NOT_FOUND:
                            // A 404 body can still say the number was reported. Here a missing
                            // count defaults to 0, so the default threshold of 5 is not reached.
                            if (responseJson != null) {
                                reported = responseJson.optBoolean("reported", false);
                                if (reported) {
                                    int reportCount = responseJson.optInt("reports", 0);

                                    if (reportCount >= prefs.getInt("pref_recognise_harasser", 5)) {
                                        showReportCount(reportCount);
                                    }
                                }
                            }
                            showError(context.getString(StringIds.lookupFailed), context.getString(StringIds.numberNotFound));
                            break;
                        case HttpStatus.SC_FORBIDDEN:
                            showError(context.getString(StringIds.lookupFailed), context.getString(StringIds.accessDenied));
                            break;
                        // Status 0 means no HTTP response arrived. The cause is sorted by an
                        // UnknownHostException in the message (no connection), a
                        // SocketTimeoutException (timeout) or anything else.
                        case 0: {
                            String message = error.getMessage();

                            if ((message != null) && (message.contains("UnknownHostException"))) {
                                showError(context.getString(StringIds.error), context.getString(StringIds.noConnection));
                            } else if (error instanceof SocketTimeoutException) {
                                showError(context.getString(StringIds.error), context.getString(StringIds.timeout));
                            } else {
                                showError(context.getString(StringIds.error), context.getString(StringIds.errorHint));
                            }
                        }
                        break;
                        case HTTP_RATE_LIMIT:
                            if ("Quota Exceeded".equals(error.getMessage())) {
                                showError(context.getString(StringIds.lookupFailed), context.getString(StringIds.quotaExceeded));
                            } else {
                                showError(context.getString(StringIds.lookupFailed), context.getString(StringIds.rateLimited));
                            }
                            break;
                        case HTTP_UNSUPPORTED_PHONE_NUMBER:
                            showError(context.getString(StringIds.lookupFailed), context.getString(StringIds.unsupportedNumber));
                            break;
                        case HTTP_UPGRADE:
                            showError(context.getString(StringIds.lookupFailed), context.getString(StringIds.updateRequired));
                            break;
                        default:
                            // Unlisted codes show the error header with " J" and the code
                            // appended, e.g. 500 gives the error text followed by " J500".
                            showError(context.getString(StringIds.error) + " J" + statusCode, context.getString(StringIds.errorHint));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                    crashlytics.log("CNS-l-onFailure(String)");
                    String message = error.getMessage();

                    if (message != null) {
                        showError(context.getString(StringIds.error) + " S" + statusCode + ": " + message, context.getString(StringIds.errorHint));
                    } else {
                        showError(context.getString(StringIds.error) + " S" + statusCode, context.getString(StringIds.errorHint));
                    }
                }
            });
        } else {
            showError(context.getString(StringIds.error), "ENC-NUM NULL/NT3");
        }
    }

    /**
     * Normalizes the number with DeviceUtils and, if that yields null, does nothing. It sets the
     * report button's visibility and then schedules the lookup, immediately or after the
     * power-save delay.
     */
    public void startLookup(String incomingNumber) {
        number = DeviceUtils.normalizeLocalNumber(incomingNumber);
        if (number == null) {
            return;
        }

        if (prefs.getBoolean("pref_show_report_btn", true)) {
            // With the show-condition preference on, the button appears only when
            // CallerDatabase.hasRecentCall says yes for the number. With the button preference
            // off, the button is always invisible.
            if (prefs.getBoolean("pref_report_btn_show_condition", false)) {
                if (CallerDatabase.hasRecentCall(number)) {
                    if (reportButton != null) {
                        reportButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (reportButton != null) {
                        reportButton.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (reportButton != null) {
                    reportButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (reportButton != null) {
                reportButton.setVisibility(View.INVISIBLE);
            }
        }

        int delay = DELAY_NORMAL;
        Handler handler = new Handler();
        Runnable lookupRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable rechecks wasRinging because OFFHOOK clears it. If the call is
                // answered before a delayed run fires, no overlay appears.
                if (wasRinging) {
                    if (DeviceUtils.isNetworkAvailable(context)) {
                        showOverlay();
                        lookupNumber(number);
                    } else {
                        // Offline, a cached history entry is shown with an empty org and its
                        // stored accuracy. This happens only when both history preferences are on;
                        // with no entry, no overlay is shown at all.
                        HistoryEntry lookup;

                        if ((prefs != null) && prefs.getBoolean("pref_history", true) && prefs.getBoolean("pref_history_lookup", true)) {
                            lookup = CallerDatabase.findLookup(number);
                        } else {
                            lookup = null;
                        }

                        if (lookup != null) {
                            showOverlay();
                            showResult(lookup.getName(), "", lookup.getAccuracy());
                        }
                    }
                }
            }
        };

        if (powerManager == null) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }

        // Either doze or battery saver pushes the lookup back by DELAY_POWER_SAVE.
        if (powerManager.isDeviceIdleMode() || powerManager.isPowerSaveMode()) {
            delay = DELAY_POWER_SAVE;
        }

        if (delay > DELAY_NORMAL) {
            //Delay the start of the handler in idle or power save mode
            handler.postDelayed(lookupRunnable, delay);
        } else {
            //Start the handler immediately
            handler.post(lookupRunnable);
        }
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // CNService's Android 12+ call-state callback carries no number, so the number is passed
        // on to it; with the per-call listener method each state starts the service instead.
        if (intent != null && intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
            // The number is relayed on the local broadcast "INCOMING_NUMBER_ACTION" before any
            // version check, so in-process receivers get it on every Android version.
            String incoming = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("INCOMING_NUMBER_ACTION").putExtra("INCOMING_NUMBER", incoming));
            if ("tempservice".equals(ctx.getSharedPreferences("net.calbevia.lml_preferences", Context.MODE_MULTI_PROCESS).getString("pref_call_listener_method", "service"))) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // A missing or unrecognised state is passed to the service as IDLE, unlike the
                // legacy path below, which uses -1.
                int callState = TelephonyManager.EXTRA_STATE_RINGING.equals(state) ? TelephonyManager.CALL_STATE_RINGING
                        : TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE;
                ctx.startForegroundService(new Intent(ctx, CNService.class).setAction("net.calbevia.lml.service.action.CALL_STATE")
                        .putExtra("net.calbevia.lml.service.extra.CALL_STATE", callState).putExtra("net.calbevia.lml.extra.CALL_NUMBER", incoming));
                // Returning here keeps the legacy overlay path from also running for the same
                // broadcast.
                return;
            }
        }

        //Only handled below Android 10
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }

        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            return;
        }

        // Crashlytics is obtained on each handled broadcast; every later callback logs through
        // this field.
        FirebaseApp.initializeApp(ctx);
        crashlytics = FirebaseCrashlytics.getInstance();

        // With no lookup URL configured, or without call-log permission on Android 9+, the
        // broadcast is ignored before any state is set.
        if (MyApplication.lookupUrl == null) {
            return;
        } else if (needsCallLogPermission && !DeviceUtils.hasPermission(ctx, android.Manifest.permission.READ_CALL_LOG)) {
            return;
        }

        String incomingNumber = "";
        // incomingNumber stays "" when the broadcast carries no number extra.
        if (intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
            incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        }

        int callState;
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            callState = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            callState = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            callState = TelephonyManager.CALL_STATE_IDLE;
        } else {
            // -1 matches no TelephonyManager state, so such a broadcast sets up the view but
            // starts nothing.
            callState = -1;
        }

        // Preferences are reloaded on each broadcast with MODE_MULTI_PROCESS, so changes made in
        // another process are picked up.
        prefs = ctx.getSharedPreferences("net.calbevia.lml_preferences", Context.MODE_MULTI_PROCESS);

        //Abort if disabled in preferences or overlays are not allowed
        if (!prefs.getBoolean("pref_call_listener", true) || !DeviceUtils.canDrawOverlays(ctx.getApplicationContext())) {
            return;
        }

        // The theme is applied before inflation so the overlay layout resolves its attributes
        // against it.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        if (MyApplication.getInstance().isActive()) {
            ctx.setTheme(StyleIds.activeTheme);
        } else {
            ctx.setTheme(StyleIds.defaultTheme);
        }

        // These fields outlive this call; the lookup runnable, HTTP callbacks and
        // CallStateListener all read them later.
        context = ctx;
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        devicePrefs = ctx.getSharedPreferences("device_id.xml", Context.MODE_MULTI_PROCESS);
        subNumber = devicePrefs.getString("sub_number", "NOT_SET");
        // The Firebase user's phone number is used only when devicePrefs has no "sub_number".
        if (subNumber.equals("NOT_SET") && (currentUser != null)) {
            subNumber = currentUser.getPhoneNumber();
        }

        if (powerManager == null) {
            powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        }

        // The client is kept across broadcasts on this receiver instance; it is built here only
        // after prefs, devicePrefs and context are assigned.
        if (httpClient == null) {
            httpClient = buildHttpClient();
        }

        if (!DatabaseManager.isInitialized()) {
            DatabaseManager.initialize(ctx.getApplicationContext());
        }

        LayoutInflater inflater = LayoutInflater.from(ctx);
        if (inflater == null) {
            return;
        }

        // A fresh view is inflated for each qualifying broadcast. The throwaway LinearLayout only
        // supplies layout parameters, since attachToRoot is false.
        LinearLayout callerBox = new LinearLayout(ctx);
        callerView = inflater.inflate(LayoutIds.callerBox, callerBox, false);

        AppCompatImageView closeButton = callerView.findViewById(ViewIds.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOverlay();
            }
        });

        reportButton = callerView.findViewById(ViewIds.report);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportNumber();
            }
        });

        String number = "";
        if (!TextUtils.isEmpty(incomingNumber)) {
            // Keeps digits only, e.g. "+44 (20) 123" becomes "4420123". This local value shadows
            // the number field, which startLookup sets.
            number = incomingNumber.replaceAll("\\D+", "").trim();
        }

        // Only RINGING starts work. The listener is registered first so that the later OFFHOOK and
        // IDLE changes of this call reach it.
        if (callState == TelephonyManager.CALL_STATE_RINGING) {
            //Start listening for changes in phone status
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            wasRinging = true;

            if (!TextUtils.isEmpty(number)) {
                maybeLookup(number);
            } else {
                // With no usable number there is nothing to show, so listening stops at once;
                // wasRinging stays set.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    /**
     * Tracks the rest of a call after RINGING using the outer receiver's fields. offhookSeen
     * records whether this call was answered, so IDLE can tell a missed call from an ended one.
     */
    private final class CallStateListener extends PhoneStateListener {
        boolean offhookSeen;

        CallStateListener() {
            offhookSeen = false;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            int type = 0;
            // A digits-only copy is used for the contacts check; the stored record keeps the raw
            // incoming number.
            String number = TextUtils.isEmpty(incomingNumber) ? "" : incomingNumber.replaceAll("\\D+", "").trim();

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Ringing followed by IDLE with no OFFHOOK in between is logged as missed.
                    if (wasRinging && !offhookSeen) {
                        //Rang without going off hook
                        type = CallLog.Calls.MISSED_TYPE;
                    }

                    offhookSeen = false;

                    // removeOverlay also unregisters the listener, so either branch ends listening
                    // at IDLE.
                    if (overlayShown) {
                        removeOverlay();
                    } else {
                        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // OFFHOOK after ringing counts as an answered incoming call; OFFHOOK without
                    // ringing counts as outgoing.
                    if (wasRinging) {
                        //If a call has started whilst ringing, this is incoming
                        type = CallLog.Calls.INCOMING_TYPE;
                    } else {
                        //Otherwise it is outgoing
                        type = CallLog.Calls.OUTGOING_TYPE;
                    }

                    wasRinging = false;
                    offhookSeen = true;

                    // Answering the call closes the overlay; if a report is pending, removeOverlay
                    // defers and retries until it finishes.
                    if (overlayShown) {
                        removeOverlay();
                    }

                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
            }

            // The call-log type constants are positive, so type > 0 means the state was
            // classified. A record is written only for a non-empty raw number with no contact
            // match, stamped with the current time.
            if ((type > 0) && !TextUtils.isEmpty(incomingNumber) && isNotInContacts(number)) {
                CallRecord record = new CallRecord(incomingNumber, Calendar.getInstance().getTimeInMillis(), type);
                CallerDatabase.insertCallLog(record);
            }
        }
    }
}
