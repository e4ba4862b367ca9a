package app.ack;

public class RadioStatus {

    public int state;//1
    public float selfSnr;//2
    public int selfLdpc;//2
    public int selfMcs;//1
    public int selfGainA;//1
    public int selfGainB;//1
    public int selfChannel;//1
    public int selfPower;//1
    public int selfLna;//1
    public float peerSnr;//2
    public int peerLdpc;//2

    public int peerMcs;//1
    public int peerGainA;//1
    public int peerGainB;//1
    public int peerChannel;//1
    public int peerPower;//1
    public int peerLna;//1

    /**
     * Needs at least 21 bytes (indices 0 to 20); a shorter array throws.
     */
    public void parse(byte[] resultData) {
        int index = 0;
        state = resultData[index++];
        // Operands evaluate left to right, so the first byte read is the low half.
        selfSnr = (int) (resultData[index++] & 0xff) | (int) (resultData[index++] & 0xff) << 8;
        // Decibels as 10·log10(raw/32). For example, 320 gives 10, and a raw 0 gives negative
        // infinity.
        selfSnr = (float) (Math.log(selfSnr / 32) / Math.log(10) * 10);
        selfLdpc = (int) (resultData[index++] & 0xff) | ((int) (resultData[index++] & 0xff) << 8);
        // Single bytes are sign-extended, so these range from -128 to 127.
        selfMcs = resultData[index++];
        selfGainA = resultData[index++];
        selfGainB = resultData[index++];
        selfChannel = resultData[index++];
        selfPower = resultData[index++];
        selfLna = (resultData[index++] & 0xff) & 0x03;//2bits
        peerSnr = (int) (resultData[index++] & 0xff) | (int) (resultData[index++] & 0xff) << 8;
        peerSnr = (float) (Math.log(peerSnr / 32) / Math.log(10) * 10);
        peerLdpc = (int) (resultData[index++] & 0xff) | ((int) (resultData[index++] & 0xff) << 8);
        peerMcs = resultData[index++];
        peerGainA = resultData[index++];
        peerGainB = resultData[index++];
        peerChannel = resultData[index++];
        peerPower = resultData[index++];
        peerLna = resultData[index++] & 0x03;//2bits
    }
}
