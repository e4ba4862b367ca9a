package app.ack;

import ack.BodyAck;

/**
 * A flight setting switch read back as its one value byte (the follow-return switch, FC group 4
 * id 40: 1 on). setting.AckFlyStatus2 is the reply class MessageDispatcher builds for it.
 */
public class FlyModeStatusHolder extends BodyAck {
}
