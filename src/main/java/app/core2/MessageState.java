/*
 * Keeps the last 50 RC relay state reports: record drops the oldest once 50 are held, and
 * getRecords returns a copy; both lock on the instance.
 */
package app.core2;

import java.util.ArrayList;
import java.util.List;

import ack.RcRelayStateAck;

/**
 * The RC relay state reports received, oldest first, at most 50.
 */
public class MessageState {
    private final List<RcRelayStateAck> records = new ArrayList<>();

    public synchronized void record(RcRelayStateAck state) {
        if (records.size() == 50) {
            records.remove(0);
        }
        records.add(state);
    }

    public synchronized List<RcRelayStateAck> getRecords() {
        return new ArrayList<>(records);
    }
}
