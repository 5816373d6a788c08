/*
 * Static helpers for device identity, network state, HTTP client setup, scheduling of CNService
 * and view cleanup. createHttpClient takes ids from two preference files and a user agent from
 * buildUserAgent or buildUserAgentForQ; both use normalizeLocalNumber, and below API 29
 * buildUserAgent also uses getImei and getDeviceSerial. The three build...Codes methods share one
 * scheme: a source string is cut into three parts, a zero part gets a digit put in front, and each
 * part multiplies a prefixed slice of the second argument. Each returns a three-element array
 * whose entries stay null when no code is built.
 */
package app.network;

import com.google.android.gms.ads.AdSize;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import com.loopj.android.http.AsyncHttpClient;

import java.util.Locale;

import net.calbevia.lml.service.CNService;

public abstract class DeviceUtils {
    public static boolean canDrawOverlays(final Context context) {
        return Settings.canDrawOverlays(context);
    }
    
    public static void cancelServiceAlarm(final Context context) {
        final Intent intent = new Intent(context.getApplicationContext(), CNService.class);
        final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Request code, intent and flags match those in scheduleService, so the PendingIntent
        // found here is the one its alarm holds; if they differed, the cancel would not match the
        // alarm.
        final PendingIntent foregroundService = PendingIntent.getForegroundService(context.getApplicationContext(), 1991, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (alarmManager != null) {
            alarmManager.cancel(foregroundService);
        }
    }
    
    /**
     * Releases the drawables and children of the view tree recursively,
     * then asks for a garbage collection.
     */
    public static void recycleView(final View view) {
        releaseView(view);
        System.gc();
    }
    
    public static AdSize getAdSize(final Activity activity) {
        final Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(outMetrics);
        // Converts the display width from pixels to dp for the adaptive banner; e.g. 1080 px at
        // density 2.75 is 392.7, and the cast gives 392.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int)(outMetrics.widthPixels / outMetrics.density));
    }
    
    public static AsyncHttpClient createHttpClient(final Context context) {
        // MODE_MULTI_PROCESS makes reads reload a file that was changed, so values written by
        // another process of the app can be seen.
        final SharedPreferences sharedPreferences = context.getSharedPreferences("net.calbevia.lml_preferences", Context.MODE_MULTI_PROCESS);
        final SharedPreferences deviceIdPreferences = context.getSharedPreferences("device_id.xml", Context.MODE_MULTI_PROCESS);
        // The stored number goes only into the user agent, after normalizeLocalNumber; the default
        // NOT_SET has no digits, fails to normalise and ends up as an empty field.
        final String subNumber = deviceIdPreferences.getString("sub_number", "NOT_SET");
        final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // No retries are made; the second argument is the pause between retries.
        asyncHttpClient.setMaxRetriesAndTimeout(0, 500);
        asyncHttpClient.addHeader("Origin", "service");
        asyncHttpClient.addHeader("Service-Type", "cns");
        // Ids missing from the device id file are sent as the literal text NOT_SET rather than
        // left out.
        asyncHttpClient.addHeader("X-ID", deviceIdPreferences.getString("guid", "NOT_SET"));
        asyncHttpClient.addHeader("X-SSID", deviceIdPreferences.getString("ssaid", "NOT_SET"));
        // From API 29 the user agent leaves the device id and serial fields empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            asyncHttpClient.setUserAgent(buildUserAgentForQ(subNumber));
        }
        else {
            asyncHttpClient.setUserAgent(buildUserAgent(context, subNumber));
        }
        // Response timeout in milliseconds: 30 s when the slow connection preference is on,
        // otherwise 20 s.
        if (sharedPreferences.getBoolean("pref_slow_connection", false)) {
            asyncHttpClient.setResponseTimeout(30000);
        }
        else {
            asyncHttpClient.setResponseTimeout(20000);
        }
        return asyncHttpClient;
    }
    
