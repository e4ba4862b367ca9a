package app.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The flight screens' YouTube live sign-in: without a chosen account the account chooser opens;
 * an account on the phone, once chosen, is kept and the chooser no longer opens.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInHelperTest {

    @Test
    public void choosesAnAccountOnceAndKeepsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleSignInHelper helper = new GoogleSignInHelper(activity);

        helper.ensureAccount();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(chooser);

        shadowOf(AccountManager.get(activity)).addAccount(new Account("pilot@example.com", "com.google"));
        helper.setAccountName("pilot@example.com");
        assertEquals("pilot@example.com",
                PreferenceManager.getDefaultSharedPreferences(activity).getString("ACCOUNT_KEY", null));
        helper.ensureAccount();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
