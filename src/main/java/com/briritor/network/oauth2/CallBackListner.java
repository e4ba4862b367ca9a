/*
 * Single callback; OuthVerificationTask passes it the authorization code as a String.
 */
package com.briritor.network.oauth2;

public interface CallBackListner {
    void onSuccess(Object o);
}
