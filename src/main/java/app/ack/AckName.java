package app.ack;

import protocol.frame.ExtraData;

import java.nio.charset.StandardCharsets;

public class AckName extends BaseMessage {

    private String name;

    public String getName() {
        return name;
    }

    public void unpack(ExtraData data) {
        super.parseHeader(data);
        // Fixed 32-byte field whose name ends at the first zero byte. If no zero byte occurs,
        // the name fills the whole field.
        byte[] buff = new byte[32];
        data.reader().readBytes(buff);
        int length = 32;
        for (int i = 0; i < 32; i++) {
            if (buff[i] == 0) {
                length = i;
                break;
            }
        }
        name = new String(buff, 0, length, StandardCharsets.UTF_8);
    }
}
