package listener;

import protocol.frame.ExtraData;

/**
 * Sees every received frame first; returns true when it answered a pending request.
 */
public interface MessageHandler {
    boolean onMessage(int groupId, int msgId, int srcId, ExtraData data);
}
