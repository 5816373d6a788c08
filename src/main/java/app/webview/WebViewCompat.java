/*
 * Static wrappers that reach the WebView support provider in two ways: per-WebView calls build a
 * provider adapter through the glue factory, and global calls go to the factory's statics.
 * getProvider creates a new adapter on every call, and this class caches nothing between calls.
 */
package app.webview;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.ScriptHandler;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.internal.ApiHelperForO;
import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.webkit.internal.WebViewGlueCommunicator;
import androidx.webkit.internal.WebViewProviderAdapter;
import androidx.webkit.internal.WebViewProviderFactory;

import java.util.Set;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/**
 * Static entry points into the WebView support provider. Every public call that reaches the
 * provider checks its own WebViewFeatureInternal feature first. When the installed WebView lacks
 * that feature, it throws WebViewFeatureInternal.getUnsupportedOperationException() instead of
 * calling the provider.
 */
public abstract class WebViewCompat {
    private static final Uri WILDCARD_URI = Uri.parse("*");
    private static final Uri EMPTY_URI = Uri.parse("");
    
    /**
     * allowedOriginRules must not be null; it is copied into an array, and an empty set gives an
     * empty array. The returned handler comes straight from the provider.
     */
    public static ScriptHandler addDocumentStartJavaScript(WebView webView, final String script, final Set<String> allowedOriginRules) {
        if (WebViewFeatureInternal.DOCUMENT_START_SCRIPT.isSupported()) {
            final WebViewProviderAdapter adapter = getProvider(webView);
            return adapter.addDocumentStartJavaScript(script, allowedOriginRules.toArray(new String[0]));
        }
        throw WebViewFeatureInternal.getUnsupportedOperationException();
    }
    
    public static void addWebMessageListener(WebView webView, final String jsObjectName, final Set<String> allowedOrigins, final WebMessageListener onPostMessageListener) {
        // Adding and removing a listener are both gated on WEB_MESSAGE_LISTENER, so a listener
        // that could be added can always be removed.
        if (WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupported()) {
            getProvider(webView).addWebMessageListener(jsObjectName, allowedOrigins.toArray(new String[0]), onPostMessageListener);
            return;
        }
        throw WebViewFeatureInternal.getUnsupportedOperationException();
    }
    
    private static WebViewProviderBoundaryInterface createProvider(final WebView webView) {
        // Asks the glue factory for a provider bound to this WebView.
        return getFactory().createWebView(webView);
    }

    public static PackageInfo getCurrentLoadedWebViewPackage() {
        // Goes to ApiHelperForO with no feature check, unlike the other public methods.
        return ApiHelperForO.getCurrentWebViewPackage();
    }
    
    private static WebViewProviderFactory getFactory() {
        return WebViewGlueCommunicator.getFactory();
    }
    
    private static WebViewProviderAdapter getProvider(final WebView webView) {
        // A fresh adapter wraps each new provider, and every caller uses it for a single call.
        return new WebViewProviderAdapter(createProvider(webView));
    }
    
    public static String getVariationsHeader() {
        if (WebViewFeatureInternal.GET_VARIATIONS_HEADER.isSupported()) {
            // Global values come from the factory statics rather than from any WebView.
            return getFactory().getStatics().getVariationsHeader();
        }
        throw WebViewFeatureInternal.getUnsupportedOperationException();
    }
    
    public static boolean isMultiProcessEnabled() {
        if (WebViewFeatureInternal.MULTI_PROCESS.isSupported()) {
            return getFactory().getStatics().isMultiProcessEnabled();
        }
        throw WebViewFeatureInternal.getUnsupportedOperationException();
    }
    
    public static void removeWebMessageListener(WebView webView, final String jsObjectName) {
        if (WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupported()) {
            // The listener is removed by the JavaScript object name that was given to
            // addWebMessageListener.
            getProvider(webView).removeWebMessageListener(jsObjectName);
            return;
        }
        throw WebViewFeatureInternal.getUnsupportedOperationException();
    }
    
    public static void setAudioMuted(WebView webView, final boolean mute) {
        if (WebViewFeatureInternal.MUTE_AUDIO.isSupported()) {
            getProvider(webView).setAudioMuted(mute);
            return;
        }
        throw WebViewFeatureInternal.getUnsupportedOperationException();
    }
    
    public static void setProfile(WebView webView, final String profileName) {
        if (WebViewFeatureInternal.MULTI_PROFILE.isSupported()) {
            getProvider(webView).setProfileWithName(profileName);
            return;
        }
        throw WebViewFeatureInternal.getUnsupportedOperationException();
    }
    
    /**
     * Redeclares the androidx callback with the same signature, so an implementation of this
     * interface is also an androidx WebMessageListener and can be handed to the provider.
     */
    public interface WebMessageListener extends androidx.webkit.WebViewCompat.WebMessageListener {
        void onPostMessage(final WebView webView, final WebMessageCompat webMessageCompat, final Uri sourceOrigin, final boolean isMainFrame, final JavaScriptReplyProxy replyProxy);
    }
}
