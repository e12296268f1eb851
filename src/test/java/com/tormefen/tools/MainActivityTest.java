/*
 * Robolectric tests that launch MainActivity, take its Capacitor Bridge and WebView, and then
 * drive the WebView's client, the back dispatcher and the download listener directly. They check
 * which URLs stay inside the WebView and which are handed to the system as ACTION_VIEW intents.
 * The shadow below gives activity setup a do-nothing ServiceWorkerController. The assertViewIntent
 * helper consumes one started intent per call, so the order of route calls and checks matters.
 */
package com.tormefen.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import com.getcapacitor.Bridge;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowServiceWorkerController.class)
public class MainActivityTest {

    /** Robolectric has no ServiceWorkerController; a phone's does nothing here either. */
    @Implements(ServiceWorkerController.class)
    public static class ShadowServiceWorkerController {
        /**
         * Each call returns a new anonymous controller whose settings are null and which ignores
         * any client set on it.
         */
        @Implementation
        protected static ServiceWorkerController getInstance() {
            return new ServiceWorkerController() {
                public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
                public void setServiceWorkerClient(ServiceWorkerClient client) {}
            };
        }
    }

    private MainActivity activity;
    private Bridge bridge;
    private WebView webView;

    @Before
    public void launch() {
        // The package is registered before setup() runs onCreate, which builds the bridge and its
        // WebView.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.6099.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = activity.getBridge();
        webView = bridge.getWebView();
    }

    @Test
    public void launcherStartsBridgeOnToolSiteWithTrustedClient() {
        // Limiting the launcher intent to the app's own package checks the manifest entry, not
        // some other installed launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(activity.getPackageName());
        assertEquals(MainActivity.class.getName(),
            activity.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        // The first page the bridge loads must be the tool origin.
        assertEquals(NavigationPolicy.TOOL_ORIGIN, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof TrustedNavigationWebViewClient);
    }

    /**
     * Calls the installed client as the WebView would; true means the WebView will not load the
     * URL itself. A null url gives a null Uri, so the client's null handling is exercised too.
     */
    private boolean route(String url, boolean mainFrame) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return url == null ? null : Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    /** The next intent handed to the system views url; with url null, none is left. */
    private void assertViewIntent(String url) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so null means
        // nothing was started since the last check.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The intent data must equal the URL text unchanged, including letter case such as ".APK".
        assertEquals(url, next == null ? null : next.getData().toString());
        assertTrue(next == null || Intent.ACTION_VIEW.equals(next.getAction()));
    }

    @Test
    public void navigationKeepsTrustedPagesAndHandsWebMailAndPhoneLinksToSystem() {
        assertFalse(route("https://site-a.example/tools", true));
        assertFalse(route("https://site-a.example/frame", false));
        assertViewIntent(null);
        // Each of these URLs is blocked and produces one view intent, including the mod page and
        // plain-http links to a trusted host.
        for (String url : new String[] {"https://other.example/", "http://site-a.example/",
                "mailto:a@b.example", "tel:123", NavigationPolicy.MOD_ORIGIN}) {
            assertTrue(url, route(url, true));
            assertViewIntent(url);
        }
        // These are blocked with no intent; the check at 103 catches any intent they or the
        // foreign subframe had started.
        for (String url : new String[] {"javascript:alert(1)", "intent://x#Intent;end", null}) {
            assertTrue(url, route(url, true));
        }
        assertTrue(route("https://other.example/frame", false));
        assertViewIntent(null);
    }

    @Test
    public void backWalksHistoryThenLeavesModPageThenMovesTaskToBack() {
        ShadowWebView shadow = shadowOf(webView);
        shadow.pushEntryToHistory("https://site-a.example/a");
        shadow.pushEntryToHistory("https://site-a.example/b");
        // With two history entries, back goes back once in the WebView instead of leaving.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());

        // Clearing history makes canGoBack false, so the next press reaches the mod-page branch
        // instead of another goBack.
        webView.clearHistory();
        webView.loadUrl(NavigationPolicy.MOD_ORIGIN);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // With no history, back from the mod page reloads the bridge's server URL.
        assertEquals(bridge.getServerUrl(), webView.getUrl());

        activity.getOnBackPressedDispatcher().onBackPressed();
        // At the tool page with no history, back sends the task to the background instead of
        // finishing the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void downloadsHandOnlyWebApksToSystem() {
        DownloadListener listener = shadowOf(webView).getDownloadListener();
        String apkType = "application/vnd.android.package-archive";
        // The ".APK" extension alone qualifies, in any case, even with a generic MIME type.
        listener.onDownloadStart("https://site-a.example/app.APK", "", "", "application/octet-stream", 1);
        assertViewIntent("https://site-a.example/app.APK");
        // An APK MIME type qualifies on its own, even on plain http to an untrusted host.
        listener.onDownloadStart("http://other.example/get?id=1", "", "", apkType, 1);
        assertViewIntent("http://other.example/get?id=1");
        listener.onDownloadStart("https://site-a.example/notes.zip", "", "", "application/zip", 1);
        // A zip file, a data: URL and a blob: URL are not handed over, even with an APK type or
        // name.
        listener.onDownloadStart("data:" + apkType + ";base64,AA", "", "", apkType, 1);
        listener.onDownloadStart("blob:https://site-a.example/app.apk", "", "", null, 1);
        assertViewIntent(null);
    }
}
