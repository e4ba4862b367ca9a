/*
 * Handles the reply to the NFZ header packet and starts sending items when the acknowledgement's
 * request send state is 1.
 */
package app.nfz.send;

import app.ack.AckFC0x80;
import app.callback.CmdResult;
import app.callback.ResultCallback;

/**
 * Starts sending the NFZ entries once the acknowledgement allows it.
 */
class NfzSendCallback implements ResultCallback {

    final NfzLoadTask loadTask;

    NfzSendCallback(NfzLoadTask nfzLoadTask) {

        this.loadTask = nfzLoadTask;
    }

    @Override
    public void onResult(CmdResult result, Object tag) {

        // The tag is cast to AckFC0x80 without a check, so any other non-null tag throws
        // ClassCastException.
        if (result.isSuccess() && tag!=null) {

            AckFC0x80 ack = (AckFC0x80) tag;

            if (ack.getRequestSendState() == 1) {
                loadTask.dynamicNfzSender.sendItem((short)loadTask.startIndex);
            }
        }

    }
}
