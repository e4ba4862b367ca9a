/*
 * Tracks whether a flag should be on and sends it through ExtendedSender.applyFlag with argument
 * 1, using phase so only one request is in flight at a time.
 */
package app.agps;

import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.ExtendedSender;

public class StateToggle {

    private int state = 0;
    // 0: 关闭, 1: 待发送, 2: 发送中, 3: 已成功
    private int phase = 0;

    private ExtendedSender commander;

    public StateToggle(ExtendedSender sender) {
        commander = sender;
    }

    /**
     * Sends only from phase 1: phase 2 blocks repeat calls while a request is pending, success
     * moves to 3, failure returns to 1 so the next setEnabled(true) retries.
     */
    private void sendCommand() {
        if(phase!=1){
            return;
        }
        phase = 2;
        commander.applyFlag(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object datas) {
                if(result.isSuccess()){
                    phase = 3;
                }else {
                    phase = 1;
                }
            }
        }, 1);
    }

    private void refresh(){

    }

    public void setEnabled(boolean enabled) {
        if(enabled){

            if(1!=state){
                state = 1;
                phase = 1;
            }

            sendCommand();

            refresh();
        }else {
            // Disabling only resets local state; no command is sent.
            state = 0;
            phase = 0;
        }
    }

}
