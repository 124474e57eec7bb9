/*
 * Returns the privacy-advice page URL: the http test-server address when isTest is true, otherwise
 * the https production address.
 */
package com.evtanix.plat.kaihu.sdk.util;

public class PrivacyUrls {
    public static String getPrivacyUrl(boolean isTest) {
        StringBuilder pathBuilder = new StringBuilder();
        if (isTest) {
            pathBuilder.append("http://test-server.example/privacy/advice.html");
        } else {
            pathBuilder.append("https://prod-server.example/privacy/advice.html");
        }

        return pathBuilder.toString();
    }
}
