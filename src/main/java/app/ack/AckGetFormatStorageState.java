/*
 * Decodes a storage-format progress reply: after the header come a device-id byte and a progress
 * byte, both kept as signed ints, and only the progress is exposed.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckGetFormatStorageState extends BaseMessage {
    private int devid;
    private int process;

    public int getProcess() {
        return process;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        devid = extraData.getReader().readByte();
        process = extraData.getReader().readByte();
    }

    @Override
    public String toString() {
        return "AckGetFormatStorageState{" +
                "devid=" + devid +
                ", process=" + process +
                '}';
    }
}
