/*
 * Uploads stored dynamic NFZ entries through a ControlSender as a chain of asynchronous commands.
 * startLoading runs a NfzLoadTask on a new thread, which fills nfzList and count and sends a
 * header packet. Its callback calls sendItem, and each successful reply triggers the next
 * sendNext, until the list is exhausted or a send fails.
 */
package app.nfz.send;

import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.ControlSender;

import com.briritor.kernel.store.sqlite.entity.DynamicNFZ;

import java.util.List;

/**
 * @title 描述 NFZ 加载类
 */
public class DynamicNfzSender {


    /**
     * Written by NfzLoadTask on its worker thread, then read from the send callbacks.
     */
    List<DynamicNFZ> nfzList;

    int count;
    /**
     * Position of the next entry to send. It starts at 0 and advances only after a successful
     * reply.
     */
    private short index;

    ControlSender sender;

    boolean enabled = true;

    /**
     * Sends the entry at index. On success, the callback increments index and recurses, so entries
     * go out one at a time in list order. A failed result ends the chain without a retry.
     */
    private void sendNext() {
        if (nfzList != null ) {
           if (index < nfzList.size()) {
               DynamicNFZ nfz = nfzList.get(index);
               sender.sendText(index, nfz.getEncryptValue(), new ResultCallback() {
                   @Override
                   public void onResult(CmdResult result, Object tag) {
                       if (result.isSuccess()) {
                           index++;
                           sendNext();
                       }
                   }
               });
           }

        }

    }


    /**
     * Sends the pair made of i and count. Once that succeeds, entries are sent starting from the
     * index field rather than from i.
     */
    final void sendItem(short i) {
        sender.sendShortPair(i, (short) count, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object tag) {

                if (result.isSuccess()) {
                    sendNext();
                }
            }

        });
    }

    /**
     * Only i is used, as the start index. Once the task finds entries, it sets enabled to false,
     * so later calls start no thread.
     */
    public void startLoading(int i, int j, int k) {

        if (enabled)
            new Thread(new NfzLoadTask(this, i)).start();
    }

    public void setSender(ControlSender ctrlSender) {
        this.sender = ctrlSender;
    }
}
