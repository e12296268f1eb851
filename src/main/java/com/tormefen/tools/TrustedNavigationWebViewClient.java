package com.tormefen.tools;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.webkit.WebViewFeature;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;

final class TrustedNavigationWebViewClient extends BridgeWebViewClient {
    private final MainActivity activity;
    private final Bridge ownerBridge;

    TrustedNavigationWebViewClient(Bridge bridge, MainActivity activity) {
        super(bridge);
        this.activity = activity;
        this.ownerBridge = bridge;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A request without a URL is blocked outright.
        if (request == null || request.getUrl() == null) {
            return true;
        }

        // Subframe loads are never handed to the system; off-policy ones are only cancelled.
        if (!request.isForMainFrame()) {
            return !NavigationPolicy.staysInWebView(request.getUrl().toString());
        }

        return route(request.getUrl().toString());
    }

    /**
     * Older WebViews call this overload, which applies the same routing with no main-frame check.
     */
    @Deprecated
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return route(url);
    }

    private boolean route(String url) {
        // Never intercept navigation to the bridge's error page.
        if (url != null && url.equals(ownerBridge.getErrorUrl())) {
            return false;
        }

        // True when the WebMessage listener is supported and the legacy
        // bridge is not in use.
        boolean usingWebMessageBridge = WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)
                && !ownerBridge.getConfig().isUsingLegacyBridge();

        // Trusted pages load in the WebView; the mod page only does so when
        // the WebMessage bridge is in use.
        if (NavigationPolicy.staysInWebView(url) && (!NavigationPolicy.isModPage(url) || usingWebMessageBridge)) {
            return false;
        }

        // Only called when url is not null; otherwise scheme stays null and nothing is launched.
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (url != null && ("https".equalsIgnoreCase(scheme)
            || "http".equalsIgnoreCase(scheme)
            || "mailto".equalsIgnoreCase(scheme)
            || "tel".equalsIgnoreCase(scheme))
        ) {
            // Web, mail and phone links are handed to the system; other
            // schemes are blocked.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException | SecurityException ignored) {
            }
        }
        // Every URL that reaches this point is kept out of the WebView, whether or not an external
        // app opened it.
        return true;
    }
}
