/*
 * Pushes a firmware image file to a device over the USB session. upgradeFirmware opens the file
 * and parses its leading header with readHeader, stopping if the header fails validation.
 * Otherwise it logs the header fields, loads the whole file, computes its CRC32 and sends four
 * things in order: a file-name and size message, the data in numbered 992-byte blocks, a done
 * frame and an update-set frame. It reports progress to the optional listener between these steps.
 * Every message is wrapped by buildFrame in an 8-byte header and sent through SessionManager.
 */
package app.command;

import android.util.Log;

import com.briritor.x8sdk.entity.AR8030UpgradeHDR;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.zip.CRC32;

import app.util2.AppLog;
import usb.session.SessionManager;
import app.format.ByteFormatter;

public class FirmwareUpgrader {

    /**
     * Receives the upgrade progress percentages 10, 70, 80 and 100 from upgradeFirmware.
     */
    public interface ProgressListener {
        void onProgress(int percent);
    }

    private static final String TAG = "AR8030Collection";

    /**
     * Stays null until setListener is called; reportProgress skips the callback while it is null.
     */
    private ProgressListener listener;
    private static final byte[] expectedMagic = {};

    /**
     * Writes two uppercase hex digits and a trailing space for each of the first length bytes; for
     * example {0x0A, 0xFF} gives "0A FF ". length must not exceed bytes.length.
     */
    public static String bytesToHex(byte[] bytes, int length) {
        String e = "";
        for (int n = 0; n < length; n++) {
            String s = Integer.toHexString(bytes[n] & 0xFF);
            if (s.length() == 1) s = '0' + s;
            e = (e + s.toUpperCase() + " ");
        }
        return e;
    }

    /**
     * Returns a new array of length + 8 bytes. Bytes 0–1 are AA 03, bytes 2–3 hold the total frame
     * length in little-endian order, byte 5 is 0x05 and byte 7 is a checksum, with the data
     * starting at offset 8. A 1001-byte block gives a frame length of 1009, stored as F1 03.
     */
    private byte[] buildFrame(byte[] bytes, int length) {
        byte[] sum = new byte[length + 8];
        //  设置帧头
        sum[0] = (byte) 0xaa;  // 帧头第一个字节
        sum[1] = (byte) 0x03;  // 帧头第二个字节
        //  写入帧长度（小端序，低8位在前，高8位在后）
        int frameLen = length + 8;                  // 消息总长度 = header + data
        sum[2] = (byte) (frameLen & 0xFF);              // 长度低8位
        sum[3] = (byte) ((frameLen >> 8) & 0xFF);       // 长度高8位
        sum[4] = (byte) 0;
        sum[5] = (byte) 0x05;
        //  计算校验和：前7个字节求和
        short check = 0;
        // Sums bytes 0 to 6 as signed values; byte 6 is still 0. Only the low 8 bits of the sum
        // are stored.
        for (int i = 0; i < 7; i++) {
            check += sum[i];  // 累加前7个字节（索引0-6）
        }
        sum[7] = (byte) (check & 0xFF);
        //  写入消息数据
        if (bytes != null && length > 0) {
            System.arraycopy(bytes, 0, sum, 8, length);
        }
        return sum;
    }

    private void sendFrame(byte[] buffer) {
        SessionManager.getInstance().forwardBytes(buffer);
    }

