/*
 * Hands the payload's unread bytes to the shared app configuration, without parsing a header
 * first.
 */
package app.ack;

import protocol.frame.ExtraData;
import config.AppConfig;

public class ForwardAck extends BaseMessage {

    public void handle(ExtraData extraData) {
        final AppConfig appConfig = AppConfig.getInstance();
        appConfig.handlePayload(readBody(extraData));
    }
}
