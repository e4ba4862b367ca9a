/*
 * Reads two four-byte times after the header, drone time first and then phone time. getDroneTime
 * returns its value signed, but getPhoneTime widens its value as unsigned; for example, a stored
 * -1 comes back as 4294967295.
 */
package app.ack;

import protocol.frame.ExtraData;

public class Auto4GHeart extends BaseMessage {

    private int droneTime;
    private int phoneTime;

    public int getDroneTime() {
        return droneTime;
    }

    public long getPhoneTime() {
        // Masking with 0xFFFFFFFFL reads the stored bits as an unsigned 32-bit number held in a
        // long.
        return phoneTime & 0xFFFFFFFFL;
    }

    public void unpack(ExtraData data) {
        super.parseHeader(data);
        droneTime = data.reader().readInt();
        phoneTime = data.reader().readInt();
    }

    @Override
    public String toString() {
        return "Auto4GHeart{" +
                "droneTime=" + droneTime +
                ", phoneTime=" + phoneTime +
                '}';
    }
}