    /**
     * Splits the image into 992-byte blocks. Each block is sent with a 9-byte sub-header in the
     * same buffer: FE 08, three zero bytes, a 16-bit little-endian sequence number and a 16-bit
     * little-endian block size. It returns 0 even if sending fails.
     */
    private int sendFirmwareData(byte[] data, int size) {
        byte[] buf = new byte[1001];
        final int KI_OTA_PARTITION_BSIZE = 992;

        int seq = 0;
        int i = 0;

        // For a size of 2500 this loop sends blocks 0 and 1 with 992 bytes each, and then the
        // remainder branch sends sequence 2 with 516 bytes.
        int blockNum = size / KI_OTA_PARTITION_BSIZE;
        AppLog.info(TAG, "send blockNum: " + blockNum);

        for (i = 0; i < blockNum; i++) {

            // total size
            buf[0] = (byte) 0xFE;
            buf[1] = (byte) 0x08;
            buf[2] = 0;
            buf[3] = 0;
            buf[4] = 0;

            //seq
            buf[5] = (byte) (seq & 0xff);
            buf[6] = (byte) ((seq >> 8) & 0xff);

            //block size
            buf[7] = (byte) (KI_OTA_PARTITION_BSIZE & 0xff);
            buf[8] = (byte) ((KI_OTA_PARTITION_BSIZE >> 8) & 0xff);

            // seq equals i in this loop, so the source offset advances by exactly one block each
            // time.
            System.arraycopy(data, seq * KI_OTA_PARTITION_BSIZE, buf, 9, KI_OTA_PARTITION_BSIZE);

            byte[] arrby = buildFrame(buf, 1001);
            AppLog.info(TAG, "send firm i: " + i + "," + "=>" + ByteFormatter.format(arrby, 17));
            try {
                sendFrame(arrby);
                // Waits 4 ms between frames. A send or sleep exception is only logged, and the
                // loop goes on to the next block.
                Thread.sleep(4);
            } catch (Exception e) {
                AppLog.error(TAG, "fwPsramDataTransfer异常", e);
            }
            ++seq;
        }

        int remain = size % KI_OTA_PARTITION_BSIZE;

        if (remain != 0) {
            //total size
            buf[0] = (byte) 0xFE;
            buf[1] = (byte) 0x08;
            buf[2] = 0;
            buf[3] = 0;
            buf[4] = 0;

            //seq
            buf[5] = (byte) (seq & 0xff);
            buf[6] = (byte) ((seq >> 8) & 0xff);

            //block size
            buf[7] = (byte) (remain & 0xff);
            buf[8] = (byte) ((remain >> 8) & 0xff);

            System.arraycopy(data, seq * KI_OTA_PARTITION_BSIZE, buf, 9, remain);
            // Only the first 9 + remain bytes of the reused buffer are framed, so leftover bytes
            // from the last full block are not sent.
            byte[] arrby = buildFrame(buf, 9 + remain);
            try {
                sendFrame(arrby);
                Thread.sleep(4);
            } catch (Exception e) {
                AppLog.error(TAG, "fwPsramDataTransfer remain", e);
            }

            AppLog.info(TAG, "send end seq: " + seq);
        }

        return 0;
    }

    private int sendPsramDone(long crc) {
        byte[] arrby = buildFrame(new byte[]{}, 9);
        sendFrame(arrby);
        AppLog.info(TAG, "fwPsramDoneCtrl");
        return 0;
    }

    // 0xFE 07
    private int sendFileName(int totalsize, String seekName) {
        // Sends FE 07, three zero bytes, the total size as a 32-bit little-endian value and then
        // the name bytes in the platform's default charset. A size of 2500 is encoded as C4 09 00
        // 00.
        byte[] arrby = seekName.getBytes();
        int seekLen = arrby.length;
        byte[] tmp = new byte[arrby.length + 9];
        tmp[0] = (byte) 0xFE;
        tmp[1] = 7;
        tmp[2] = 0;
        tmp[3] = 0;
        tmp[4] = 0;
        tmp[5] = (byte) (totalsize & 0xff);
        tmp[6] = (byte) ((totalsize >> 8) & 0xff);
        tmp[7] = (byte) ((totalsize >> 16) & 0xff);
        tmp[8] = (byte) ((totalsize >> 24) & 0xff);
        System.arraycopy(arrby, 0, tmp, 9, seekLen);
        byte[] sum = buildFrame(tmp, tmp.length);
        sendFrame(sum);
        return 0;
    }

    private int sendUpdateSet(int totalSize) {
        byte[] arrby = buildFrame(new byte[]{}, 11);
        sendFrame(arrby);
        AppLog.info(TAG, "fwPsramUpdateSet");
        return 0;
    }

