package com.briritor.apk.entity;

/**
 * The newest app version the server offers: its version code and the page that opens it.
 */
public class ApkVersionEntity {
    private int newVersion;
    private String openUrl;

    public int getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(int newVersion) {
        this.newVersion = newVersion;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }
}
