/*
 * Plain JUnit tests of NavigationPolicy's static URL checks, which need no Android runtime.
 */
package com.tormefen.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NavigationPolicyTest {

    @Test
    public void onlyHttpsOnTrustedHostsWithDefaultPortAndNoUserInfoStays() {
        // Host matching ignores case, and an explicit port 443 counts as the default.
        for (String url : new String[] {"https://site-a.example", "https://SITE-B.Example/x", "https://site-a.example:443/"}) {
            assertTrue(url, NavigationPolicy.staysInWebView(url));
        }
        // Null, blank, unparseable (with a space), http, user-info, non-default-port and
        // foreign-host URLs are all rejected.
        for (String url : new String[] {null, " ", "https://site-a.example/a b", "http://site-a.example",
                "https://user@site-a.example", "https://site-a.example:8443", "https://other.example"}) {
            assertFalse(url, NavigationPolicy.staysInWebView(url));
        }
    }

    @Test
    public void modPageOnlyWhenWholePolicyPasses() {
        // The mod page must pass the same scheme and port rules, on the site-b host only.
        assertTrue(NavigationPolicy.isModPage("https://Site-B.example/mods"));
        assertFalse(NavigationPolicy.isModPage("https://site-a.example"));
        assertFalse(NavigationPolicy.isModPage("http://site-b.example"));
        assertFalse(NavigationPolicy.isModPage("https://site-b.example:8443"));
    }
}
