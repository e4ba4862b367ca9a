/*
 * Runs UpdateChecker against app-version.json written through ServerTestSupport. The file is keyed
 * by the app's package name; a check reports the entry's openUrl when newVersion is above the
 * installed version and null otherwise. Each check builds a fresh checker and blocks until its
 * listener has produced one result.
 */
package app.update;

import com.briritor.network.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest extends ServerTestSupport {

    /**
     * A new checker per call means the second check in a test cannot reuse the first one's result.
     */
    private String check() throws InterruptedException {
        List<String> results = new ArrayList<>();
        UpdateChecker checker = new UpdateChecker(RuntimeEnvironment.getApplication(), null);
        checker.setUpdateListener(results::add);
        checker.checkForUpdate();
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void newerVersionOnTheServerGivesItsLink() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // newVersion 7 must be above the installed version, so the entry's link is expected back.
        write("app-version.json", "{\"" + pkg + "\":{\"newVersion\":7,\"openUrl\":\"http://127.0.0.1/app.apk\"}}");
        assertEquals("http://127.0.0.1/app.apk", check());

        // With newVersion 0 the same entry is not newer, so the listener receives null.
        write("app-version.json", "{\"" + pkg + "\":{\"newVersion\":0,\"openUrl\":\"http://127.0.0.1/app.apk\"}}");
        assertNull(check());
    }
}