    /**
     * Logs the value before calling the listener, so the progress is recorded even when no
     * listener is set.
     */
    private void reportProgress(int progress) {
        AppLog.info(TAG, "fwUpgradeProgress=>" + progress);
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    /**
     * Reads up to 256 bytes from the start of the file; any bytes a short file does not fill stay
     * zero. Fields are decoded in little-endian order at offsets that follow the array lengths in
     * hdr, so changing those lengths shifts every later field. Any exception is logged and returns
     * false.
     */
    private boolean readHeader(RandomAccessFile file, AR8030UpgradeHDR hdr) {
        if (file == null) return false;
        try {
            file.seek(0);
            byte[] bytes = new byte[256];
            file.read(bytes, 0, bytes.length);

            // === 解析字段 ===
            int index = 0;
            System.arraycopy(bytes, index, hdr.magic, 0, hdr.magic.length);
            index += hdr.magic.length;
            hdr.HDR_Version = (byte) (bytes[index++] & 0xFF);
            hdr.compressed = (byte) (bytes[index++] & 0xFF);
            hdr.flashtype = (byte) (bytes[index++] & 0xFF);
            hdr.partStatus = (byte) (bytes[index++] & 0xFF);

            // Each 16-bit field is cast to short, so values above 32767 become negative.
            hdr.headerExtSize = (short) ((bytes[index++] & 0xFF) + ((bytes[index++] & 0xFF) << 8));
            hdr.hashSize = (short) ((bytes[index++] & 0xFF) + ((bytes[index++] & 0xFF) << 8));
            hdr.sigSize = (short) ((bytes[index++] & 0xFF) + ((bytes[index++] & 0xFF) << 8));
            hdr.sigRealsize = (short) ((bytes[index++] & 0xFF) + ((bytes[index++] & 0xFF) << 8));

            // A top byte of 0x80 or more makes the 32-bit result negative. The four bytes skipped
            // after this field are not stored.
            hdr.imgSize = ((bytes[index++] & 0xFF)) + ((bytes[index++] & 0xFF) << 8)
                    + ((bytes[index++] & 0xFF) << 16) + ((bytes[index++] & 0xFF) << 24);
            // 跳过4个字节
            index += 4;
            hdr.romSize = ((bytes[index++] & 0xFF)) + ((bytes[index++] & 0xFF) << 8)
                    + ((bytes[index++] & 0xFF) << 16) + ((bytes[index++] & 0xFF) << 24);
            hdr.loaderSize = ((bytes[index++] & 0xFF)) + ((bytes[index++] & 0xFF) << 8)
                    + ((bytes[index++] & 0xFF) << 16) + ((bytes[index++] & 0xFF) << 24);

            hdr.partitions = (short) ((bytes[index++] & 0xFF) + ((bytes[index++] & 0xFF) << 8));
            hdr.segments = (short) ((bytes[index++] & 0xFF) + ((bytes[index++] & 0xFF) << 8));

            hdr.objectVersion = ((bytes[index++] & 0xFF)) + ((bytes[index++] & 0xFF) << 8)
                    + ((bytes[index++] & 0xFF) << 16) + ((bytes[index++] & 0xFF) << 24);
            hdr.dependVersion = ((bytes[index++] & 0xFF)) + ((bytes[index++] & 0xFF) << 8)
                    + ((bytes[index++] & 0xFF) << 16) + ((bytes[index++] & 0xFF) << 24);

            System.arraycopy(bytes, index, hdr.reserved, 0, hdr.reserved.length);
            index += hdr.reserved.length;

            System.arraycopy(bytes, index, hdr.partFlag, 0, hdr.partFlag.length);
            index += hdr.partFlag.length;

            System.arraycopy(bytes, index, hdr.sdkVersion, 0, hdr.sdkVersion.length);
            index += hdr.sdkVersion.length;

            // index now holds the number of header bytes parsed. The result is true only when the
            // magic equals expectedMagic, hashSize is 32 and sigSize is 0x100 (256).
            Log.e(TAG, "index: " + index);

            // === 验证有效性 ===
            return Arrays.equals(expectedMagic, hdr.magic)
                    && hdr.hashSize == 32
                    && hdr.sigSize == 0x100;

        } catch (Exception e) {
            AppLog.error(TAG, "verifyFirmwareValid异常", e);
            return false;
        }
    }

    /**
     * Runs the whole upgrade on the calling thread, including the 4 ms pauses between blocks. If
     * the file cannot be opened or its header is invalid, nothing is sent and no progress is
     * reported.
     */
    public void upgradeFirmware(String firmwarefile) {

        RandomAccessFile fd;

        try {
            fd = new RandomAccessFile(firmwarefile, "r");
        } catch (FileNotFoundException e) {
            AppLog.error(TAG, "中继固件文件不存在", e);
            return;
        } catch (SecurityException e) {
            AppLog.error(TAG, "无权限读固件", e);
            return;
        }

        AR8030UpgradeHDR hdr = new AR8030UpgradeHDR();
        if (!readHeader(fd, hdr)) {
            Log.e(TAG, "AR8030 Firmware is invaild !!!");
            return;
        }

        Log.e(TAG, "Magic:\t" + bytesToHex(hdr.magic, hdr.magic.length));
        Log.e(TAG, "HDR_Version:\t" + Integer.toHexString(hdr.HDR_Version & 0xFF));
        Log.e(TAG, "compressed:\t" + Integer.toHexString(hdr.compressed & 0xFF));
        Log.e(TAG, "flashtype:\t" + Integer.toHexString(hdr.flashtype & 0xFF));
        Log.e(TAG, "partStatus:\t" + Integer.toHexString(hdr.partStatus & 0xFF));
        Log.e(TAG, "header ext size:\t" + hdr.headerExtSize);
        Log.e(TAG, "header hash size:\t" + hdr.hashSize);
        Log.e(TAG, "" + hdr.sigSize);
        Log.e(TAG, "sigRealsize:\t" + hdr.sigRealsize);
        Log.e(TAG, "imgSize:\t" + hdr.imgSize);
        Log.e(TAG, "" + hdr.romSize);
        Log.e(TAG, "loaderSize:\t" + hdr.loaderSize);
        Log.e(TAG, "partitions:\t" + hdr.partitions);
        Log.e(TAG, "segments:\t" + hdr.segments);
        Log.e(TAG, "objectVersion:\t" + hdr.objectVersion);
        Log.e(TAG, "dependVersion:\t" + hdr.dependVersion);
        Log.e(TAG, "partFlag:\t" + bytesToHex(hdr.partFlag, hdr.partFlag.length));
        Log.e(TAG, "sdkVersion:\t" + bytesToHex(hdr.sdkVersion, hdr.sdkVersion.length));

        try {
            fd.seek(0);
            // The file length is cast to int and the whole image is held in memory. The file is
            // closed before any frame is sent.
            int file_size = (int) fd.length();
            byte[] bytes = new byte[file_size];
            fd.read(bytes, 0, file_size);
            fd.close();
            CRC32 crc = new CRC32();
            crc.update(bytes, 0, file_size);
            long crcvalue = crc.getValue();
            Log.e(TAG, crcvalue + "");
            // The steps must run in this order. If any step throws, the exception is logged, the
            // later steps are skipped and the listener never sees 100.
            sendFileName(file_size, "artosyn-upgrade-ar8030.img");
            reportProgress(10);
            sendFirmwareData(bytes, file_size);
            reportProgress(70);
            sendPsramDone(crcvalue);
            reportProgress(80);
            sendUpdateSet(file_size);
            reportProgress(100);
        } catch (Exception e) {
            AppLog.error(TAG, "遥控中继升级异常", e);
        }

    }

    /**
     * Set this before calling upgradeFirmware so the listener receives every progress value.
     */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

}
