/*
 * Starts the init service under Robolectric with an empty kept access token, then waits until the
 * service has stored a new one from the test server.
 */
package com.briritor.libdownfw.service;

import android.content.Intent;

import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.network.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppInitServiceTest extends ServerTestSupport {

    private static String token() {
        return SPStoreManager.getInstance().getString("access_token_sp", "");
    }

    @Test
    public void startFetchesATokenWhenNoneIsKept() throws Exception {
        // An empty string counts as no token.
        SPStoreManager.getInstance().saveString("access_token_sp", "");
        Robolectric.buildService(AppInitService.class, new Intent()).create().startCommand(0, 1);
        await(() -> !token().isEmpty());
        // The stored token must be 36 characters long.
        assertEquals(36, token().length());
    }
}
