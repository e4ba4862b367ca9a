/*
 * Reads a little-endian 16-bit length from bytes 2 and 3 of a buffer.
 */
package app.payload;

public class PacketLengthReader {

 private int length;

 public void parseLength(byte[] RECVBuffer) {
  length = (RECVBuffer[3] & 0xFF) << 8;
  length = length + (RECVBuffer[2] & 0xFF);
 }
}
