package app.ack;

import ack.BodyAck;
import protocol.frame.ExtraData;

/**
 * The action of one waypoint of the route stored on the drone, as MessageDispatcher reads it: the
 * body holds the point index (0-based) and the action, one byte each.
 */
public class PointInfo extends BodyAck implements Comparable<PointInfo> {
    public int pointIndex;
    private int action;

    @Override
    public void parse(ExtraData extraData) {
        super.parse(extraData);
        byte[] body = getBody();
        if (body.length < 2) {
            return;
        }
        pointIndex = body[0] & 0xFF;
        action = body[1] & 0xFF;
    }

    public int getAction() {
        return action;
    }

    /** Points sort by their index, as the route holds them. */
    @Override
    public int compareTo(PointInfo other) {
        return Integer.compare(pointIndex, other.pointIndex);
    }
}
