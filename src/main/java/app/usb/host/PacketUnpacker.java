/*
 * Splits raw USB reads into framed packets and hands each one to a Listener according to its
 * message id. A frame is 0xAA, a 4-byte little-endian payload size, three 4-byte big-endian ints
 * (message id, a second field and a status), an XOR checksum, the payload and a closing 0xBB. Each
 * valid frame is copied into a new ByteChunk and dispatched at once on the caller's thread. In
 * that chunk, readPos holds the message id, count holds the status and writePos holds the payload
 * length. Only frames lying wholly inside one call's input are found, and nothing is kept between
 * calls.
 */
package app.usb.host;

import android.util.Log;

import app.format.ByteFormatter;

import app.util2.AppLog;

/**
 * 解析 AR8030 主机端 USB 数据包，并按消息号分发给监听器。
 */
public class PacketUnpacker {
    /**
     * Receives dispatched packets; while unset, packets are parsed and dropped.
     */
    private Listener listener;

    private void dispatchPacket(ByteChunk chunk) {
        // Switches on the message id; ids not listed are ignored.
        switch (chunk.readPos) {
            case 0x03020008: {
                Log.e("AR8030HostUnpack", "BB_CALLBACK: " + ByteFormatter.toHex(chunk.data, chunk.writePos));
                if (listener != null) {
                    listener.onData(chunk.data, chunk.writePos);
                }

                break;
            }
            case 0x04020002: {
                Log.d("AR8030HostUnpack", "收到码流：");
                if (listener != null) {
                    listener.onStream(chunk.data, chunk.writePos);
                }

                break;
            }
            case 0x04020003: {
                AppLog.info("AR8030HostUnpack", "收到FmLink => msgId=" + chunk.readPos);
                if (listener != null) {
                    listener.onJaldeNo(chunk.data, chunk.writePos);
                }
                break;
            }
            case 0x04010003: {
                // A write acknowledgement must carry exactly 16 payload bytes.
                if (chunk.writePos != 0x10) {
                    return;
                }

                byte[] payload = chunk.data;
                // Bytes 0–7 form a little-endian 64-bit write position and bytes 8–11 a
                // little-endian 32-bit length.
                long writePos = ((payload[7] & 255L) << 56) + ((payload[6] & 255L) << 48) + ((payload[5] & 255L) << 40)
                        + ((payload[4] & 255L) << 32) + ((payload[3] & 255L) << 24) + ((payload[2] & 255L) << 16)
                        + ((payload[1] & 255L) << 8) + (payload[0] & 255L);
                int plen = ((payload[11] & 255) << 24) + ((payload[10] & 255) << 16) + ((payload[9] & 255) << 8) + (payload[8] & 255);
                int result = chunk.count;
                long sockWritePosition = 0;
                // The status picks the reported position: -262 gives writePos + plen (e.g. 1000
                // and 200 give 1200), -263 gives writePos, -264 gives plen alone, and any other
                // value reports 0.
                if (result == -263) {
                    AppLog.info("AR8030HostUnpack", "命令发送失败：");
                    sockWritePosition = writePos;
                } else if (result == -264) {
                    AppLog.info("AR8030HostUnpack", "命令发送不完整：");
                    sockWritePosition = plen;
                } else if (result == -262) {
                    sockWritePosition = writePos + plen;
                    AppLog.info("AR8030HostUnpack", "命令发送成功：");
                } else {
                    Log.e("AR8030HostUnpack", "Unknown usbPacket.sta .............");
                }

                if (listener != null) {
                    listener.onWriteAck(sockWritePosition);
                }
                Log.e("AR8030HostUnpack", "-------------------------------------->  sockWrPos: " + sockWritePosition);
                break;
            }
        }
    }

    public int parseStream(byte[] rawData, int len) {
        int length = len;
        // 19 is the smallest frame: 18 header bytes plus the closing 0xBB around an empty payload.
        // Returns -1 for shorter input and 0 otherwise, whatever was found.
        if (length < 19) {
            return -1;
        }
        for (int i = 0; i <= length - 19; i++) {
            if (rawData[i] == (byte) 0xAA) {
                int packetSize = ((rawData[i + 1] & 0xFF)) | ((rawData[i + 2] & 0xFF) << 8) | ((rawData[i + 3] & 0xFF) << 16) | ((rawData[i + 4] & 0xFF) << 24);
                // Rejects sizes that would run past len, so the closing byte stays in range; e.g.
                // len 25 at i=0 allows sizes up to 6, with 0xBB at index 24.
                if (packetSize < 0 || packetSize > length - i - 19) {
                    continue;
                }
                int packetEndIndex = i + packetSize + 19;
                if (packetEndIndex <= length && rawData[packetEndIndex - 1] == (byte) 0xBB) {
                    // The checksum covers the 17 bytes from the 0xAA through the status field and
                    // sits at offset 17; a mismatch resumes scanning at the next byte.
                    byte calCheckValue = xorChecksum(rawData, i, 17);
                    byte packetCheckValue = rawData[i + 17];
                    if (calCheckValue != packetCheckValue) {
                        Log.e("AR8030HostUnpack", "xorCheck err !!!");
                        continue;
                    }
                    ByteChunk packet = new ByteChunk();
                    // Payloads longer than a ByteChunk's array are skipped.
                    if (packet.data == null || packetSize > packet.data.length) {
                        Log.e("AR8030HostUnpack", "packet size err: " + packetSize);
                        continue;
                    }
                    packet.writePos = packetSize;
                    packet.readPos = ((rawData[i + 5] & 0xFF) << 24) | ((rawData[i + 6] & 0xFF) << 16) | ((rawData[i + 7] & 0xFF) << 8) | (rawData[i + 8] & 0xFF);
                    packet.markPos = ((rawData[i + 9] & 0xFF) << 24) | ((rawData[i + 10] & 0xFF) << 16) | ((rawData[i + 11] & 0xFF) << 8) | (rawData[i + 12] & 0xFF);
                    packet.count = ((rawData[i + 13] & 0xFF) << 24) | ((rawData[i + 14] & 0xFF) << 16) | ((rawData[i + 15] & 0xFF) << 8) | (rawData[i + 16] & 0xFF);
                    if (packetSize > 0) {
                        System.arraycopy(rawData, (i + 18), packet.data, 0, packetSize);
                    }
                    dispatchPacket(packet);
                    // 下一轮从包尾之后的第一个字节开始扫描
                    i += packetSize + 18;
                }
            }
        }

        return 0;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts from 0xFF and XORs each byte in the range; a range past the array end returns 0.
     */
    public byte xorChecksum(byte[] length, int offset, int len) {
        if (length.length < offset + len) {
            return 0;
        }
        byte result = (byte) 0xFF;
        for (int i = 0; i < len; i++) {
            result = (byte) ((result ^ length[i + offset]) & 0xFF);
        }
        return result;
    }

    public interface Listener {
        void onData(byte[] data, int len);

        void onStream(byte[] data, int len);

        void onJaldeNo(byte[] data, int len);

        void onWriteAck(long writePos);
    }
}
