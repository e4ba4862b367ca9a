/*
 * Reads the common header and then a single byte holding the chirp state, which getChirpState
 * returns unmasked.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckChirpState extends BaseMessage {

    private int chirpState;

    public int getChirpState() {
        return chirpState;
    }

    public void unpack(ExtraData data) {
        super.parseHeader(data);
        chirpState = data.reader().readByte();
    }

    @Override
    public String toString() {
        return "AckChirpState{" +
                "chirpState=" + chirpState +
                '}';
    }
}
