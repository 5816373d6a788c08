package app.webview;

import L0.p_2;

/**
 * The answer comes wholly from p_2.b for the given feature name.
 */
public abstract class WebViewFeatures {
    public static boolean isFeatureSupported(final String s) {
        return p_2.b(s);
    }
}
