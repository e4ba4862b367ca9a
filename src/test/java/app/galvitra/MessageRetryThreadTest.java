/*
 * Checks how MessageRetryThread matches incoming replies against queued requests, using a Sender
 * that always reports a send as done. takeMatchingAck takes two ids, a source module and an
 * ExtraData to fill. It returns true only for the queued request's own ids and module, and only
 * once. The second test runs the thread itself, and its dispatchMessage callback, reached when a
 * timed-out request is reported, tries to take the same reply.
 */
package app.galvitra;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.callback.ResultCallback;
import app.codec.MotorCommandSender;
import app.command.CommandBase.ModuleId;
import app.command.DroneCommandFactory;
import listener.Sender;
import net.garrobex.Request2;
import protocol.frame.ExtraData;

@RunWith(RobolectricTestRunner.class)
public class MessageRetryThreadTest {

    @Test
    public void onlyAReplyFromTheTargetModuleEndsTheRetries() {
        MessageRetryThread retry = new MessageRetryThread(new Sender() {
            @Override
            public boolean sendMessage(Request2 request) {
                return true;
            }

            @Override
            public void dispatchMessage(int groupId, int msgId, Request2 request) {
            }
        });
        MotorCommandSender session = new MotorCommandSender();
        ResultCallback callback = (r, d) -> { };
        // setFcSubByte(29) builds the queued request, which the checks below match as 3/29 from
        // the FC module.
        retry.enqueue(new DroneCommandFactory(session, callback).setFcSubByte(29));

        ExtraData fromCamera = new ExtraData();
        // The right ids from the camera module miss, and so does the FC module with id 30.
        assertFalse(retry.takeMatchingAck(3, 29, ModuleId.MODULE_CAMERA.ordinal(), fromCamera));
        assertFalse(retry.takeMatchingAck(3, 30, ModuleId.MODULE_FC.ordinal(), fromCamera));

        ExtraData fromFc = new ExtraData();
        // A match fills the ExtraData with the request's session and callback and removes the
        // request, so the same reply a second time returns false.
        assertTrue(retry.takeMatchingAck(3, 29, ModuleId.MODULE_FC.ordinal(), fromFc));
        assertSame(session, fromFc.session());
        assertSame(callback, fromFc.getHandler());
        assertFalse(retry.takeMatchingAck(3, 29, ModuleId.MODULE_FC.ordinal(), new ExtraData()));
    }

    @Test
    public void aReplyArrivingWhileTheTimeoutIsReportedIsNotTakenAsWell() throws Exception {
        MessageRetryThread[] retry = new MessageRetryThread[1];
        // One-element arrays let the anonymous Sender reach the thread and record its result,
        // since captured locals must be effectively final.
        boolean[] alsoAcked = new boolean[1];
        CountDownLatch reported = new CountDownLatch(1);
        retry[0] = new MessageRetryThread(new Sender() {
            @Override
            public boolean sendMessage(Request2 request) {
                return true;
            }

            @Override
            public void dispatchMessage(int groupId, int msgId, Request2 request) {
                // The aircraft's reply comes in just as the request is reported as timed out.
                alsoAcked[0] = retry[0].takeMatchingAck(3, 29, ModuleId.MODULE_FC.ordinal(), new ExtraData());
                reported.countDown();
            }
        });
        Request2 request = new DroneCommandFactory(new MotorCommandSender(), (r, d) -> { }).setFcSubByte(29);
        // No resends left and already past its timeout.
        request.setRetryCount(0);
        request.setTimeout(0);
        retry[0].enqueue(request);
        retry[0].start();
        try {
            assertTrue(reported.await(5, TimeUnit.SECONDS));
        } finally {
            // shutdown sits in finally so the thread stops even when the await fails.
            retry[0].shutdown();
        }
        // Once reported as timed out, the request must no longer be matchable.
        assertFalse(alsoAcked[0]);
    }
}
