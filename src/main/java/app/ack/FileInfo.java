package app.ack;

import protocol.frame.ExtraData;

/**
 * Reply to a file query on the camera (group 0x07, id 0x01): the id the camera gave the file for
 * the data requests that follow, and the file's total size in bytes (0 when there is no file).
 */
public class FileInfo extends BaseMessage {
    private short fileId;
    private long totalSize;

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        fileId = extraData.reader().readShort();
        totalSize = extraData.reader().readLong();
    }

    public short getFileId() {
        return fileId;
    }

    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public String toString() {
        return "FileInfo{fileId=" + fileId + ", totalSize=" + totalSize + '}';
    }
}