    /**
     * 根据手机号码生成一串数值
     */
    public static String[] buildPhoneNumberCodes(final String s, final String s2) {
        // All three entries stay null unless the number normalises and every part parses.
        final String[] array = new String[3];
        final String normalizeLocalNumber = normalizeLocalNumber(s2);
        if (normalizeLocalNumber != null) {
            try {
                // The normalised form has ten characters, e.g. 0912345678 gives last 678, middle
                // 345 and first 912, with the leading 0 skipped; a part of 000 becomes 2000
                // instead of 0.
                final int lastPart = Integer.parseInt(normalizeLocalNumber.substring(7));
                final int last = lastPart == 0 ? Integer.parseInt("2" + normalizeLocalNumber.substring(7)) : lastPart;
                final int middlePart = Integer.parseInt(normalizeLocalNumber.substring(4, 7));
                final int middle = middlePart == 0 ? Integer.parseInt("2" + normalizeLocalNumber.substring(4, 7)) : middlePart;
                final int firstPart = Integer.parseInt(normalizeLocalNumber.substring(1, 4));
                final int first = firstPart == 0 ? Integer.parseInt("2" + normalizeLocalNumber.substring(1, 4)) : firstPart;
                // s needs at least seven characters; its slices 1-3, 4-6 and 7 onward each get a 2
                // in front, e.g. 0123456789 gives 2123, 2456 and 2789, so the first code is 2123
                // times 345, which is 732435.
                final int code1 = Integer.parseInt("2" + s.substring(1, 4));
                final int code2 = Integer.parseInt("2" + s.substring(4, 7));
                final int code3 = Integer.parseInt("2" + s.substring(7));
                // The pairing crosses over: the first slice of s multiplies the middle part, the
                // second multiplies the first part, and only the third pairs with its own
                // position.
                array[0] = String.valueOf(code1 * middle);
                array[1] = String.valueOf(code2 * first);
                array[2] = String.valueOf(code3 * last);
            }
            catch (NumberFormatException ex) {
                // the values stay unset when a part does not parse
            }
        }
        return array;
    }
    
    /**
     * 根据设备IMEI生成一串数值
     */
    public static String[] buildImeiCodes(final Context context, final String s) {
        // getImei returns no_imei when there is no valid id, and then the codes stay null; any
        // other value has passed isValidImei and so has 15 or 16 digits.
        final String imei = getImei(context);
        final String[] array = new String[3];
        if (!"no_imei".equals(imei)) {
            // Parts are cut from the end: with 15 digits last is digits 12-14, middle 9-11 and
            // first 6-8, and a 16th digit goes to last; digits 0-5 are not used. A zero part gets
            // a 1 in front, so 000 becomes 1000.
            final int lastPart = Integer.parseInt(imei.substring(12));
            final int last = lastPart == 0 ? Integer.parseInt("1" + imei.substring(12)) : lastPart;
            final int middlePart = Integer.parseInt(imei.substring(9, 12));
            final int middle = middlePart == 0 ? Integer.parseInt("1" + imei.substring(9, 12)) : middlePart;
            final int firstPart = Integer.parseInt(imei.substring(6, 9));
            final int first = firstPart == 0 ? Integer.parseInt("1" + imei.substring(6, 9)) : firstPart;
            // The same slices of s as in the phone scheme, with 1 in front instead of 2, paired
            // crosswise in the same way.
            final int code1 = Integer.parseInt("1" + s.substring(1, 4));
            final int code2 = Integer.parseInt("1" + s.substring(4, 7));
            final int code3 = Integer.parseInt("1" + s.substring(7));
            array[0] = String.valueOf(code1 * middle);
            array[1] = String.valueOf(code2 * first);
            array[2] = String.valueOf(code3 * last);
        }
        return array;
    }
    
    /**
     * 根据应用签名生成一串数值
     */
    public static String[] buildSignatureCodes(final Context context, final String s) {
        final String[] array = new String[3];
        // The hash is the decimal text of an int, split at 0-2, 3-5 and 6 onward, e.g. 123456789
        // gives 123, 456 and 789. The prefix here is "3". A hash shorter than seven characters
        // (0 when the signature cannot be read) leaves the values unset.
        final String hash = String.valueOf(getSignatureHash(context));
        if (hash.length() > 6) {
            final int lastPart = Integer.parseInt(hash.substring(6));
            final int last = lastPart == 0 ? Integer.parseInt("3" + hash.substring(6)) : lastPart;
            final int middlePart = Integer.parseInt(hash.substring(3, 6));
            final int middle = middlePart == 0 ? Integer.parseInt("3" + hash.substring(3, 6)) : middlePart;
            // A negative hash keeps its minus sign in the first part, e.g. -123456789 gives -12,
            // 345 and 6789, so first can be negative.
            final int firstPart = Integer.parseInt(hash.substring(0, 3));
            final int first = firstPart == 0 ? Integer.parseInt("3" + hash.substring(0, 3)) : firstPart;
            final int code1 = Integer.parseInt("3" + s.substring(1, 4));
            final int code2 = Integer.parseInt("3" + s.substring(4, 7));
            final int code3 = Integer.parseInt("3" + s.substring(7));
            array[0] = String.valueOf(code1 * middle);
            array[1] = String.valueOf(code2 * first);
            array[2] = String.valueOf(code3 * last);
        }
        return array;
    }
    
