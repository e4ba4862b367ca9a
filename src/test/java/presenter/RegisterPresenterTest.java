/*
 * Drives email sign-up through RegisterPresenter against the test server from ServerTestSupport.
 * It asks for a verification code, reads the code the server wrote to outbox.txt, and sends one
 * wrong code and then the right one. The listener turns callbacks into strings in events, and each
 * step waits for the list to grow before it checks the newest entry.
 */
package presenter;

import com.briritor.host.HostConstants;
import com.briritor.network.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.listener.ProgressListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RegisterPresenterTest extends ServerTestSupport {
    private final List<String> events = new ArrayList<>();

    /**
     * Only onFailure and onCancel add to events, so the three expected entries come from those two
     * callbacks.
     */
    private final ProgressListener listener = new ProgressListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(boolean flag, int progress) {
        }

        @Override
        public void onSuccess(boolean flag, String msg) {
        }

        @Override
        public void onFailure(boolean flag, String msg) {
            events.add("code:" + flag);
        }

        @Override
        public void onCancel(boolean flag, String msg) {
            events.add("register:" + flag + ":" + msg);
        }
    };

    @Test
    public void emailSignUpNeedsTheCodeTheServerSent() throws Exception {
        RegisterPresenter presenter = new RegisterPresenter(listener, RuntimeEnvironment.getApplication());
        presenter.sendVerifyCode("me@x.example", 1);
        await(() -> events.size() == 1);
        assertEquals("code:true", events.get(0));
        String outbox = new String(Files.readAllBytes(new File(data, "outbox.txt").toPath())).trim();
        // The code is the last space-separated token of the trimmed outbox file.
        String code = outbox.substring(outbox.lastIndexOf(' ') + 1);
        assertEquals(6, code.length());

        // This picks a code sure to differ from the real one: "111111" if the server sent
        // "000000", otherwise "000000".
        presenter.registerByEmail("me@x.example", "secret123", "secret123", "000000".equals(code) ? "111111" : "000000");
        await(() -> events.size() == 2);
        assertEquals("register:false:wrong verification code", events.get(1));

        presenter.registerByEmail("me@x.example", "secret123", "secret123", code);
        await(() -> events.size() == 3);
        assertEquals("register:true:null", events.get(2));
        // A successful sign-up must leave a non-empty id in the stored user detail.
        assertFalse(HostConstants.getUserDetail().getFimiId().isEmpty());
    }
}
