/*
 * Parses one leading int followed by three groups of three ints, read in order into fixed arrays.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckImuCalibration extends BaseMessage {
  private int headerValue;
  private final int[] firstTriple = new int[3];
  private final int[] secondTriple = new int[3];
  private final int[] thirdTriple = new int[3];

  /**
   * Fills the given array from index 0 upward with consecutive ints. The arrays are reused, so
   * each readPayload overwrites the previous values.
   */
  private void readTriple(ExtraData extraData, int[] values) {
    int index = 0;
    while (index < values.length) {
      values[index] = extraData.reader().readInt();
      index += 1;
    }
  }

  public int getHeaderValue() {
    return headerValue;
  }

  public void readPayload(ExtraData extraData) {
    super.parseHeader(extraData);
    headerValue = extraData.reader().readInt();
    readTriple(extraData, firstTriple);
    readTriple(extraData, secondTriple);
    readTriple(extraData, thirdTriple);
  }


}
