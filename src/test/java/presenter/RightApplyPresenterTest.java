/*
 * Sends a user-rights request through RightApplyPresenter to the test server and waits for one
 * answer. The answer must be the localized "sent" string, and the server's right-apply.json must
 * contain the email, which shows the request was kept.
 */
package presenter;

import com.briritor.libperson.R;
import com.briritor.network.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.listener.TextListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RightApplyPresenterTest extends ServerTestSupport {

    @Test
    public void requestIsKeptByTheServerAndConfirmed() throws Exception {
        List<String> answers = new ArrayList<>();
        // Both callbacks add to answers, with a "failed: " prefix on failures, so the await below
        // ends whichever callback fires.
        RightApplyPresenter presenter = new RightApplyPresenter(RuntimeEnvironment.getApplication(), new TextListener() {
            @Override
            public void onSuccess(String message) {
                answers.add(message);
            }

            @Override
            public void onFailure(String errorMessage) {
                answers.add("failed: " + errorMessage);
            }
        });
        presenter.query("me@x.example", "de", "x8p");
        await(() -> answers.size() == 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.libperson_user_right_apply_sent), answers.get(0));
        assertTrue(new String(Files.readAllBytes(new File(data, "right-apply.json").toPath())).contains("me@x.example"));
    }
}
