/*
 * Parses the payload's remaining bytes, after a four-byte prefix, as text.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckTFCardCapacity extends BaseMessage {
  private String tfCardCap;

  public void readPayload(ExtraData extraData) {
    super.parseHeader(extraData);
    // the first 4 bytes of the payload are skipped
    byte[] copyBuffer = extraData.reader().readRemaining();
    // Math.max keeps the length at zero when fewer than four bytes remain, so 3 bytes give an
    // empty string and 10 bytes give a 6-byte string. new String uses the platform default
    // charset.
    int sizeofBuffer = Math.max(0, copyBuffer.length - 4);
    byte[] cpbyte = new byte[sizeofBuffer];
    if (sizeofBuffer > 0) {
      System.arraycopy(copyBuffer, 4, cpbyte, 0, sizeofBuffer);
    }
    tfCardCap = new String(cpbyte);
  }

  @Override
  public String toString() {
    return "AckTFCarddCap{" +
        "tfCardCap='" + tfCardCap + '\'' +
        '}';
  }

}
