package com.tormefen.tools;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

import com.getcapacitor.BridgeActivity;

/**
 * Hosts the Capacitor bridge and confines navigation, back handling and downloads to the rules in
 * NavigationPolicy.
 */
public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a bridge or WebView there is nothing to configure, so the custom client, back
        // handler and download listener are all skipped.
        if (getBridge() == null || getBridge().getWebView() == null) {
            return;
        }

        // Replaces the bridge's default client so every navigation passes through NavigationPolicy
        // before it loads.
        getBridge().setWebViewClient(new TrustedNavigationWebViewClient(getBridge(), this));

        // Back walks the WebView history first; only when it is exhausted
        // does the app fall back to its own handling below.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The URL is read before going back, so the mod page check applies to the page
                // being left.
                String currentUrl = getBridge().getWebView().getUrl();
                if (getBridge().getWebView().canGoBack()) {
                    getBridge().getWebView().goBack();
                } else if (NavigationPolicy.isModPage(currentUrl)) {
                    // No history to pop on the mod page: return to the
                    // bridge's server URL.
                    getBridge().getWebView().loadUrl(getBridge().getServerUrl());
                } else {
                    // Move the task to the background instead of finishing
                    // the activity.
                    moveTaskToBack(true);
                }
            }
        });

        // Hand APK downloads over HTTP(S) to the system; ignore all other
        // downloads.
        getBridge().getWebView().setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // Only web URLs are handed off; data:, blob: and other schemes are dropped here.
            if (url == null || (!url.startsWith("https://") && !url.startsWith("http://"))) {
                return;
            }
            boolean isApk = (mimetype != null ? mimetype : "").contains("android.package-archive")
                || url.toLowerCase().endsWith(".apk");
            if (!isApk) {
                return;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException | SecurityException e) {
                // No handler (or denied) — nothing useful to do from here.
            }
        });
    }
}
