package com.briritor.host;

/**
 * Addresses of the server's static pages (user agreement, privacy policy).
 */
public class ComonStaticURL {

    public static String getPolicyUrl() {
        return HostConstants.HostURL + "static/policy.html";
    }

    public static String getPrivacyUrl() {
        return HostConstants.HostURL + "static/privacy.html";
    }
}