    public static String getImei(final Context context) {
        if (context == null) {
            // A null context gives no_imei before any system service is used.
            return "no_imei";
        }
        String imei = "no_imei";
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the phone state permission the initial no_imei is returned unchanged; with it,
        // any result that isValidImei rejects, null included, also becomes no_imei.
        if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            }
            if (!isValidImei(imei)) {
                return "no_imei";
            }
        }
        return imei;
    }
    
    public static String getImeiForSlot(final Context context, final int slot) {
        // Follows the same rules as getImei, but asks for the id of the given slot.
        String imei = "no_imei";
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId(slot);
            }
            if (!isValidImei(imei)) {
                return "no_imei";
            }
        }
        return imei;
    }
    
    /**
     * Brings a number to its ten-digit local form, or null when it is not a known mobile number.
     */
    public static String normalizeLocalNumber(final String number) {
        String result = null;
        if (number == null) {
            return null;
        }
        // Non-digits are stripped first, so +218 91-234-5678 becomes 218912345678; input with no
        // digits then fails the match and gives null.
        final String digits = number.replaceAll("\\D+", "").trim();
        if (digits.matches("\\d+")) {
            // 00218912345678 and 218912345678 both give 0912345678; nine digits such as 912345678
            // get a 0 in front; any other length, or an unknown prefix, gives null.
            if (digits.length() == 14 && digits.startsWith("00218")) {
                final String local = digits.substring(5);
                return isKnownPrefix(local, 2) ? "0" + local : result;
            }
            if (digits.length() == 12 && digits.startsWith("218")) {
                final String local = digits.substring(3);
                return isKnownPrefix(local, 2) ? "0" + local : result;
            }
            if (digits.length() == 10) {
                // With ten digits the prefix is read from three characters so the leading 0 is
                // included, e.g. 091 parses to 91.
                return isKnownPrefix(digits, 3) ? digits : result;
            }
            if (digits.length() == 9 && isKnownPrefix(digits, 2)) {
                result = "0" + digits;
            }
        }
        return result;
    }
    
    /**
     * 设备序列号
     */
    public static String getDeviceSerial(final Context context) {
        // Returns the empty string on API 29 and above, for a null context, or without the phone
        // state permission.
        String serial = "";
        if (!isSdkAtLeast(Build.VERSION_CODES.Q)) {
            if (context == null) {
                return serial;
            }
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                serial = Build.getSerial();
            }
        }
        return serial;
    }
    
    /**
     * Hash code of the app's first signature, or 0 when it cannot be read.
     */
    private static int getSignatureHash(final Context context) {
        try {
            // Any exception, including one from a missing or empty signature array, makes the
            // method return 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures[0].hashCode();
        }
        catch (Exception e) {
            return 0;
        }
    }
    
    public static String buildUserAgent(final Context context, final String subNumber) {
        // A number that does not normalise and a missing id become empty fields rather than being
        // dropped, so the fields keep their places in the string.
        String localSubNumber = normalizeLocalNumber(subNumber);
        if (localSubNumber == null) {
            localSubNumber = "";
        }
        String imei = getImei(context);
        if ("no_imei".equals(imei)) {
            imei = "";
        }
        String language = Locale.getDefault().getLanguage();
        // und stands in when the locale has no language code.
        if (TextUtils.isEmpty(language)) {
            language = "und";
        }
        // Layout: product and version, then the Android release, language, model and serial in
        // parentheses, then a colon-separated imei and number, ending with a semicolon.
        return "LML/" + "5.1.0" + " (Linux; " + "Android" + " " + Build.VERSION.RELEASE + "; " + language + "; " + Build.MODEL + "; " + getDeviceSerial(context) + ") :" + imei + ":" + localSubNumber + ";";
    }
    
    public static String buildUserAgentForQ(final String subNumber) {
        String localSubNumber = normalizeLocalNumber(subNumber);
        if (localSubNumber == null) {
            localSubNumber = "";
        }
        String language = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = "und";
        }
        // Same layout as buildUserAgent, but the serial and imei fields are empty, so only the
        // number follows the two colons.
        return "LML/" + "5.1.0" + " (Linux; " + "Android" + " " + Build.VERSION.RELEASE + "; " + language + "; " + Build.MODEL + "; ) ::" + localSubNumber + ";";
    }
    
    public static final boolean isSdkAtLeast(final int n) {
        return Build.VERSION.SDK_INT >= n;
    }
    
    public static boolean isNetworkAvailable(final Context context) {
        boolean connected = false;
        if (context == null) {
            return false;
        }
        // Returns false for a missing connectivity service or when no active network is connected.
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }
    
    public static boolean isValidImei(final String value) {
        // Only 15 or 16 ASCII digits pass; null and any other character fail.
        return value != null && value.matches("\\d{15,16}");
    }
    
    private static boolean isKnownPrefix(final String s, final int n) {
        try {
            // Reads the first n characters as an int; input that is too short or not numeric
            // throws, which is caught and counts as unknown. Only the seven listed values count as
            // known.
            switch (Integer.parseInt(s.substring(0, n))) {
                case 90:
                case 91:
                case 92:
                case 93:
                case 94:
                case 95:
                case 97: {
                    return true;
                }
            }
        }
        catch (Exception ex) {}
        return false;
    }
    
    /**
     * 这个数字是否是虚假的
     */
    public static boolean isInvalidNumber(final String number) {
        // Starts as invalid; only the branches below that find a known prefix clear it.
        boolean invalid = true;
        if (number == null) {
            return true;
        }
        final String digits = number.replaceAll("\\D+", "").trim();
        if (digits.matches("\\d+")) {
            // Longer input is tested twice: dropping three leading digits, e.g. 218912345678
            // leaves 912345678, and dropping five, e.g. 00218912345678 leaves 912345678; either
            // nine-digit rest with a known two-digit prefix is valid.
            if (digits.length() > 10) {
                final String afterCountryCode = digits.substring(3);
                if (afterCountryCode.length() == 9 && isKnownPrefix(afterCountryCode, 2)) {
                    return false;
                }
                final String afterIntlPrefix = afterCountryCode.substring(2);
                return afterIntlPrefix.length() == 9 && isKnownPrefix(afterIntlPrefix, 2) ? false : invalid;
            }
            if (digits.length() == 10) {
                // Ten digits are valid only when their first three characters give a known prefix.
                return !isKnownPrefix(digits, 3);
            }
            if (digits.length() == 9 && isKnownPrefix(digits, 2)) {
                invalid = false;
            }
        }
        return invalid;
    }
    
    /**
     * 调度服务启动
     */
    public static void scheduleService(final Context context, final long triggerAtMillis) {
        // From API 28, without the foreground service permission the feature is switched off in
        // both preferences, the service is stopped and its alarm cancelled instead of being
        // scheduled.
        if (isSdkAtLeast(Build.VERSION_CODES.P) && !hasPermission(context, "android.permission.FOREGROUND_SERVICE")) {
            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putBoolean("pref_lml_service", false).apply();
            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putBoolean("pref_call_listener", false).apply();
            context.stopService(new Intent(context.getApplicationContext(), CNService.class));
            cancelServiceAlarm(context);
        }
        else {
            final Intent intent = new Intent(context.getApplicationContext(), CNService.class);
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final PendingIntent service = PendingIntent.getForegroundService(context.getApplicationContext(), 1991, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (alarmManager != null) {
                // Wakes the device; the first run is triggerAtMillis after now on the elapsed-time
                // clock, then about every half hour, and the system may shift the exact times.
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + triggerAtMillis, AlarmManager.INTERVAL_HALF_HOUR, service);
            }
        }
    }
    
    public static boolean hasPermission(final Context context, final String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
    
    private static void releaseView(final View view) {
        if (view == null) {
            return;
        }
        try {
            if (view.getBackground() != null) {
                // Clearing the callback stops the drawable from holding a reference back to the
                // view.
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ((ImageView)view).setImageBitmap(null);
            }
            else if (view instanceof ViewGroup) {
                final ViewGroup viewGroup = (ViewGroup)view;
                // Each child is released before its group removes it.
                for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                    releaseView(viewGroup.getChildAt(i));
                }
                // AdapterView throws on removeAllViews, so its children are released but left in
                // place.
                if (!(view instanceof AdapterView<?>)) {
                    viewGroup.removeAllViews();
                }
            }
        }
        catch (Exception ex) {
            // An exception ends work on this view and its remaining children; it is printed, not
            // rethrown, so the parent goes on with the next sibling.
            ex.printStackTrace();
        }
    }
}
