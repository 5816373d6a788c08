package app.webview;

import androidx.webkit.internal.WebViewFeatureInternal;

/**
 * The answer comes wholly from WebViewFeatureInternal.isSupported for the given feature name.
 */
public abstract class WebViewFeatures {
    public static boolean isFeatureSupported(final String feature) {
        return WebViewFeatureInternal.isSupported(feature);
    }
}
