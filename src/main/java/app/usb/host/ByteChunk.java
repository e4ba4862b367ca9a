/*
 * Holds a 4096-byte array plus read, write and mark positions and a count, all starting at zero.
 */
package app.usb.host;

public class ByteChunk {
    int readPos;
    int writePos;
    int markPos;
    int count;
    byte[] data;
    public ByteChunk(){
        readPos=0;
        writePos=0;
        markPos=0;
        count = 0;
        data = new byte[4096];
    }
}
