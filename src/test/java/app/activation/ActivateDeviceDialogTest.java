/*
 * Checks ActivateDeviceDialog against the local test server that ServerTestSupport provides.
 * First, both InsuranceManager requests are shown to come back unsuccessful. Next, pressing
 * activate must leave the dialog open with an empty result and the success icon hidden. Once the
 * server is stopped, the next press must show the no-network text.
 */
package app.activation;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.alibaba.fastjson.JSON;
import com.briritor.network.InsuranceManager;
import com.briritor.network.ServerTestSupport;
import com.briritor.network.entity.NetModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import firmware.callback.TransferState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * ServerTestSupport supplies server, answer and await, which the test uses without declaring them.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateDeviceDialogTest extends ServerTestSupport {

    /**
     * Each call opens a fresh dialog for the serial the requests above use.
     */
    private ActivateDeviceDialog show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivateDeviceDialog dialog = new ActivateDeviceDialog(activity, "X8P0A1B2C3D4");
        dialog.show();
        return dialog;
    }

    @Test
    public void refusedCheckLeavesTheDroneUnactivatedAndNoServerSaysNoNetwork() throws Exception {
        // Both the status check and the activation request are tried, so the refusal holds for
        // either call the dialog may make.
        for (java.util.function.Consumer<TransferState> request : Arrays.<java.util.function.Consumer<TransferState>>asList(
                state -> InsuranceManager.getInstance().checkDroneActiveStatus("X8P0A1B2C3D4", state),
                state -> InsuranceManager.getInstance().activeDevice("X8P0A1B2C3D4", state))) {
            assertFalse(JSON.parseObject(answer(request).toString(), NetModel.class).isSuccess());
        }

        ActivateDeviceDialog dialog = show();
        TextView result = dialog.findViewById(R.id.tv_result);
        dialog.findViewById(R.id.btn_activate).performClick();
        // The reply arrives off the main thread, so the test sleeps and drains the main looper ten
        // times, about half a second in all.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // A refused check writes no result text and keeps the dialog showing.
        assertEquals("", result.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_success).getVisibility());
        assertTrue(dialog.isShowing());

        // Once the server is stopped, the next request cannot connect, which is the no-network
        // case.
        server.stop();
        dialog.findViewById(R.id.btn_activate).performClick();
        String noNet = dialog.getContext().getString(R.string.x8m_activate_no_net);
        // Polls until the result text equals the no-network string, because the failure also
        // reaches the UI asynchronously.
        await(() -> noNet.contentEquals(result.getText()));
    }
}
