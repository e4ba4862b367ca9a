package app.ack;

/**
 * A reply read for its error code: what a failed command hands its callback (every BaseMessage).
 */
public interface ErrorAck {
    int getErrorCode();
}
