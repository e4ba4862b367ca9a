/*
 * Builds CommandRequest objects for fixed device commands. Each builder creates a new request,
 * packs an optional data array through wrapPayload with a decimal command code equal to the hex
 * code noted above it, and sets the link type to AR8020. The single-byte and mode builders put
 * their argument at index 0 of an 8-byte zero array; the default command passes no data.
 */
package app.command;

import android.util.Log;

import java.util.Arrays;

import app.usb.host.MessageType;

public class CommandBuilder {


    // 默认命令：0x0019
    public CommandRequest buildDefaultCommand() {
        CommandRequest cmd = new CommandRequest();
        cmd.setPayload(cmd.wrapPayload(null, 25));  // null = 空载荷
        cmd.setLinkType(MessageType.AR8020);
        return cmd;
    }

    // 0x0011
    public CommandRequest buildSingleByteCommand(byte value) {
        CommandRequest cmd = new CommandRequest();
        byte[] data = new byte[8];
        Arrays.fill(data, (byte) 0);
        data[0] = value;
        cmd.setPayload(cmd.wrapPayload(data, 17));
        cmd.setLinkType(MessageType.AR8020);
        return cmd;
    }

    // 0x001C 频率
    public CommandRequest buildFrequencyCommand(int freqVal) {
        // 打印日志
        Log.d("frequency", "send freqVal=" + freqVal);

        CommandRequest cmd = new CommandRequest();
        // 频率计算步骤
        double fenzi = freqVal;              // 分子：freqVal
        // freqVal is multiplied by 4/3 and then divided by 26, which is the same as dividing by
        // 19.5. For 2400 this gives 123.0769..., so freqInt is 123 and freqDecHex is 1290555
        // (0x13B13B), and the payload bytes are 7B 13 B1 3B. The (byte) casts keep only the low 8
        // bits of each value.
        double fenmu = (double) 3 / 4;        // 分母：3/4
        double rate1 = fenzi / fenmu;
        double fenmu1 = 26;                  // 第二个分母
        double rate2 = rate1 / fenmu1;
        int freqInt = (int) rate2;           // 整数部分
        double freqDec = rate2 - freqInt;    // 小数部分
        int freqDecHex = (int) (freqDec * (1 << 24));  // 小数部分乘以 2^24

        // 构造载荷和链接
        cmd.setPayload(cmd.wrapPayload(new byte[]{(byte) freqInt, (byte) (freqDecHex >> 16), (byte) (freqDecHex >> 8), (byte) freqDecHex}, 28));
        cmd.setLinkType(MessageType.AR8020);
        return cmd;
    }


    // 0x0046
    public CommandRequest buildModeCommand(byte modeType) {
        CommandRequest cmd = new CommandRequest();
        byte[] data = new byte[8];
        Arrays.fill(data, (byte) 0);
        data[0] = modeType;
        cmd.setPayload(cmd.wrapPayload(data, 70));
        cmd.setLinkType(MessageType.AR8020);
        return cmd;
    }

}
