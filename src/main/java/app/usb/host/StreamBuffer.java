/*
 * Holds one private DynamicByteBuffer, constructed with a size argument of 16384.
 */
package app.usb.host;

import app.core.DynamicByteBuffer;

public class StreamBuffer {
    private final DynamicByteBuffer buffer = new DynamicByteBuffer(16384);


}
