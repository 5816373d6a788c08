/*
 * Gathers the device's IMEI values and phone numbers once into a lazily created singleton, and
 * offers static helpers that check an IMEI and end the current call through hidden telephony APIs.
 * getInstance fills the fields on its first call only: it reads the device ID, then the per-slot
 * IMEIs, then the line-1 and subscription numbers, and nulls each value that fails validation.
 * Later calls return the same object unchanged. The two getters expose the cached numbers, and
 * either may be null. endCall and isValidImei share no state with the instance.
 */
package app.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Collects and manages telephony information of the device,
 * including IMEI, phone numbers, and SIM details.
 * Supports both Single and Dual SIM configurations.
 */
public final class TelephonyInfo {

    /**
     * Once this is set, getInstance never reads telephony data again, so a permission granted
     * after the first call does not change the cached values.
     */
    private static TelephonyInfo telephonyInfo;
    /**
     * Starts true and becomes false when the device ID cannot be read, either from a
     * SecurityException or because the API level is 29 or above.
     */
    private boolean imeiAvailable = true;
    private String imei, imei2, meid, imsi, networkOperator,
            simSerialNumber, phoneNumber, secondPhoneNumber;

    private TelephonyInfo() {
    }

    /**
     * Helper to retrieve active subscription info for dual SIM support.
     */
    private static List getActiveSubscriptions(Context context) {
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        // The list is fetched only when READ_PHONE_STATE is granted. getInstance treats a null
        // result and an empty list alike, as no subscriptions.
        if (subscriptionManager != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return subscriptionManager.getActiveSubscriptionInfoList();
        }
        return null;
    }

