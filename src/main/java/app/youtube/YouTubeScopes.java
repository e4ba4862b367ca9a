/*
 * OAuth scope strings that GoogleSignInHelper passes to its credential.
 */
package app.youtube;

public class YouTubeScopes {

    public static final String[] scopes = new String[]{"profile",
            "https://www.googleapis.com/auth/youtube"
    };
}
