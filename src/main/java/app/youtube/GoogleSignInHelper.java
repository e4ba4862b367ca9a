/*
 * Ties a Google account to YouTube live streaming. The constructor sets up an OAuth2 credential
 * for the YouTube scopes and a Plus API client, then starts connecting. An account is picked
 * through chooseAccount or set through setAccountName. startLiveStream then builds a YouTube
 * service from the credential and asks YouTubeStreamer for an RTMP ingestion URL.
 */
package app.youtube;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.util.Arrays;

public class GoogleSignInHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private String accountName;
    private Activity activity;
    SharedPreferences prefs;
    private GoogleApiClient apiClient;
    private YouTubeStreamer streamer;
    GoogleAccountCredential credential;


    public GoogleSignInHelper(Activity activity) {
        this.activity = activity;
        streamer = new YouTubeStreamer(this.activity);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);


        credential = GoogleAccountCredential.usingOAuth2(this.activity.getApplicationContext(), Arrays.asList(YouTubeScopes.scopes));
        credential.setBackOff(new ExponentialBackOff());
        // accountName is still null here, so no account is selected until setAccountName runs;
        // this class never reads the ACCOUNT_KEY preference back.
        credential.setSelectedAccountName(accountName);

        apiClient = new GoogleApiClient.Builder(this.activity).
                addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE).
                addConnectionCallbacks(GoogleSignInHelper.this).
                addOnConnectionFailedListener(GoogleSignInHelper.this).
                build();
        connectClient();
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    public boolean isPlayServicesAvailable() {
        final int connectionStatusCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.activity);
        // Only success gives true. Recoverable and non-recoverable failures both
        // give false.
        if (connectionStatusCode != ConnectionResult.SUCCESS) {
            return false;
        } else return true;
    }

    public void chooseAccount() {
        try {
            // Request code 100 marks the account picker's result in the activity's
            // onActivityResult.
            this.activity.startActivityForResult(credential.newChooseAccountIntent(), 100);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the RTMP URL from YouTubeStreamer, or null when no account is selected or any step
     * fails. The API calls behind it block on network I/O, so call it off the main thread.
     */
    public String startLiveStream() {
        if (streamer == null) return null;
        connectClient();
        if (credential.getSelectedAccountName() != null) {
            // The service is rebuilt on each call, so it uses whatever account the credential
            // holds at that moment.
            streamer.buildService(this.activity, credential);
            return streamer.startStream("Skyward Live", this.activity);
        }

        return null;
    }

    public void connectClient() {
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    public void ensureAccount() {
        if (credential.getSelectedAccountName() == null) {
            chooseAccount();
        }
    }

    public void disconnectClient() {
        if (this.apiClient != null) {
            this.apiClient.disconnect();
        }
        // Only the local field is cleared; the credential keeps its selected account.
        accountName = null;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
        credential.setSelectedAccountName(accountName);
        // apply writes the preference asynchronously.
        prefs.edit().putString("ACCOUNT_KEY", accountName).apply();
    }
}
