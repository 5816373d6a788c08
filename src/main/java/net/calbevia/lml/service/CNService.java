/*
 * Runs as a foreground Android service that watches phone call state and, if enabled, the
 * clipboard. It looks numbers up over HTTP and shows the result in a system overlay window.
 * onStartCommand re-reads preferences on each start, decides which features are on (call listener,
 * copy listener, call rejection), registers the matching telephony or clipboard listeners and
 * posts the ongoing notification. Call state changes flow into handleCallState, which rejects
 * blocked numbers, starts a lookup through startLookup and lookUpNumber, or hides the overlay and
 * writes call log records. Copied numbers pass through checkClipboard, a spinning loading bubble
 * and lookUpCopiedNumber. Results and errors both render into the shared callerView through
 * showResult and showError, while flags such as ringing, offHook, viewShown and reportInProgress
 * coordinate these paths.
 */
package net.calbevia.lml.service;

import app.db.CallerDatabase;
import app.db.DatabaseManager;

import app.network.DeviceUtils;
import app.network.LocaleManager;
import app.network.NotificationHelper;
import app.network.TelephonyInfo;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.StyleIds;
import app.resources.ViewIds;

import app.model.BlockEntry;
import app.model.CallRecord;
import app.model.HistoryEntry;
import app.model.NumberEvent;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.net.SocketTimeoutException;
import java.util.Calendar;

import net.calbevia.lml.MyApplication;

import org.json.JSONObject;

/**
 * Implements the clipboard listener itself, so onStartCommand can register this service directly
 * with the ClipboardManager and onDestroy can remove it with the same reference.
 */
