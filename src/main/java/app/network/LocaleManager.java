package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.preference.PreferenceManager;

import java.util.Locale;

/**
 * Manages the application locale and language settings.
 * Provides methods to save, retrieve, and apply locale settings.
 */
public abstract class LocaleManager {

    /**
     * Retrieves the saved language code from SharedPreferences.
     * If no language is saved, returns the system's default language.
     *
     * @param context The application context.
     * @return The language code (e.g., "en", "ar").
     */
    public static String getSavedLanguage(Context context) {
        // Locale.getDefault() is only the fallback while pref_language is unset. Once updateLocale
        // has run, it returns the applied locale, not the device one.
        return getPrefLanguage(context, Locale.getDefault().getLanguage());
    }

    /**
     * Callers must use the returned context. The passed one keeps its old configuration.
     */
    public static Context applySavedLocale(Context context) {
        return updateLocale(context, getSavedLanguage(context));
    }

    private static String getPrefLanguage(Context context, String def) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString("pref_language", def);
    }

    /**
     * Applies the language saved in preferences to the context and stores it again.
     *
     * @param context The application context.
     * @return A new context wrapped with the saved locale.
     */
    public static Context applyDeviceLocale(Context context) {
        // The value is written back, so the first call stores the current default. After that,
        // changes to the device language are no longer followed.
        String language = getPrefLanguage(context, Locale.getDefault().getLanguage());

        return setLanguage(context, language);
    }

    /**
     * Saves the specified language code to SharedPreferences.
     *
     * @param context  The application context.
     * @param language The language code to save.
     */
    private static void savePrefLanguage(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pref_language", language);
        editor.apply();
    }

    /**
     * Updates the locale configuration with the specified language code.
     * Handles special cases like Arabic with a specific region (Libya).
     *
     * @param context      The original context.
     * @param languageCode The new language code.
     * @return A configured context for the new locale.
     */
    private static Context updateLocale(Context context, String languageCode) {
        Locale locale;

        // Apply generic language with specific region for Arabic if needed
        if ("ar".equals(languageCode)) {
            // Arabic always gets region LY. Every other code carries no region.
            locale = new Locale(languageCode, "LY");
        } else {
            locale = new Locale(languageCode);
        }
        // This is process-wide, so it also changes any date and number formatting done through the
        // default locale.
        Locale.setDefault(locale);

        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // This gives right-to-left layout for languages such as Arabic.
        config.setLayoutDirection(locale);
        return context.createConfigurationContext(config);
    }

    /**
     * Sets the application language.
     * Persists the choice to SharedPreferences and updates the current context locale.
     *
     * @param context      Current activity/application context.
     * @param languageCode The desired language code.
     */
    public static Context setLanguage(Context context, String languageCode) {
        savePrefLanguage(context, languageCode);
        return updateLocale(context, languageCode);
    }
}