    /**
     * Returns the singleton instance of TelephonyInfo, initializing it if necessary.
     * Requires READ_PHONE_STATE permission for telephony information.
     * On API level 29 and above the device ID is not read.
     */
    public static TelephonyInfo getInstance(Context context) {
        if (telephonyInfo == null) {
            telephonyInfo = new TelephonyInfo();

            // Without READ_PHONE_STATE the instance is still created and cached, with every field
            // left null for good.
            if (DeviceUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    try {
                        telephonyInfo.imei = telephonyManager != null ? telephonyManager.getDeviceId() : null;
                    } catch (SecurityException e) {
                        telephonyInfo.imeiAvailable = false;
                        telephonyInfo.imei = null;
                    }
                } else {
                    telephonyInfo.imeiAvailable = false;
                    telephonyInfo.imei = null;
                }
                // This uses DeviceUtils.isValidImei, not this class's Luhn-checking isValidImei.
                if (!DeviceUtils.isValidImei(telephonyInfo.imei)) {
                    telephonyInfo.imei = null;
                }
                telephonyInfo.imei2 = null;

                List subscriptionInfos = null;
                // The per-slot IMEI reads run only when a valid device ID was already found. A
                // valid slot-0 IMEI then replaces that device ID.
                if (telephonyInfo.imei != null) {
                    subscriptionInfos = getActiveSubscriptions(context);

                    String imeiCandidate;
                    imeiCandidate = telephonyManager.getImei(0);
                    if (DeviceUtils.isValidImei(imeiCandidate)) {
                        telephonyInfo.imei = imeiCandidate;
                    }

                    // On a phone with more than one slot, slot 1 supplies the second IMEI, and an
                    // invalid value leaves imei2 null.
                    if (telephonyManager.getPhoneCount() > 1) {
                        try {
                            imeiCandidate = telephonyManager.getImei(1);
                            if (DeviceUtils.isValidImei(imeiCandidate)) {
                                telephonyInfo.imei2 = imeiCandidate;
                            }
                        } catch (IndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }
                    } else if (subscriptionInfos != null && !subscriptionInfos.isEmpty()) {
                        // With a single slot, the slot index of the first active subscription
                        // chooses which IMEI replaces the device ID.
                        SubscriptionInfo subscriptionInfo = (SubscriptionInfo) subscriptionInfos.get(0);
                        imeiCandidate = telephonyManager.getImei(subscriptionInfo.getSimSlotIndex());
                        if (DeviceUtils.isValidImei(imeiCandidate)) {
                            telephonyInfo.imei = imeiCandidate;
                        }

                        if (telephonyManager.getPhoneCount() > 1) {
                            try {
                                subscriptionInfo = (SubscriptionInfo) subscriptionInfos.get(1);
                                imeiCandidate = telephonyManager.getImei(subscriptionInfo.getSimSlotIndex());

                                if (DeviceUtils.isValidImei(imeiCandidate)) {
                                    telephonyInfo.imei2 = imeiCandidate;
                                }
                            } catch (IndexOutOfBoundsException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                telephonyInfo.meid = null;
                telephonyInfo.imsi = null;

                telephonyInfo.networkOperator = null;
                telephonyInfo.simSerialNumber = null;

                // The line-1 number is read first, and an invalid or unreadable value becomes null.
                try {
                    telephonyInfo.phoneNumber = telephonyManager != null ? telephonyManager.getLine1Number() : null;
                } catch (SecurityException e) {
                    telephonyInfo.phoneNumber = null;
                }

                if (DeviceUtils.isInvalidNumber(telephonyInfo.phoneNumber)) {
                    telephonyInfo.phoneNumber = null;
                }

                telephonyInfo.secondPhoneNumber = null;

                // The list from the IMEI step is reused, and it is fetched here only when that
                // step was skipped.
                if (subscriptionInfos == null)
                    subscriptionInfos = getActiveSubscriptions(context);
                if (subscriptionInfos != null && !subscriptionInfos.isEmpty()) {
                    // Whenever a subscription is active, its number replaces the line-1 number,
                    // even when it is invalid. So a valid line-1 number paired with an invalid
                    // subscription number ends as null.
                    telephonyInfo.phoneNumber = ((SubscriptionInfo) subscriptionInfos.get(0)).getNumber();

                    if (DeviceUtils.isInvalidNumber(telephonyInfo.phoneNumber)) {
                        telephonyInfo.phoneNumber = null;
                    }
                    // Only a second active subscription fills secondPhoneNumber; otherwise it
                    // stays null.
                    if (subscriptionInfos.size() > 1) {
                        try {
                            telephonyInfo.secondPhoneNumber = ((SubscriptionInfo) subscriptionInfos.get(1)).getNumber();

                            if (DeviceUtils.isInvalidNumber(telephonyInfo.secondPhoneNumber)) {
                                telephonyInfo.secondPhoneNumber = null;
                            }
                        } catch (IndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        return telephonyInfo;
    }

    /**
     * Validates an IMEI: rejects known placeholder prefixes and checks it with Luhn's algorithm.
     */
    public static boolean isValidImei(String imei) {
        if (!DeviceUtils.isValidImei(imei)) {
            return false;
        }
        int prefix;
        // substring(0, 8) needs at least eight characters, and parseInt needs them to be digits,
        // or an exception escapes. The first eight digits are compared as one integer, so a prefix
        // of 01234567 parses to 1234567.
        return (((prefix = Integer.parseInt(imei.substring(0, 8))) != 0
                && prefix != 1234567)
                && (prefix != 12345678))
                && (prefix != 88888888)
                && (prefix != 13579024)
                && (!imei.equals("004999010640000"))
                && passesLuhnCheck(imei);
    }

    /**
     * Walking from the rightmost digit, every second digit is doubled, and a doubled value above 9
     * is reduced to its digit sum. The number passes when the total is a multiple of 10. For
     * 79927398713 the digits add up to 70, so it passes.
     */
    private static boolean passesLuhnCheck(String number) {
        if (number.length() == 15) {
            // A leading zero adds nothing to the sum, and doubling is counted from the right, so
            // padding a 15-digit IMEI to 16 digits leaves the result the same.
            number = "0" + number;
        }

        int len = number.length();
        boolean alternateDigit = false;
        int sum = 0;

        for (int i = len - 1; i >= 0; i--) {
            int digit = Integer.parseInt(number.substring(i, i + 1));
            if (alternateDigit) {
                digit *= 2;
                if (digit > 9) {
                    // For doubled values from 10 to 18, (digit % 10) + 1 equals digit - 9; for
                    // example, 14 becomes 5.
                    digit = (digit % 10) + 1;
                }
            }
            sum += digit;
            alternateDigit = !alternateDigit;
        }
        return sum % 10 == 0;
    }

    /**
     * Ends the current call using ITelephony.
     * Tries the TelephonyManager's internal ITelephony first, then the telephony binder from the ServiceManager.
     * @return True if call was successfully ended, false otherwise.
     */
    public static boolean endCall(Context context) {
        try {

            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The runtime class of the manager is used so that its private getITelephony can be
            // found, and setAccessible lifts the access check.
            Class c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            ITelephony telephonyService = (ITelephony) m.invoke(tm); // Get the internal ITelephony object
            // endCall is gone from ITelephony in the SDK compiled against (android-all 15), so it is
            // called by name, as the fallback below does.
            ITelephony.class.getMethod("endCall").invoke(telephonyService); // Hang up call
        } catch (Exception e) {
            // Many things can go wrong with reflection calls
            try {
                // As a fallback, the first public nested class of ITelephony supplies a static
                // asInterface(IBinder). That method wraps the telephony binder obtained from
                // android.os.ServiceManager.
                Class<?> classITelephony = ITelephony.class.getClasses()[0];
                Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
                Class<?> serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");
                Method getService = serviceManagerClass.getMethod("getService", String.class);
                Method serviceManagerAsInterface = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);
                Binder tmpBinder = new Binder();
                tmpBinder.attachInterface(null, "fake");
                Object serviceManager = serviceManagerAsInterface.invoke(null, tmpBinder);
                IBinder telephonyBinder = (IBinder) getService.invoke(serviceManager, Context.TELEPHONY_SERVICE);
                Method stub_asInterface = classITelephony.getMethod("asInterface", IBinder.class);
                Object telephony = stub_asInterface.invoke(null, telephonyBinder);
                Method endCallMethod = ITelephony.class.getMethod("endCall");
                endCallMethod.invoke(telephony);
            } catch (Exception err) {
                // Both paths failed. Any exception lands here, including a missing method, a
                // missing class or a null manager.
                return false;
            }
        }
        // True only means that an endCall invocation returned without throwing; the value endCall
        // itself returns is not read.
        return true;
    }

    /**
     * Null when the number was unreadable or invalid, or when permission was missing at the first
     * getInstance call.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Null unless a second active subscription reported a valid number at the first getInstance
     * call.
     */
    public String getSecondPhoneNumber() {
        return secondPhoneNumber;
    }
}
