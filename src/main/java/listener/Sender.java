package listener;

import net.garrobex.Request2;

/**
 * The writing side of a link, as the retry threads use it: a direct write, and the report of a
 * request that got no reply.
 */
public interface Sender {
    boolean sendMessage(Request2 request);

    void dispatchMessage(int groupId, int msgId, Request2 request);
}
