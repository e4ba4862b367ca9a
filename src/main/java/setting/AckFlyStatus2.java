package setting;

import ack.BodyAck;

/**
 * Reply that MessageDispatcher reads as AckFlyStatus2; see BodyAck.
 */
public class AckFlyStatus2 extends app.ack.FlyModeStatusHolder {
}
