package app.ack;

import ack.BodyAck;

/**
 * The auto-set-home switch (FC group 4 id 17): its status byte, 1 on; setAutoSetHome (id 16) wrote
 * it.
 */
public class AutoSetHomeInfo extends BodyAck {

    public int getStatus() {
        return getValue();
    }
}
