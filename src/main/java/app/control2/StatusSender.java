package app.control2;

import app.ack.AckResponse;
import app.ack.FileInfo;
import app.callback.ResultCallback;
import app.codec.CommandPresenter;
import app.command2.TextCommands;

/**
 * 单例门面：将 {@link TextCommands} 的调用委托给 {@link CommandPresenter}。
 */
public class StatusSender {

    /**
     * Each send method has a write twin with the same signature, but they call different delegate
     * methods. Switching one for the other changes which command is issued.
     */
    private TextCommands sender = new CommandPresenter();

    public static StatusSender getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void requestState(ResultCallback callback) {
        this.sender.queryState(callback);
    }

    public void sendShort(short value, ResultCallback callback) {
        this.sender.sendShort(value, callback);
    }

    public void requestStatus(ResultCallback callback) {
        this.sender.queryVersion(callback);
    }

    /**
     * Of the three values, the short goes first and the two ints follow in the given order.
     * writeShortRange takes them the same way.
     */
    public void sendShortRange(short param1, int param2, int param3, ResultCallback callback) {
        this.sender.writeShortPair(param1, param2, param3, callback);
    }

    public void sendText(String path, ResultCallback callback) {
        this.sender.sendText(path, callback);
    }

    public void writeShortRange(short fileId, int offset, int size, ResultCallback callback) {
        this.sender.writeShortRange(fileId, offset, size, callback);
    }

    public void writeShort(short fileId, ResultCallback callback) {
        this.sender.sendShortValue(fileId, callback);
    }

    public void sendBytes(byte[] data, ResultCallback callback) {
        this.sender.sendBytes(data, callback);
    }

    public void writeText(String path, ResultCallback callback) {
        this.sender.sendString(path, callback);
    }

    public void sendShortValue(short fileId, int maxOffset, ResultCallback callback) {
        this.sender.sendShortInt(fileId, maxOffset, callback);
    }

    public void writeShortValue(short param1, int param2, ResultCallback callback) {
        this.sender.writeShortInt(param1, param2, callback);
    }

    /**
     * Camera file commands (group 0x07): build the media list (0x10), query a file by path (0x01,
     * replied with FileInfo), request its data from an offset up to an end offset (0x02; the blocks come as type-8
     * frames to UsbSessionManager's byte observers), stop the data (0x13), delete a file (0x08).
     */
    public void createFileList(ResultCallback callback) {
        this.sender.sendBytes(new byte[0], callback);
    }

    public void queryFileInfo(String path, ResultCallback<FileInfo> callback) {
        this.sender.sendText(path, callback);
    }

    public void requestPacket(short fileId, int offset, int size, ResultCallback<AckResponse> callback) {
        this.sender.writeShortRange(fileId, offset, size, callback);
    }

    public void cancelPacket(short fileId, ResultCallback<AckResponse> callback) {
        this.sender.sendShortValue(fileId, callback);
    }

    /** Lets the data of fileId run up to maxOffset (0x04). */
    public void sendMaxOffset(short fileId, int maxOffset, ResultCallback callback) {
        this.sender.sendShortInt(fileId, maxOffset, callback);
    }

    public void deleteFile(String path, ResultCallback callback) {
        this.sender.sendString(path, callback);
    }

    /**
     * INSTANCE is final and is built once when the holder class is initialized.
     */
    private static class InstanceHolder {
        static final StatusSender INSTANCE = new StatusSender();
    }
}
