package com.briritor.host;

/**
 * The signed-in user as HostConstants keeps it; fimiId, the number the server gave at sign-up, is
 * null while nobody is signed in.
 */
public class UserDetail {
    private String fimiId;
    private String email;

    public String getFimiId() {
        return fimiId;
    }

    public void setFimiId(String fimiId) {
        this.fimiId = fimiId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