public class CNService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * ringing and offHook together classify a call in handleCallState: ringing then off-hook is
     * incoming, off-hook without ringing is outgoing, and ringing then idle without off-hook is
     * missed. viewShown stops the overlay being added twice. reportInProgress keeps the overlay up
     * while a report request runs. reported holds the flag from the latest lookup response and
     * decides whether showResult and showError hide the report alert.
     */
    private boolean viewShown = false, reportInProgress = false, reported = false, ringing = false, foregroundStarted = false, initialized = false, androidPOrLater = false, callListenerEnabled = false, copyListenerEnabled = false, rejectEnabled = false, hasOverlayPermission = false, serviceEnabled = false, offHook = false;
    /**
     * overlayCount goes up when the loading bubble is added and is reset to 0 when it is removed;
     * onPrimaryClipChanged only inspects the clipboard while it is 0, so one copy lookup runs at a
     * time. windowType is set in onCreate and used for the bubble's layout params.
     */
    private int overlayCount = 0, windowType;
    /**
     * phoneNumber is the normalized number currently shown or reported, shared by the overlay
     * renderers and submitReport. subNumber feeds the user agent and the number codes.
     * incomingNumber is filled from a local broadcast on Android 12+, because that call state
     * callback carries no number.
     */
    private String phoneNumber, subNumber, incomingNumber, language = "";
    /**
     * callerView is the single result overlay reused by every render method; loadingView is the
     * small spinning bubble shown after a number is copied.
     */
    private View callerView, loadingView;

    private TelephonyManager telephonyManager;
    /**
     * Only tested for null in onStartCommand, as a marker that call listening setup has already
     * run; registration itself uses callStateCallback or phoneStateListener.
     */
    private CallStatePhoneListener phoneListener;

    private WindowManager windowManager;
    private SharedPreferences prefs, devicePrefs;
    private AppCompatButton reportButton;
    private AppCompatImageView loadingIcon;
    private CountDownTimer rotationTimer;
    /**
     * Created by createHttpClient and reused for lookups, the connectivity check and reports;
     * submitReport calls it without a null check, so it must exist before the report button is
     * tapped.
     */
    private AsyncHttpClient httpClient;
    private PowerManager powerManager;
    private FirebaseUser user;

    private NotificationCompat.Builder notificationBuilder;
    private FirebaseCrashlytics crashLogger;
    private NotificationHelper notificationHelper;

    /**
     * Resolves user-visible strings in the saved app language; onStartCommand rebuilds it when
     * pref_language changes.
     */
    private Context localizedContext;

    private ClipboardManager clipboard;

    public CNService() {
    }

    private boolean isListenerTypeUnknown() {
        // The default "unknown" also applies when the key was never written, so an unset
        // preference counts as unknown too.
        return prefs != null && "unknown".equals(prefs.getString("pref_call_listenerType", "unknown"));
    }

    /**
     * Reloads prefs on each call so settings written by another process are seen. The headers
     * built from devicePrefs are set only when the client is first created, so devicePrefs must be
     * loaded before the first call; onStartCommand does this before any path reaches here. The
     * user agent and response timeout are reapplied on every call.
     */
    private AsyncHttpClient createHttpClient(boolean isIncomingCall) {
        prefs = getSharedPreferences("net.calbevia.lml_preferences", Context.MODE_MULTI_PROCESS);
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
            // No retries are made, so a failed lookup goes straight to the failure handlers
            // instead of being repeated while a call is ringing.
            httpClient.setMaxRetriesAndTimeout(0, 500);
            httpClient.addHeader("Origin", "service");
            httpClient.addHeader("X-ID", devicePrefs.getString("guid", "NOT_SET"));
            httpClient.addHeader("X-SSID", devicePrefs.getString("ssaid", "NOT_SET"));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            httpClient.setUserAgent(DeviceUtils.buildUserAgentForQ(subNumber));
        } else {
            httpClient.setUserAgent(DeviceUtils.buildUserAgent(this, subNumber));
        }

        // Example: an incoming call gets 20000 ms, or 30000 ms with pref_slow_connection on; a
        // copy lookup gets 30000 ms, or 40000 ms with the slow connection option.
        int timeout;
        if (isIncomingCall) {
            // The Service-Type header tells the server whether the request comes from a ringing
            // call (cns) or a copy lookup (cls); isIncomingCall is the current ringing flag.
            httpClient.addHeader("Service-Type", "cns");
            // Incoming call - 20 secs
            timeout = 20000;
        } else {
            httpClient.addHeader("Service-Type", "cls");
            // Copy lookup - 30 secs
            timeout = 30000;
        }

        if (prefs.getBoolean("pref_slow_connection", false)) {
            // Slow connection - + 10 secs
            httpClient.setResponseTimeout(timeout + 10000);
        } else {
            httpClient.setResponseTimeout(timeout);
        }

        return httpClient;
    }

    /**
     * Builds the notification body from the enabled features, one inbox line each, and joins them
     * into the collapsed text. Example: call listener and reject on, copy off gives the text
     * "<call listener>; <reject calls>". With no feature on, the builder keeps the empty text it
     * was given in onCreate. startForeground is called in every case, always with id 1.
     */
    private void startForegroundNotification() {
        if (callListenerEnabled || rejectEnabled || copyListenerEnabled) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            String inboxText = "";
            if (callListenerEnabled) {
                inboxStyle.addLine(localizedContext.getString(StringIds.notificationCallListener));
                inboxText = localizedContext.getString(StringIds.notificationCallListener);

                if (copyListenerEnabled || rejectEnabled) {
                    // A separator is appended only when a later feature will add more text, so the
                    // joined string never ends with "; ".
                    inboxText += "; ";
                }
            }
            if (copyListenerEnabled) {
                inboxStyle.addLine(localizedContext.getString(StringIds.notificationCopyListener));
                inboxText += localizedContext.getString(StringIds.notificationCopyListener);

                if (rejectEnabled) {
                    inboxText += "; ";
                }
            }
            if (rejectEnabled) {
                inboxStyle.addLine(localizedContext.getString(StringIds.notificationRejectCalls));
                inboxText += localizedContext.getString(StringIds.notificationRejectCalls);
            }
            notificationBuilder.setContentText(inboxText);
            notificationBuilder.setStyle(inboxStyle);
        }
        if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.Q)) {
            // On Android 10 and later the foreground service type is passed explicitly as data
            // sync.
            startForeground(1, notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(1, notificationBuilder.build());
        }
        // Set only after startForeground has returned.
        foregroundStarted = true;
    }

    /**
     * state is one of the TelephonyManager CALL_STATE constants. number may be null or empty, for
     * example when the Android 12+ callback runs before the number broadcast arrives. A call log
     * row is written only for a non-zero callType, a non-empty raw number and a number not found
     * in contacts.
     */
    private void handleCallState(int state, String number) {
        // Call log type to record, 0 for none
        int callType = 0;
        String cleanNum = "";

        if (!TextUtils.isEmpty(number)) {
            // Strips every non-digit run, for example "+1 (555) 010-9999" becomes "15550109999";
            // the cleaned form is used for blocking, contacts and lookups, while the raw number is
            // what is stored in the call log.
            cleanNum = number.replaceAll("\\D+", "").trim();
        }

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                ringing = true;
                offHook = false;

                // With no number nothing is rejected or looked up, but ringing is still set, so
                // the later idle or off-hook state is classified correctly.
                if (!TextUtils.isEmpty(cleanNum)) {
                    // Rejection takes precedence: a blocked number is never looked up, even with
                    // the call listener on.
                    if (rejectEnabled && CallerDatabase.isBlocked(cleanNum)) {
                        // The notification and reject record are written only when endCall reports
                        // that the call was ended.
                        if (TelephonyInfo.endCall(this)) {
                            notificationHelper.showNotification(notificationHelper.getRandomId(), notificationHelper.buildRejectNotification(cleanNum));
                            CallerDatabase.recordReject(new NumberEvent(cleanNum));
                        }
                    } else if (callListenerEnabled) {
                        showCallerInfoIfAllowed(cleanNum);
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // ringing is still true only if this call rang first, so an answered incoming call
                // becomes INCOMING_TYPE here and anything else counts as outgoing.
                if (ringing) {
                    callType = CallLog.Calls.INCOMING_TYPE;
                } else {
                    callType = CallLog.Calls.OUTGOING_TYPE;
                }

                ringing = false;
                offHook = true;

                // Answering or dialling removes the overlay; hideCallerView keeps it up instead
                // while a report is still being sent.
                if (viewShown) {
                    hideCallerView();
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Ringing that ends without passing through off-hook is a missed call. An answered
                // call was already recorded at off-hook, so idle writes nothing for it (callType
                // 0).
                if (ringing && !offHook) {
                    callType = CallLog.Calls.MISSED_TYPE;
                } else {
                    callType = 0;
                }

                ringing = false;
                offHook = false;

                if (viewShown) {
                    hideCallerView();
                } else if (!serviceEnabled) {
                    // When the service is disabled it was started only for this call, so it stops
                    // 2 s after the call ends if no overlay had to be hidden; hideCallerView posts
                    // the same delayed stop itself.
                    new Handler().postDelayed(this::stopSelf, 2000);
                }
                break;
            default:
                break;
        }
        // Because the incoming or outgoing type is recorded at off-hook, each answered or placed
        // call yields one row with the off-hook time, and each missed call one row with the idle
        // time.
        if (callType > 0 && !TextUtils.isEmpty(number) && isNotInContacts(cleanNum)) {
            CallerDatabase.insertCallLog(new CallRecord(number, Calendar.getInstance().getTimeInMillis(), callType));
        }
    }

    private void showCallerInfoIfAllowed(String cleanNum) {
        // A second ringing event while an overlay is up or a report is running does not replace
        // the current result.
        if (viewShown || reportInProgress) {
            return;
        }
        // With the listener type "unknown", numbers saved in contacts are not looked up; any other
        // type looks up every number.
        if (isListenerTypeUnknown()) {
            if (isNotInContacts(cleanNum)) {
                startLookup(cleanNum);
            }
        } else {
            startLookup(cleanNum);
        }
    }

    /**
     * Returns false only when READ_CONTACTS is granted and the phone filter query returns at least
     * one row. A missing permission, a null cursor, zero rows or any exception all count as "not
     * in contacts". The finally block closes the cursor even on the early return.
     */
    private boolean isNotInContacts(String cleanNum) {
        if (DeviceUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            Cursor contactsCursor = null;
            try {
                Uri phoneLookupUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(cleanNum));
                contactsCursor = getContentResolver().query(phoneLookupUri,
                        new String[]{ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY},
                        null,
                        null,
                        null);

                if (contactsCursor != null) {
                    if (contactsCursor.getCount() > 0) {
                        return false;
                    }
                }
            } catch (Exception ignored) {
            } finally {
                if (contactsCursor != null) {
                    contactsCursor.close();
                }
            }
        }

        return true;
    }

    private void lookUpNumber(String num) {
        // ringing picks the timeout profile: a ringing call uses the incoming call timeouts, a
        // copy lookup the longer ones.
        httpClient = createHttpClient(ringing);
        RequestParams params = new RequestParams();

        // Which number codes are built depends on whether a user is signed in and on the SDK
        // level. Exactly three codes are required, otherwise an error is shown and no
        // request is sent.
        String[] codes;
        // A signed-in user gets codes from the number and subNumber. Otherwise the codes come from
        // a signature-based builder on Android 10+ or an IMEI-based builder below that.
        if (user != null) {
            codes = DeviceUtils.buildPhoneNumberCodes(num, subNumber);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                codes = DeviceUtils.buildSignatureCodes(this, num);
            } else {
                codes = DeviceUtils.buildImeiCodes(this, num);
            }
        }

        // The three codes are posted as x, y and z in that order; smart=1 is added unless
        // pref_smart_filter is off, which is on by default.
        if (codes != null && codes.length == 3) {
            params.put("x", codes[0]);
            params.put("y", codes[1]);
            params.put("z", codes[2]);
            if (prefs.getBoolean("pref_smart_filter", true)) {
                params.put("smart", 1);
            }

            // The response handlers run later and read the shared fields (phoneNumber, ringing,
            // prefs, callerView), so whatever the service holds at that time is what gets
            // rendered.
            httpClient.get(this, MyApplication.lookupUrl, params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    crashLogger.log("CNS-l-onFailure(JSON)");

                    // Status 0 means no HTTP response arrived at all, so the cause is found from
                    // the throwable instead of the status.
                    switch (statusCode) {
                        case 0:
                            String message = throwable.getMessage();
                            // An unresolvable host is treated as having no internet. A timeout is
                            // checked further by requesting a connectivity endpoint that answers
                            // with an empty 204: if that fails, no internet is shown; if it
                            // succeeds, the lookup server is reported unreachable.
                            if (message != null && message.contains("UnknownHostException")) {
                                // Host could not be resolved
                                showError(localizedContext.getString(StringIds.error), localizedContext.getString(StringIds.noInternet));
                            } else if (throwable instanceof SocketTimeoutException && httpClient != null) {
                                // Ping Google URL to see if connected to the internet
                                httpClient.setTimeout(5000);
                                httpClient.get("http://clients3.google.com/generate_204", new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        crashLogger.log("CNS-l-F(Byte)");
                                        showError(localizedContext.getString(StringIds.error), localizedContext.getString(StringIds.noInternet));
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        crashLogger.log("CNS-l-S(Byte)");
                                        showError(localizedContext.getString(StringIds.error), localizedContext.getString(StringIds.serverUnreachable));
                                    }
                                });
                            } else {
                                showError(localizedContext.getString(StringIds.error), localizedContext.getString(StringIds.errorUnexpected));
                            }
                            break;
                        case 403:
                            showError(localizedContext.getString(StringIds.noResult), localizedContext.getString(StringIds.accessDenied));
                            break;
                        // Even when the number is not found, the server may report that it was
                        // reported before. Example: reports 7, threshold pref_recognise_harasser
                        // 5, auto block on, and insertBlock returns insertedCode. Then endCall is
                        // tried; if it succeeds, only a reject record and a notification are
                        // written and the overlay text is not updated.
                        case 404:
                            if (errorResponse != null) {
                                reported = errorResponse.optBoolean("reported", false);
                                if (reported) {
                                    // A missing reports key counts as 0 here, so a reported flag
                                    // without a count never reaches the harasser threshold.
                                    int reportCount = errorResponse.optInt("reports", 0);
                                    if (reportCount >= prefs.getInt("pref_recognise_harasser", 5)) {
                                        // Reported often enough to count as a harasser
                                        if (prefs.getBoolean("pref_auto_block", false)) {
                                            // Auto block ON
                                            long autoInsertId = CallerDatabase.insertBlock(new BlockEntry(num, "auto"));
                                            // Only a return equal to insertedCode counts as a
                                            // fresh block entry; any other value shows the count
                                            // and the not-found message instead.
                                            if (autoInsertId == CallerDatabase.insertedCode) {
                                                // Added to block list
                                                if (TelephonyInfo.endCall(CNService.this)) {
                                                    // Call ended
                                                    CallerDatabase.recordReject(new NumberEvent(num));
                                                } else {
                                                    // Call could not be ended
                                                    showReportCount(reportCount);
                                                    showError(localizedContext.getString(StringIds.noResult), localizedContext.getString(StringIds.numberNotFound));
                                                }

                                                // Notify that the number was blocked automatically
                                                notificationHelper.showNotification(notificationHelper.getRandomId(), notificationHelper.buildBlockNotification(num));
                                            } else {
                                                showReportCount(reportCount);
                                                showError(localizedContext.getString(StringIds.noResult), localizedContext.getString(StringIds.numberNotFound));
                                            }
                                        } else {
                                            showReportCount(reportCount);
                                            showError(localizedContext.getString(StringIds.noResult), localizedContext.getString(StringIds.numberNotFound));
                                        }
                                    } else {
                                        showError(localizedContext.getString(StringIds.noResult), localizedContext.getString(StringIds.numberNotFound));
                                    }
                                } else {
                                    showError(localizedContext.getString(StringIds.noResult), localizedContext.getString(StringIds.numberNotFound));
                                }
                            } else {
                                showError(localizedContext.getString(StringIds.noResult), localizedContext.getString(StringIds.numberNotFound));
                            }
                            break;
                        case 426:
                            showError(localizedContext.getString(StringIds.noResult), localizedContext.getString(StringIds.updateRequired));
                            break;
                        case 429:
                            // 429 has two meanings, told apart only by the throwable's message:
                            // the exact text "Quota Exceeded" means the quota is used up, and
                            // anything else means too many requests.
                            if ("Quota Exceeded".equals(throwable.getMessage())) {
                                showError(localizedContext.getString(StringIds.noResult), localizedContext.getString(StringIds.quotaExceeded));
                            } else {
                                showError(localizedContext.getString(StringIds.noResult), localizedContext.getString(StringIds.tooManyRequests));
                            }
                            break;
                        case 451:
                            showError(localizedContext.getString(StringIds.noResult), localizedContext.getString(StringIds.unavailableForLegalReasons));
                            break;
                        default:
                            // Unhandled statuses put the code in the title after a J, for example
                            // a 500 gives the error title followed by " J500".
                            showError(localizedContext.getString(StringIds.error) + " J" + statusCode, localizedContext.getString(StringIds.errorUnexpected));
                            break;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    crashLogger.log("CNS-l-onFailure(String)");
                    String message = throwable.getMessage();
                    if (message != null) {
                        showError(localizedContext.getString(StringIds.error) + " S" + statusCode + ": " + message, localizedContext.getString(StringIds.errorUnexpected));
                    } else {
                        showError(localizedContext.getString(StringIds.error) + " S" + statusCode, localizedContext.getString(StringIds.errorUnexpected));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    crashLogger.log("CNS-l-onSuccess");
                    if (response != null) {
                        try {
                            // optString returns "" rather than null for a missing key, which
                            // showResult depends on. harvest becomes the name, owner becomes the
                            // caller and times becomes the accuracy, 0 when absent.
                            String name = response.optString("harvest");
                            String caller = response.optString("owner");
                            int accuracy = response.optInt("times", 0);
                            reported = response.optBoolean("reported", false);

                            int reportCount = 0;
                            if (reported) {
                                // Unlike the 404 path, a reported number without a count is
                                // treated as 5 reports here, which reaches the default threshold
                                // of 5.
                                reportCount = response.optInt("reports", 5);
                                if (reportCount >= prefs.getInt("pref_recognise_harasser", 5)) {
                                    // Reported often enough to count as a harasser
                                    if (ringing && !androidPOrLater) {
                                        // Ringing call before Android 9
                                        if (prefs.getBoolean("pref_auto_block", false)) {
                                            // Auto block ON
                                            long autoInsertId = CallerDatabase.insertBlock(new BlockEntry(num, "auto"));
                                            if (autoInsertId == CallerDatabase.insertedCode) {
                                                // Added to block list
                                                if (TelephonyInfo.endCall(CNService.this)) {
                                                    // Call ended
                                                    CallerDatabase.recordReject(new NumberEvent(num));
                                                } else {
                                                    // Call could not be ended
                                                    showReportCount(reportCount);
                                                    showResult(name, caller, accuracy);
                                                }

                                                // Notify that the number was blocked automatically
                                                notificationHelper.showNotification(notificationHelper.getRandomId(), notificationHelper.buildBlockNotification(num));
                                            } else {
                                                showReportCount(reportCount);
                                                showResult(name, caller, accuracy);
                                            }
                                        } else {
                                            showReportCount(reportCount);
                                            showResult(name, caller, accuracy);
                                        }
                                    } else {
                                        // Not ringing, or Android 9+
                                        showReportCount(reportCount);
                                        showResult(name, caller, accuracy);
                                    }
                                } else {
                                    showResult(name, caller, accuracy);
                                }
                            } else {
                                showResult(name, caller, accuracy);
                            }

                            // History is saved after rendering, with reportCount 0 when the number
                            // was not reported; this is the record that local history lookups read
                            // back.
                            if (prefs.getBoolean("pref_history", true)) {
                                CallerDatabase.saveLookup(new HistoryEntry(num, name, accuracy, reportCount));
                            }
                        } catch (Exception e) {
                            crashLogger.recordException(e);
                            showError(localizedContext.getString(StringIds.error), localizedContext.getString(StringIds.invalidResponse));
                        }
                    } else {
                        showError(localizedContext.getString(StringIds.error), localizedContext.getString(StringIds.invalidResponse));
                    }
                }
            });
        } else {
            // Shown when the code builders return null or not exactly three entries; no request is
            // sent.
            showError(localizedContext.getString(StringIds.error), "ENC-NUM NULL/NT3");
        }
    }

    /**
     * Acts only on a plain text first clip item that DeviceUtils.normalizeLocalNumber accepts; a
     * null result means the text is not taken as a number. Copies made while this app is in the
     * foreground are ignored, so copying inside the app does not trigger a lookup.
     */
    private void checkClipboard() {
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null && clipData.getDescription().hasMimeType("text/plain")) {
                if (clipData.getItemAt(0) != null && clipData.getItemAt(0).getText() != null) {
                    String clipText = DeviceUtils.normalizeLocalNumber(clipData.getItemAt(0).getText().toString());
                    if (clipText != null) {
                        // Make sure app isn't in the foreground
                        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                        boolean running = false;
                        if (activityManager != null) {
                            // running becomes true when any process in the list is in the
                            // foreground and its name matches the package name.
                            for (ActivityManager.RunningAppProcessInfo apInfo : activityManager.getRunningAppProcesses()) {
                                if (apInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && this.getPackageName().equalsIgnoreCase(apInfo.processName)) {
                                    running = true;
                                }
                            }
                        }
                        if (!running) {
                            // The number is stored now and the bubble shown; the lookup itself
                            // waits until the bubble is tapped.
                            phoneNumber = clipText;
                            showLoadingWindow();
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates a fresh overlay on each call and replaces callerView, so text from an earlier
     * lookup is discarded. The close button leads to hideCallerView and the report button to
     * submitReport.
     */
    private void initCallerView() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        if (layoutInflater != null) {
            callerView = layoutInflater.inflate(LayoutIds.callerView, null, false);
        } else {
            stopSelf();
        }

        // If the inflater is null, stopSelf is only requested and execution continues to this
        // line.
        AppCompatImageView closeButton = callerView.findViewById(ViewIds.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCallerView();
            }
        });

        reportButton = callerView.findViewById(ViewIds.reportButton);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReport();
            }
        });
    }


    /**
     * Pairs registerCallListener with unregisterCallListener so that each registers or unregisters
     * at most once per registration.
     */
    private boolean telephonyRegistered = false;

    /**
     * Combines TelephonyCallback with its CallStateListener interface, so a single anonymous
     * instance can be passed to registerTelephonyCallback.
     */
    private abstract static class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    }

    /**
     * Stores the number from the local broadcast so the next Android 12+ call state callback can
     * pass it to handleCallState; a broadcast without the extra leaves the previous number in
     * place.
     */
    private final BroadcastReceiver incomingNumberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("LMLAppLog", "Incoming number broadcast received");
            if (intent.hasExtra("INCOMING_NUMBER")) {
                incomingNumber = intent.getStringExtra("INCOMING_NUMBER");
            }
        }
    };

    /**
     * Created only on Android 12+, null otherwise; phoneStateListener is the reverse, so
     * registerCallListener and unregisterCallListener choose between them with the same SDK check.
     */
    private final CallStateCallback callStateCallback = DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.S)
            ? new CallStateCallback() {
        @Override
        public void onCallStateChanged(int state) {
            Log.d("LMLAppLog", "Call state callback received");
            handleCallState(state, incomingNumber);
        }
    } : null;

    private final PhoneStateListener phoneStateListener = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? new PhoneStateListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onCallStateChanged(int state, String number) {
            handleCallState(state, number);
        }
    } : null;

    /**
     * Assigned to phoneListener in onStartCommand.
     */
    private final class CallStatePhoneListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String number) {
            handleCallState(state, number);
        }
    }

    /**
     * On Android 12+ the number receiver and the telephony callback are registered together, with
     * callbacks delivered on the main executor. Older systems use listen with LISTEN_CALL_STATE on
     * the deprecated listener.
     */
    private void registerCallListener() {
        TelephonyManager telephonyService = (TelephonyManager) CNService.this.getSystemService(Context.TELEPHONY_SERVICE);
        if (!telephonyRegistered) {
            if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.S)) {
                LocalBroadcastManager.getInstance(this)
                        .registerReceiver(incomingNumberReceiver, new IntentFilter("INCOMING_NUMBER_ACTION"));
                telephonyService.registerTelephonyCallback(CNService.this.getMainExecutor(), callStateCallback);
            } else {
                telephonyService.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            telephonyRegistered = true;
        }
    }

    /**
     * With a report in flight, the overlay stays, shows a wait message and the method runs again
     * every second until the report's onFinish clears the flag. Otherwise it cancels requests,
     * removes the overlay if it is attached and releases both views. The delayed stopSelf at the
     * end runs on both branches, so with the service disabled each retry also queues a stop 2 s
     * later.
     */
    private void hideCallerView() {
        // reportInProgress is set only by submitReport, from onStart until onFinish. While a
        // report is in flight the overlay stays up, shows a wait message and is retried every
        // second until onFinish clears the flag.
        if (reportInProgress) {
            // Wait for the report request to finish
            showError(localizedContext.getString(StringIds.pleaseWait), localizedContext.getString(StringIds.reportInProgress));
            // Try again in 1 second
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideCallerView();
                }
            }, 1000);
        } else {
            if (httpClient != null) {
                // Cancels requests started with this service as their context, so a pending lookup
                // stops once its overlay is being removed.
                httpClient.cancelRequests(this, true);
            }

            if (windowManager == null) {
                windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            }

            try {
                // A null window token means the view is not attached, so removal is attempted only
                // for a view that is on screen.
                if (windowManager != null && callerView != null && callerView.getWindowToken() != null) {
                    windowManager.removeViewImmediate(callerView);
                    viewShown = false;
                    DeviceUtils.recycleView(callerView);
                    callerView = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (loadingView != null) {
                DeviceUtils.recycleView(loadingView);
                loadingView = null;
            }
        }

        if (!serviceEnabled) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, 2000);
        }
    }

    /**
     * Removal happens only while overlayCount is above 0. Resetting the count to 0 lets
     * onPrimaryClipChanged react to the next copy.
     */
    private void hideLoadingView() {
        try {
            if (overlayCount > 0 && loadingView != null && windowManager != null) {
                windowManager.removeViewImmediate(loadingView);
                overlayCount = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current phoneNumber as n to the report URL. onStart disables the button and sets
     * reportInProgress, and onFinish clears the flag after either outcome; hideCallerView waits on
     * that flag. Requires httpClient to have been created.
     */
    private void submitReport() {
        RequestParams params = new RequestParams();
        params.put("n", phoneNumber);

        httpClient.get(this, MyApplication.reportUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                crashLogger.log("CNS-r-failure(JSON)");
                if (reportButton != null) {
                    reportButton.setBackgroundResource(DrawableIds.reportFailed);
                    reportButton.setText(StringIds.error);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                crashLogger.log("CNS-r-failure(String)");
                if (reportButton != null) {
                    reportButton.setBackgroundResource(DrawableIds.reportFailed);
                    reportButton.setText(StringIds.error);
                }
            }

            @Override
            public void onFinish() {
                // Runs after the success or failure handler, so the hide retry loop ends only once
                // the button shows its final state.
                reportInProgress = false;
            }

            @Override
            public void onStart() {
                crashLogger.log("CNS-r-start");
                if (reportButton != null) {
                    // Show the sending state
                    reportButton.setBackgroundResource(DrawableIds.reportSending);
                    reportButton.setText(StringIds.pleaseWait);
                    reportButton.setEnabled(false);
                }
                reportInProgress = true;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                crashLogger.log("CNS-r-success");

                try {
                    if (reportButton != null) {
                        // Only status true counts as sent; false, a missing key or any other reply
                        // shows the error state.
                        if (response.optBoolean("status", false)) {
                            reportButton.setBackgroundResource(DrawableIds.reportSent);
                            reportButton.setText(StringIds.reportSent);
                        } else {
                            reportButton.setBackgroundResource(DrawableIds.reportFailed);
                            reportButton.setText(StringIds.error);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    crashLogger.recordException(e);
                }
            }
        });
    }

    // Sets background of caller banner and shows the report count
    private void showReportCount(int reportCount) {
        if (callerView == null) {
            callerView = LayoutInflater.from(this).inflate(LayoutIds.callerView, null, false);
        }

        if (callerView != null) {
            LinearLayout callerBox = callerView.findViewById(ViewIds.callerBox);
            callerBox.setBackgroundResource(DrawableIds.callerBoxReported);

            if (phoneNumber != null) {
                TextView reportAlert = callerView.findViewById(ViewIds.reportAlert);
                reportAlert.setText(localizedContext.getString(StringIds.reportedTimes, reportCount));
                reportAlert.setVisibility(View.VISIBLE);
            }
        } else {
            crashLogger.log("CNS setBR callerBox is null");
        }
    }

    /**
     * Builds a full-width, content-height overlay that can show over the lock screen, keeps the
     * screen on and never takes focus, so the call screen behind it still gets input.
     * pref_call_info_position "bottom" or "top" pins it to that edge; any other value centres it.
     * The rows are reset to a searching state before the result arrives.
     */
    private void showCallerWindow() {
        prefs = getSharedPreferences("net.calbevia.lml_preferences", Context.MODE_MULTI_PROCESS);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        if (prefs != null) {
            String callInfoPos = prefs.getString("pref_call_info_position", "centre");
            switch (callInfoPos) {
                case "bottom":
                    windowParams.gravity = Gravity.BOTTOM;
                    break;
                case "top":
                    windowParams.gravity = Gravity.TOP;
                    break;
                default:
                    windowParams.gravity = Gravity.CENTER_VERTICAL;
                    break;
            }
        } else {
            windowParams.gravity = Gravity.CENTER_VERTICAL;
        }

        if (callerView != null) {
            AppCompatTextView txtAccuracy = callerView.findViewById(ViewIds.txtAccuracy);
            if (txtAccuracy != null) {
                txtAccuracy.setVisibility(View.GONE);
            }

            TextView txtNumber = callerView.findViewById(ViewIds.txtNumber);
            if (txtNumber != null) {
                if (phoneNumber != null) {
                    txtNumber.setText(phoneNumber);
                } else {
                    txtNumber.setVisibility(View.GONE);
                }
            }

            TextView txtHarvest = callerView.findViewById(ViewIds.txtHarvest);
            TextView txtOwner = callerView.findViewById(ViewIds.txtOwner);

            if (txtHarvest != null) {
                txtHarvest.setText(StringIds.searching);
            }

            if (txtOwner != null) {
                txtOwner.setText(StringIds.pleaseWait);
            }
        }

        try {
            // Adds only when no overlay is marked as shown; a view that is still attached is
            // removed first so it is not added twice.
            if (windowManager != null && callerView != null && !viewShown) {
                if (callerView.getWindowToken() != null) {
                    try {
                        windowManager.removeViewImmediate(callerView);
                    } catch (Exception e) {
                        crashLogger.log("Tried to remove window (show)-1");
                        crashLogger.recordException(e);
                    }
                }
                windowManager.addView(callerView, windowParams);
                viewShown = true;
            }
        } catch (IllegalStateException e) {
            try {
                windowManager.removeViewImmediate(callerView);
                windowManager.addView(callerView, windowParams);
                viewShown = true;
            } catch (Exception ex) {
                crashLogger.log("Tried to remove & add window (show)");
                crashLogger.recordException(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            crashLogger.log("Tried to add window (show)");
            crashLogger.recordException(e);
        }
    }

    /**
     * Runs when the loading bubble is tapped. It removes the bubble, hides the report button and
     * opens the overlay, then answers from local history when both history preferences allow it
     * and an entry exists, or else starts a network lookup.
     */
    private void lookUpCopiedNumber() {
        // Make sure loading view is gone
        if (windowManager != null && overlayCount > 0) {
            try {
                if (loadingView != null) {
                    windowManager.removeViewImmediate(loadingView);
                }
                overlayCount = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Hide report button
        reportButton.setVisibility(View.INVISIBLE);

        // Show call caller window
        showCallerWindow();

        // Show caller information from local database
        HistoryEntry localEntry = null;
        if (prefs.getBoolean("pref_history", true) && prefs.getBoolean("pref_history_lookup", true)) {
            localEntry = CallerDatabase.findLookup(phoneNumber);
        }
        if (localEntry != null) {
            showResult(localEntry.getName(), "", localEntry.getAccuracy());
        } else {
            lookUpNumber(phoneNumber);
        }
    }

    /**
     * Shows a small bubble near the top of the screen, on the start side for "ar" and the end side
     * otherwise. The bubble spins for 5 s; a tap within that time starts the lookup, otherwise it
     * is removed and nothing is looked up.
     */
    private void showLoadingWindow() {
        loadingView = LayoutInflater.from(this).inflate(LayoutIds.loadingView, null, false);
        loadingIcon = loadingView.findViewById(ViewIds.loadingIcon);
        loadingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotationTimer.cancel();
                lookUpCopiedNumber();
            }
        });
        // Ticks about every 600 ms across 5000 ms, each starting a 500 ms rotation, so one spin
        // ends before the next begins.
        rotationTimer = new CountDownTimer(5000, 600) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (loadingIcon != null) {
                    // Alternates the target: from 0 it turns a full 360, from 360 it turns back to
                    // 0, so each tick produces a visible spin.
                    float targetRotation = (loadingIcon.getRotation() == 360) ? 0 : 360;
                    ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(loadingIcon, "rotation", targetRotation);
                    rotateAnimation.setDuration(500);
                    rotateAnimation.start();
                }
            }

            @Override
            public void onFinish() {
                hideLoadingView();
            }
        };
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        if (language.equals("ar")) {
            windowParams.gravity = Gravity.TOP | Gravity.START;
        } else {
            windowParams.gravity = Gravity.TOP | Gravity.END;
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Example: 2400 px high at density 3.0 gives 800, then 800 * 25 / 100 = 200, used as the
        // vertical offset.
        windowParams.y = (int) (displayMetrics.heightPixels / displayMetrics.density) * 25 / 100;

        try {
            if (windowManager != null && loadingView != null) {
                windowManager.addView(loadingView, windowParams);
                overlayCount++;
                // The timer starts only after the bubble was added, so onFinish always has a view
                // to remove.
                rotationTimer.start();

                // A fresh caller view and report button are inflated for each copy lookup.
                // lookUpCopiedNumber relies on reportButton being set here before any tap.
                initCallerView();
            }
        } catch (IllegalStateException e) {
            try {
                if (windowManager != null) {
                    if (loadingView != null) {
                        windowManager.removeViewImmediate(loadingView);
                    }

                    windowManager.addView(loadingView, windowParams);
                    overlayCount++;
                    rotationTimer.start();

                    initCallerView();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                crashLogger.recordException(ex);
            }
        } catch (SecurityException e) {
            // A SecurityException here is taken to mean the overlay cannot be shown, so the
            // service stops.
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
            crashLogger.recordException(e);
        }
    }

    /**
     * Writes the title into the name row and the message into the owner row, and hides the
     * accuracy badge. The report alert stays visible only when the last response set reported, so
     * a reported number keeps its warning above the error.
     */
    private void showError(String title, String message) {
        if (callerView == null) {
            callerView = LayoutInflater.from(this).inflate(LayoutIds.callerView, null, false);
        }

        TextView txtNumber = callerView.findViewById(ViewIds.txtNumber);
        TextView reportAlert = callerView.findViewById(ViewIds.reportAlert);
        if (txtNumber != null) {
            if (phoneNumber != null) {
                txtNumber.setText(phoneNumber);
                txtNumber.setVisibility(View.VISIBLE);
                if (!reported) {
                    reportAlert.setVisibility(View.GONE);
                }
            } else {
                txtNumber.setVisibility(View.GONE);
                reportAlert.setVisibility(View.GONE);
            }
        } else {
            crashLogger.log("CNS showM numTextView is null");
        }

        TextView txtAccuracy = callerView.findViewById(ViewIds.txtAccuracy);
        if (txtAccuracy != null) {
            txtAccuracy.setVisibility(View.GONE);
        } else {
            crashLogger.log(" CNS showM txtAccuracy is null");
        }

        TextView txtHarvest = callerView.findViewById(ViewIds.txtHarvest);
        TextView txtOwner = callerView.findViewById(ViewIds.txtOwner);

        if (txtHarvest != null) {
            txtHarvest.setText(title);
            txtHarvest.setVisibility(View.VISIBLE);
        } else {
            crashLogger.log("CNS showM cnhTextView is null");
        }

        if (txtOwner != null) {
            txtOwner.setText(message);
            txtOwner.setVisibility(View.VISIBLE);
        } else {
            crashLogger.log("CNS showM) cnoTextView is null");
        }
    }

    /**
     * Renders a lookup result into the overlay. The accuracy colour uses the times value: 5 or
     * more is high, 3 or 4 is medium and 2 or less is low, for example times 3 gives the medium
     * colour.
     */
    private void showResult(String name, String caller, int accuracy) {
        if (callerView == null) {
            callerView = LayoutInflater.from(this).inflate(LayoutIds.callerView, null, false);
        }

        TextView txtNumber = callerView.findViewById(ViewIds.txtNumber);
        TextView reportAlert = callerView.findViewById(ViewIds.reportAlert);
        if (txtNumber != null) {
            if (phoneNumber != null) {
                txtNumber.setText(phoneNumber);
                txtNumber.setVisibility(View.VISIBLE);
                if (!reported) {
                    reportAlert.setVisibility(View.GONE);
                }
            } else {
                txtNumber.setVisibility(View.GONE);
                reportAlert.setVisibility(View.GONE);
            }
        } else {
            crashLogger.log("CNS showN numTextView is null");
        }

        TextView txtHarvest = callerView.findViewById(ViewIds.txtHarvest);
        TextView txtOwner = callerView.findViewById(ViewIds.txtOwner);

        if (txtHarvest != null) {
            // name and caller must not be null. optString gives "" for missing keys, and an
            // empty value hides its row. Local history passes "" as the caller, so the owner row
            // is hidden.
            if (name.isEmpty()) {
                txtHarvest.setVisibility(View.GONE);
            } else {
                txtHarvest.setText(name);
                txtHarvest.setVisibility(View.VISIBLE);
            }
        } else {
            crashLogger.log("CNS showN cnhTextView is null");
        }

        if (txtOwner != null) {
            if (caller.isEmpty()) {
                txtOwner.setVisibility(View.GONE);
            } else {
                txtOwner.setText(caller);
                txtOwner.setVisibility(View.VISIBLE);
            }
        } else {
            crashLogger.log("CNS showN cnoTextView is null");
        }

        AppCompatTextView txtAccuracy = callerView.findViewById(ViewIds.txtAccuracy);
        if (txtAccuracy != null) {
            if (accuracy > 4) {
                txtAccuracy.setBackgroundResource(ColorIds.accuracyHigh);
            } else if (accuracy > 2) {
                txtAccuracy.setBackgroundResource(ColorIds.accuracyMedium);
            } else {
                txtAccuracy.setBackgroundResource(ColorIds.accuracyLow);
            }

            txtAccuracy.setVisibility(View.VISIBLE);
        } else {
            crashLogger.log("CNS showN txtAccuracy is null");
        }
    }

    /**
     * Mirrors registerCallListener, unregistering with the same SDK split and clearing the flag so
     * a later registration can run.
     */
    private void unregisterCallListener() {
        TelephonyManager telephonyService = (TelephonyManager) CNService.this.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyRegistered) {
            if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.S)) {
                telephonyService.unregisterTelephonyCallback(callStateCallback);
                LocalBroadcastManager.getInstance(this).unregisterReceiver(incomingNumberReceiver);
            } else {
                telephonyService.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            telephonyRegistered = false;
        }
    }

    /**
     * Normalizes the number, and a null result ends here with no overlay. Otherwise it inflates a
     * fresh overlay and sets the report button: hidden when pref_show_report_btn is off, shown
     * only when there is a recent call with the number if pref_report_btn_show_condition is on,
     * and shown otherwise. The lookup task is then posted.
     */
    public void startLookup(String number) {
        prefs = getSharedPreferences("net.calbevia.lml_preferences", Context.MODE_MULTI_PROCESS);
        phoneNumber = DeviceUtils.normalizeLocalNumber(number);
        if (phoneNumber != null) {
            initCallerView();

            // Report button visibility
            if (prefs.getBoolean("pref_show_report_btn", true)) {
                if (prefs.getBoolean("pref_report_btn_show_condition", false)) {
                    if (CallerDatabase.hasRecentCall(phoneNumber)) {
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

            Handler handler = new Handler();
            Runnable lookupTask = new Runnable() {
                @Override
                public void run() {
                    // Checked when the task runs, so a call that was answered or ended before a
                    // delayed run gets no overlay.
                    if (ringing) {
                        if (DeviceUtils.isNetworkAvailable(CNService.this)) {
                            showCallerWindow();
                            lookUpNumber(phoneNumber);
                        } else {
                            // Otherwise only use the local lookup history
                            HistoryEntry localEntry = null;
                            if (prefs != null && prefs.getBoolean("pref_history", true)
                                    && prefs.getBoolean("pref_history_lookup", true)) {
                                localEntry = CallerDatabase.findLookup(phoneNumber);
                            }
                            if (localEntry != null) {
                                showCallerWindow();
                                showResult(localEntry.getName(), "", localEntry.getAccuracy());
                            }
                        }
                    }
                }
            };

            if (powerManager == null) {
                powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            }
            // Normally the task is posted at once. In idle or power save mode it is still posted
            // at once when pref_call_listener_notification is on (the default); otherwise it waits
            // 1000 ms.
            if (!powerManager.isDeviceIdleMode() && !powerManager.isPowerSaveMode()) {
                handler.post(lookupTask);
            } else if (prefs.getBoolean("pref_call_listener_notification", true)) {
                handler.post(lookupTask);
            } else {
                // Idle or power save mode: wait a second before the lookup
                handler.postDelayed(lookupTask, 1000);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context in the locale chosen by LocaleManager.applyDeviceLocale before
        // the service uses any resources.
        super.attachBaseContext(LocaleManager.applyDeviceLocale(base));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; nothing can bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        // On Android 9+ the process gets its own WebView data directory suffix and WebView is then
        // disabled in this process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WebView.setDataDirectorySuffix("service");
            WebView.disableWebView();
        }
        // stopSelf only requests a stop, so the rest of onCreate still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !DeviceUtils.hasPermission(this, Manifest.permission.FOREGROUND_SERVICE)) {
            // Foreground service permission needed and not granted
            stopSelf();
        }
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        FirebaseApp.initializeApp(this);
        // The signed-in user is read once here; onStartCommand and lookUpNumber use this value
        // later.
        user = FirebaseAuth.getInstance().getCurrentUser();
        crashLogger = FirebaseCrashlytics.getInstance();

        language = LocaleManager.getSavedLanguage(this);
        localizedContext = LocaleManager.applySavedLocale(this);
        notificationHelper = new NotificationHelper(this);
        // Created with empty text; startForegroundNotification fills in the feature lines on each
        // start.
        notificationBuilder = notificationHelper.buildOngoingNotification("");

        initialized = true;
        windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            androidPOrLater = true;
        }

        if (MyApplication.getInstance().isActive()) {
            setTheme(StyleIds.themeActive);
        } else {
            setTheme(StyleIds.themeDefault);
        }
    }

    /**
     * Removes the clipboard listener, the call listener and pending requests, cancels the spinner
     * before removing the bubble so the timer's onFinish cannot run later, and removes the result
     * overlay if it is still attached.
     */
    @Override
    public void onDestroy() {
        if (clipboard != null) {
            clipboard.removePrimaryClipChangedListener(this);
            clipboard = null;
        }

        unregisterCallListener();

        if (httpClient != null) {
            httpClient.cancelRequests(this, true);
            httpClient = null;
        }

        // The spinner stops and any overlay still on screen is taken down with the service.
        if (rotationTimer != null) rotationTimer.cancel();
        hideLoadingView();
        if (windowManager != null && callerView != null && callerView.getWindowToken() != null) windowManager.removeViewImmediate(callerView);

        windowManager = null;
        prefs = null;

        loadingIcon = null;

        rotationTimer = null;

        DeviceUtils.recycleView(callerView);
        DeviceUtils.recycleView(loadingView);

        super.onDestroy();
    }

    @Override
    public void onPrimaryClipChanged() {
        // prefs is loaded in onStartCommand before the clipboard listener is registered, so it is
        // set whenever this callback runs.
        if (prefs.getBoolean("pref_copy_listener", true) && overlayCount == 0) {
            // Only when no loading overlay is shown
            checkClipboard();
        }
    }

    /**
     * Re-reads every preference on each start, so settings changes take effect when the service is
     * started again. Example: Android 11 with all preferences on and overlay permission granted
     * leaves only the call listener enabled, because rejection is off from Android 9 and copy
     * listening from Android 10.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prefs = getSharedPreferences("net.calbevia.lml_preferences", Context.MODE_MULTI_PROCESS);
        devicePrefs = getSharedPreferences("device_id.xml", Context.MODE_MULTI_PROCESS);

        // Both sides use "ar" as the default, so the localized context is rebuilt only when the
        // saved language differs from the one in use.
        if (!language.equals(prefs.getString("pref_language", "ar"))) {
            language = prefs.getString("pref_language", "ar");
            localizedContext = LocaleManager.applySavedLocale(this);
        }

        subNumber = devicePrefs.getString("sub_number", "NOT_SET");
        // "NOT_SET" means no stored number; a signed-in user's phone number is used then, and it
        // may be null or empty.
        if (subNumber.equals("NOT_SET") && user != null) {
            subNumber = user.getPhoneNumber();
        }


        serviceEnabled = prefs.getBoolean("pref_lml_service", true);
        callListenerEnabled = prefs.getBoolean("pref_call_listener", true);
        // Copy listening and rejection require the service preference, but the call listener does
        // not, so a disabled service can still handle a one-shot CALL_STATE intent further down.
        copyListenerEnabled = serviceEnabled && prefs.getBoolean("pref_copy_listener", true);
        rejectEnabled = serviceEnabled && prefs.getBoolean("pref_reject", true);
        // androidPOrLater is true only from Android 9 and is used as a version check.
        // Rejection is off there, and the copy listener is also off from Android 10.
        if (androidPOrLater) {
            // Android 9+: no call rejection
            rejectEnabled = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+: no copy listener
                copyListenerEnabled = false;
            }
        }
        // Without overlay permission no result can be shown, so both lookup features are turned
        // off; rejection does not need an overlay and is left as it is.
        hasOverlayPermission = DeviceUtils.canDrawOverlays(this);
        if (!hasOverlayPermission) {
            // If overlay permission is not present, can't show any lookup options
            callListenerEnabled = false;
            copyListenerEnabled = false;
        }

        // With neither calls nor rejection needed, or without the required permission
        // (READ_CALL_LOG on Android 9+, READ_PHONE_STATE below), the call listener is taken down
        // and its helpers are dropped.
        if (!callListenerEnabled && !rejectEnabled) {
            if (telephonyManager != null) {
                unregisterCallListener();
                telephonyManager = null;
            }
            phoneListener = null;
            powerManager = null;
        } else if (DeviceUtils.hasPermission(this, androidPOrLater ? Manifest.permission.READ_CALL_LOG : Manifest.permission.READ_PHONE_STATE)) {
            // A null phoneListener marks the first setup. Later starts only unregister, and only
            // when the service has been turned off.
            if (phoneListener == null) {
                phoneListener = new CallStatePhoneListener();

                if (callListenerEnabled) {
                    if (powerManager == null) {
                        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    }
                    if (httpClient == null) {
                        httpClient = createHttpClient(ringing);
                    }
                } else {
                    powerManager = null;
                }
                // Telephony is registered only for an enabled service; a disabled one receives
                // call states through start intents instead.
                if (serviceEnabled && telephonyManager == null) {
                    telephonyManager = (TelephonyManager) CNService.this.getSystemService(Context.TELEPHONY_SERVICE);
                    registerCallListener();
                }
            } else {
                if (!serviceEnabled && telephonyManager != null) {
                    unregisterCallListener();
                    telephonyManager = null;
                }
            }
        } else {
            if (telephonyManager != null) {
                unregisterCallListener();
                telephonyManager = null;
            }
            phoneListener = null;
            powerManager = null;
        }

        if (copyListenerEnabled) {
            // Copy-listener
            if (clipboard == null) {
                clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.addPrimaryClipChangedListener(this);

                    if (httpClient == null) {
                        httpClient = createHttpClient(ringing);
                    }
                }
            }
        } else if (clipboard != null) {
            clipboard.removePrimaryClipChangedListener(this);
            clipboard = null;
        }

        // The notification is posted on every start, before any of the stopSelf requests below.
        startForegroundNotification();

        if (!callListenerEnabled && !rejectEnabled && !copyListenerEnabled) {
            // There's nothing to do
            stopSelf();
        }

        // Guarded so the database is initialized only once per process.
        if (!DatabaseManager.isInitialized()) {
            DatabaseManager.initialize(this.getApplicationContext());
        }

        if (MyApplication.lookupUrl == null) {
            // Lookup URL is missing
            stopSelf();
        }

        // An enabled service with work to do reschedules itself with 1800000 ms (30 minutes) and
        // asks to be restarted if killed. Otherwise a CALL_STATE intent is handled once, with a
        // missing state extra reading as 0 (CALL_STATE_IDLE), and any other start stops the
        // service.
        if (serviceEnabled && (callListenerEnabled || rejectEnabled || copyListenerEnabled)) {
            DeviceUtils.scheduleService(this, 1800000L);
            return START_STICKY;
        } else {
            if (callListenerEnabled && intent != null && "net.calbevia.lml.service.action.CALL_STATE".equals(intent.getAction())) {
                int callState = intent.getIntExtra("net.calbevia.lml.service.extra.CALL_STATE", 0);
                String callNumber = intent.getStringExtra("net.calbevia.lml.extra.CALL_NUMBER");
                handleCallState(callState, callNumber);
            } else {
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }
}
