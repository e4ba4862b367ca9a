/*
 * Parses a 21-byte radio report in a fixed order; the trailing comments give each field's width in
 * bytes. Two-byte values are little-endian. snr and snrAverage are turned into decibels as
 * 10·log10(raw/32); for example, raw 320 gives 10 dB. The single-byte RSSI and level fields are
 * kept signed. An array shorter than 21 bytes throws.
 */
package app.ack;

public class RadioStatus {

    public int status;//1
    public float snr;//2
    public int packetCount;//2
    public int rssiA;//1
    public int rssiB;//1
    public int rssiC;//1
    public int rssiD;//1
    public int rssiE;//1
    public int linkMode;//1
    public float snrAverage;//2
    public int packetErrors;//2

    public int packetsOk;//1
    public int level1;//1
    public int level2;//1
    public int level3;//1
    public int level4;//1
    public int mode;//1

    public void parse(byte[] resultData) {
        int index = 0;
        status = resultData[index++];
        // Shift binds tighter than OR, so the second byte becomes the high byte. Storing the
        // result in the float field makes the division on the next line floating-point.
        snr = (int) (resultData[index++] & 0xff) | (int) (resultData[index++] & 0xff) << 8;
        snr = (float) (Math.log(snr / 32) / Math.log(10) * 10);
        packetCount = (int) (resultData[index++] & 0xff) | ((int) (resultData[index++] & 0xff) << 8);
        // RSSI bytes are not masked, so raw values above 127 become negative.
        rssiA = resultData[index++];
        rssiB = resultData[index++];
        rssiC = resultData[index++];
        rssiD = resultData[index++];
        rssiE = resultData[index++];
        // Only the low two bits of this byte are kept, giving a range of 0 to 3.
        linkMode = (resultData[index++] & 0xff) & 0x03;//2bits
        snrAverage = (int) (resultData[index++] & 0xff) | (int) (resultData[index++] & 0xff) << 8;
        snrAverage = (float) (Math.log(snrAverage / 32) / Math.log(10) * 10);
        packetErrors = (int) (resultData[index++] & 0xff) | ((int) (resultData[index++] & 0xff) << 8);
        packetsOk = resultData[index++];
        level1 = resultData[index++];
        level2 = resultData[index++];
        level3 = resultData[index++];
        level4 = resultData[index++];
        mode = resultData[index++] & 0x03;//2bits
    }
}
