package app.ack;

/**
 * A lamp's mode as the aircraft reports it (the night lamp: 0 auto, 1 on, 2 off; read by
 * AckNightLampState).
 */
public abstract class LampModeAck extends BaseMessage {
    public abstract int getValue();
}
