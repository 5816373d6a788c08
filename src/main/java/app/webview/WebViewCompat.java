package app.webview;

import K0.c_2;
import K0.d_2;
import L0.p_2;
import L0.s_2;
import webviewsupport.WebViewAdapter;
import webviewsupport.WebViewPackageInfo;
import webviewsupport.WebViewProviderLoader;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import java.util.Set;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/**
 * Static entry points into the WebView support provider. Every public call checks its own p_2
 * feature first. When the installed WebView lacks that feature, it throws p_2.a() instead of
 * calling the provider.
 */
public abstract class WebViewCompat {
    private static final Uri a = Uri.parse("*");
    private static final Uri b = Uri.parse("");
    
    public static c_2 a(WebView webView, final String domain, final Set<String> schemes) {
        if (p_2.V.d()) {
            final WebViewAdapter adapter = f(webView);
            // The adapter takes a String[], so the set is copied to an array; an empty set passes
            // an empty array.
            return adapter.addWithAllowedOrigins(domain, schemes.toArray(new String[0]));
        }
        throw p_2.a();
    }
    
    public static void addWebMessageListener(WebView webView, final String jsObjectName, final Set<String> allowedOrigins, final a_2 onPostMessageListener) {
        // Adding and removing a listener are both gated on U, so a listener that could be added
        // can always be removed.
        if (p_2.U.d()) {
            f(webView).addWebMessageListener(jsObjectName, allowedOrigins.toArray(new String[0]), onPostMessageListener);
            return;
        }
        throw p_2.a();
    }
    
    private static WebViewProviderBoundaryInterface c(final WebView webView) {
        return e().createWebView(webView);
    }

    public static PackageInfo d() {
        return WebViewPackageInfo.getPackage();
    }
    
    private static s_2 e() {
        return WebViewProviderLoader.getFactory();
    }
    
    /**
     * Each call wraps a fresh provider boundary in a new adapter; nothing is kept between calls.
     */
    private static WebViewAdapter f(final WebView webView) {
        return new WebViewAdapter(c(webView));
    }
    
    public static String getVariationsHeader() {
        if (p_2.X.d()) {
            return e().getStatics().getVariationsHeader();
        }
        throw p_2.a();
    }
    
    public static boolean isMultiProcessEnabled() {
        if (p_2.R.d()) {
            return e().getStatics().isMultiProcessEnabled();
        }
        throw p_2.a();
    }
    
    public static void removeWebMessageListener(WebView webView, final String jsObjectName) {
        if (p_2.U.d()) {
            f(webView).removeWebMessageListener(jsObjectName);
            return;
        }
        throw p_2.a();
    }
    
    public static void j(WebView webView, final boolean b) {
        if (p_2.f0.d()) {
            f(webView).applyFlag(b);
            return;
        }
        throw p_2.a();
    }
    
    public static void k(WebView webView, final String name) {
        if (p_2.c0.d()) {
            f(webView).applyName(name);
            return;
        }
        throw p_2.a();
    }
    
    public interface a_2 {
        void onPostMessage(final WebView webView, final d_2 webMessageCompat, final Uri sourceOrigin, final boolean isMainFrame, final K0.a_2 replyProxy);
    }
}
