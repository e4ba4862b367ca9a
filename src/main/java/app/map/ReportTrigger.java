/*
 * Requests a report from the aircraft once each time it is enabled, tracking progress in phase: 1
 * means ready to request, 2 means request in flight, 3 means acknowledged. setEnabled(false)
 * resets state and phase to 0.
 */
package app.map;

import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.ExtendedSender;

public class ReportTrigger {

    private ExtendedSender client;

    private int state = 0;
    private int phase = 0;


    /**
     * Only phase 1 sends. A failed reply drops back to 1 so the next setEnabled(true) retries,
     * while phase 2 or 3 makes further calls do nothing.
     */
    private void advance() {
        if (phase == 1) {
            phase = 2;
            client.requestReport(new ResultCallback() {
                @Override
                public void onResult(CmdResult cmdResult, Object o) {
                    if (cmdResult.isSuccess()) {
                        phase = 3;
                    } else {
                        phase = 1;
                    }
                }
            }, 1);
        }
    }

    private void onIdle() {

    }


    public ReportTrigger(ExtendedSender client) {
        this.client = client;
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            // Re-enabling while already enabled keeps the current phase instead of restarting at
            // 1.
            if (1 != state) {
                state = 1;
                phase = 1;
            }

            advance();
            onIdle();
        } else {
            state = 0;
            phase = 0;
        }
    }
}
