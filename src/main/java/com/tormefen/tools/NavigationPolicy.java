/*
 * Decides which URLs may load inside the WebView: only HTTPS URLs without user info, on the
 * default port or 443, whose host matches one of two fixed hosts ignoring case. Null, blank or
 * unparseable URLs are rejected. isModPage narrows this to the second host and reuses
 * staysInWebView, so it keeps the same scheme, port and user-info rules.
 */
package com.tormefen.tools;

import java.net.URI;
import java.net.URISyntaxException;

final class NavigationPolicy {
    static final String TOOL_ORIGIN = "https://site-a.example";
    static final String MOD_ORIGIN = "https://site-b.example";

    private NavigationPolicy() {}

    static boolean staysInWebView(String url) {
        if (url == null || url.isBlank()) return false;

        try {
            URI uri = new URI(url);
            if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getUserInfo() != null) {
                return false;
            }
            int port = uri.getPort();
            return (port == -1 || port == 443)
                && uri.getHost() != null
                && isTrustedHost(uri.getHost());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    private static boolean isTrustedHost(String host) {
        return "site-a.example".equalsIgnoreCase(host)
            || "site-b.example".equalsIgnoreCase(host);
    }

    static boolean isModPage(String url) {
        if (!staysInWebView(url)) return false;
        try {
            return "site-b.example".equalsIgnoreCase(new URI(url).getHost());
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
