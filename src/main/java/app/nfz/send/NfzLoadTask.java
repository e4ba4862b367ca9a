/*
 * Runs on a background thread. It queries the stored NFZ entries, publishes them on the sender,
 * and, if any exist, disables further loading and sends a header packet whose reply decides
 * whether the entries are sent.
 */
package app.nfz.send;

import com.briritor.host.HostConstants;
import com.briritor.kernel.store.sqlite.entity.DynamicNFZ;
import com.briritor.kernel.store.sqlite.helper.DynamicNFZHelper;

import java.util.List;

/**
 * Loads the stored dynamic NFZ entries and requests their upload.
 */
class NfzLoadTask implements Runnable {


    final DynamicNfzSender dynamicNfzSender;

    final int startIndex;


    NfzLoadTask(DynamicNfzSender dynamicNfzSender, int startIndex) {
        this.dynamicNfzSender = dynamicNfzSender;
        this.startIndex = startIndex;

    }


    @Override
    public void run() {

        // The database query runs here, off the calling thread.
        List<DynamicNFZ> nfzData = DynamicNFZHelper.getInstance().queryData();

        dynamicNfzSender.nfzList = nfzData;

        if (nfzData != null) {
            dynamicNfzSender.count = nfzData.size();
        }

        // With nothing to send, enabled stays true, so a later startLoading call can try again.
        if (dynamicNfzSender.count <= 0) {
            return;
        }

        dynamicNfzSender.enabled = false;

        // Falls back to "0" when the user detail has no ID.
        String id = HostConstants.getUserDetail().getFimiId();
        if (id == null) {
            id = "0";
        }

        // Start index and count are narrowed to short, so values above 32767 wrap to negative
        // numbers.
        dynamicNfzSender.sender.sendTextPacket((short)startIndex, (short)dynamicNfzSender.count, (byte) 0, (byte) 0, id,
                new NfzSendCallback(this));

    }


}
