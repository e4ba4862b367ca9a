/*
 * requestAuthCode starts the OAuth flow. It asks the task for an authorization code, and when that
 * succeeds it casts the result to a String and passes it to getAccessToken on the same task
 * instance.
 */
package app.download2;

import com.briritor.network.oauth2.CallBackListner;
import com.briritor.network.oauth2.OuthVerificationTask;

public class AuthManager {
    OuthVerificationTask authTask = new OuthVerificationTask();
    public void requestAuthCode() {
        authTask.getAuthorizationCode(new CallBackListner() {
            @Override
            public void onSuccess(Object o) {
                // The cast throws ClassCastException if the callback delivers anything other than
                // a String.
                String code = (String) o;
                authTask.getAccessToken(code);
            }
        });
    }
}
