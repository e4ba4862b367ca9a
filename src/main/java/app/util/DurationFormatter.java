/*
 * Formats a millisecond duration as a signed compact string such as +1m5s7ms and prints it to a
 * PrintWriter. Every public entry point ends in printPadded, which formats into one shared static
 * buffer while holding a static lock and prints a String copy, so concurrent callers cannot
 * overwrite each other's digits. formatDuration splits the value into days, hours, minutes,
 * seconds and milliseconds, can pad to a minimum width, and writes each field with writeValue,
 * whose widths calcDigitCount predicts.
 */
package app.util;

import java.io.PrintWriter;

public final class DurationFormatter {
    private final static Object lock = new Object();
    private static char[] buffer = new char[24];

    // 计算每个时间单位的位数
    private static int calcDigitCount(int value, int unit, boolean isEnabled, int multiplier) {
        // unit is the suffix length, isEnabled means an earlier field was counted, and multiplier
        // is the zero-padded width the field then gets; for secs 5 after minutes,
        // calcDigitCount(5,1,true,2) returns 3, for 05s.
        if (value > 99 || (isEnabled && multiplier >= 3)) {
            return unit + 3;  // 百位数字占3个字符
        }
        if (value > 9 || (isEnabled && multiplier >= 2)) {
            return unit + 2;  // 十位数字占2个字符
        }
        return (isEnabled || value > 0) ? unit + 1 : 0;  // 个位数字占1个字符
    }

    /**
     * 将时间差转换为格式化字符串
     */
    public static void printElapsed(long elapsed, long recordedAt, PrintWriter pw) {
        // A zero elapsed prints -- and ignores recordedAt; otherwise the difference is printed, so
        // 5000 and 1500 give +3s500ms.
        if (elapsed == 0) {
            pw.print("--");
            return;
        }
        // 格式: [+-]NNNdNNhNNmNNsNNNms
        printPadded(elapsed - recordedAt, pw, 0);
    }

    /**
     * 将时间转换为格式化字符串
     */
    public static void print(long elapsed, PrintWriter pw) {
        printPadded(elapsed, pw, 0);
    }

    /**
     * 将时间转换为格式化字符串（指定最小宽度）
     */
    public static void printPadded(long elapsed, PrintWriter pw, int minWidth) {
        synchronized (lock) {
            int len = formatDuration(elapsed, minWidth);
            // 创建字符串并输出
            String timeStr = new String(buffer, 0, len);
            pw.print(timeStr);
        }
    }

    private static int formatDuration(long elapsed, int minWidth) {
        if (buffer.length < minWidth) {
            buffer = new char[minWidth];
        }
        char[] buf = buffer;

        // 处理零值情况
        if (elapsed == 0) {
            // Zero prints just 0, right-aligned in minWidth, with no sign or unit; minWidth 4
            // gives three spaces and then 0.
            int pos = 0;
            while (pos < minWidth - 1) {
                buf[pos++] = ' ';  // 填充空格
            }
            buf[pos] = '0';  // 设置零字符
            return pos + 1;  // 返回长度
        }

        // 处理正负号
        char sign;
        if (elapsed > 0) {
            sign = '+';
        } else {
            sign = '-';
            elapsed = -elapsed;  // 取绝对值
        }

        // 计算毫秒
        int milliseconds = (int) (elapsed % 1000);
        // 计算总秒数
        int totalSeconds = (int) Math.floor(elapsed / 1000);

        // 计算天、小时、分钟、秒
        int days = 0;
        int hours = 0;
        int minutes = 0;
        int secs = 0;

        // For example, 65007 ms gives milliseconds 7 and totalSeconds 65, which becomes minutes 1
        // and secs 5.
        if (totalSeconds >= 86400) {  // 大于等于1天
            days = totalSeconds / 86400;
            totalSeconds -= days * 86400;
        }
        if (totalSeconds >= 3600) {  // 大于等于1小时
            hours = totalSeconds / 3600;
            totalSeconds -= hours * 3600;
        }
        if (totalSeconds >= 60) {  // 大于等于1分钟
            minutes = totalSeconds / 60;
            totalSeconds -= minutes * 60;
        }
        secs = totalSeconds;

        int position = 0;  // 当前位置指针

        // 处理填充
        if (minWidth != 0) {
            // 计算格式化后的总长度
            int spaceCount = calcDigitCount(days, 1, false, 0);
            spaceCount += calcDigitCount(hours, 1, spaceCount > 0, 2);
            spaceCount += calcDigitCount(minutes, 1, spaceCount > 0, 2);
            spaceCount += calcDigitCount(secs, 1, spaceCount > 0, 2);
            // The unit 2 counts the ms suffix and the trailing + 1 counts the sign. For 3500 with
            // minWidth 12 that is 2 for 3s, 5 for 500ms and 1 for the sign, 8 in all, so four
            // spaces are added; longer output is never cut.
            spaceCount += calcDigitCount(milliseconds, 2, true, spaceCount > 0 ? 3 : 0) + 1;

            // 填充空格
            while (spaceCount < minWidth) {
                buf[position++] = ' ';
                spaceCount++;
            }
        }

        // 写入符号
        buf[position++] = sign;
        int start = position;  // 符号之后的起始位置

        // 写入天小时分钟秒
        position = writeValue(buf, days, 'd', position, false, 0);
        // Once an earlier field is written, position != start forces this field out even at zero,
        // so one day gives +1d0h0m0s0ms; a non-zero minWidth also pads to two digits, as in
        // +1m05s007ms.
        position = writeValue(buf, hours, 'h', position, position != start, minWidth != 0 ? 2 : 0);
        position = writeValue(buf, minutes, 'm', position, position != start, minWidth != 0 ? 2 : 0);
        position = writeValue(buf, secs, 's', position, position != start, minWidth != 0 ? 2 : 0);
        // Milliseconds are always written, and the m suffix plus the s below makes ms. They get
        // three digits only when padding is on and an earlier field exists, so 7 ms alone prints
        // +7ms.
        position = writeValue(buf, milliseconds, 'm', position, true,
                (minWidth != 0 && position != start) ? 3 : 0);
        buf[position++] = 's';

        return position;  // 返回长度
    }

    /**
     * 写入指定数值到字符数组
     */
    private static int writeValue(char[] buf, int value, char suffix, int position,
                                  boolean forceNonZero, int minWidth) {
        if (!forceNonZero && value <= 0) {
            return position;  // 不写入零值
        }
        int start = position;

        if (forceNonZero && minWidth >= 3 || value > 99) {
            final int hundreds = value / 100;
            buf[position++] = (char) (hundreds + '0');
            value -= hundreds * 100;
        }

        // position != start forces a tens digit after a hundreds digit, so 105 prints as 105 and
        // not 15.
        if (forceNonZero && minWidth >= 2 || value > 9 || position != start) {
            final int tens = value / 10;
            buf[position++] = (char) (tens + '0');
            value -= tens * 10;
        }

        // 写入个位数字
        buf[position++] = (char) (value + '0');
        buf[position++] = suffix;  // 写入后缀

        return position;
    }
}
