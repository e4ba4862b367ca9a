/*
 * Holds one battery record read from a frame: readFrom parses the BaseMessage header and then
 * fixed-width fields in wire order. The getters turn the raw values into volts, amps and degrees.
 * The current is stored inverted and is flipped back after parsing.
 */
package app.playback;

import app.util2.NumberParser;

import protocol.frame.ExtraData;
import app.ack.BaseMessage;

/**
 * The field values hold only once readFrom has been called on a frame.
 */
public class BatteryPlayback extends BaseMessage {
    /**
     * Each raw byte is masked to 0–255, so a cell reads between 2.00 V and 4.55 V.
     */
    private int cell1Voltage, cell2Voltage, cell3Voltage, cell4Voltage;       // 1~4号电池电压 单位：0.01v，偏移2v
    private int currentCapacity;           // 实际使用电池容量
    private int totalCapacity;             // 总电池容量
    private int current;                    // 电池电流 单位: mA
    private int temperature;
    /**
     * Stored as read, with no unit conversion in this class.
     */
    private int remainingTime;             // 电池预估剩余时间
    private int remainPercentage;           // 电池电量百分比 单位：%
    private int uvc;
    private int rcNotUpdateCnt;
    private int cc;
    private int reserveByte;
    private int reserveA;
    private int reserveB;

    public double getCell1Voltage() {
        // Raw 150 gives 150 / 100.0 + 2.0 = 3.50 V. The other three cells use the same formula.
        return  cell1Voltage / 100.0 + 2.0;
    }

    public double getCell2Voltage() {
        return  cell2Voltage / 100.0 + 2.0;
    }

    public double getCell3Voltage() {
        return  cell3Voltage / 100.0 + 2.0;
    }

    public double getCell4Voltage() {
        return  cell4Voltage / 100.0 + 2.0;
    }

    /**
     * Returns the unconverted byte, without the 2 V offset.
     */
    public int getCell4Raw() {
        return cell4Voltage;
    }

    /**
     * Milliamps to amps: 1500 becomes 1.5 A.
     */
    public float getCurrentAmps(){
        return current/1000f;
    }

    public int getRemainPercentage() {
        return remainPercentage;
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    public float getTemperature(){
        // Tenths of a degree: raw 253 gives 25.3.
        return temperature/10F;
    }

    /**
     * Adds cells 1 to 3 only, each with its offset. Raw 100, 110 and 120 give 3.00 + 3.10 + 3.20 =
     * 9.30, passed to NumberParser with 2 decimals.
     */
    public String getCellVoltageSum() {
        double counterVoltage=0.00d;
        counterVoltage=(2+cell1Voltage/100d)+(2+cell2Voltage/100d)+(2+cell3Voltage/100d);
        return NumberParser.formatDecimal(counterVoltage,2);
    }

    @Override
    public String toString() {
        // The reserve fields are left out.
        return "AutoFcBatteryPlayback{" +
                "cell1Voltage=" + cell1Voltage +
                ", cell2Voltage=" + cell2Voltage +
                ", cell3Voltage=" + cell3Voltage +
                ", cell4Voltage=" + cell4Voltage +
                ", currentCapacity=" + currentCapacity +
                ", totalCapacity=" + totalCapacity +
                ", currents=" + current +
                ", temperature=" + temperature +
                ", remainingTime=" + remainingTime +
                ", remainPercentage=" + remainPercentage +
                ", uvc=" + uvc +
                ", rcNotUpdateCnt=" + rcNotUpdateCnt +
                ", cc=" + cc +
                '}';
    }

    public void readFrom(ExtraData b_) {
        // The header comes first. Every later read depends on this order, so moving one line
        // shifts every field after it.
        super.parseHeader(b_);
        cell1Voltage=b_.getReader().readByte()&0xFF;
        cell2Voltage=b_.getReader().readByte()&0xFF;
        cell3Voltage=b_.getReader().readByte()&0xFF;
        cell4Voltage=b_.getReader().readByte()&0xFF;
        // Shorts are not masked, so their sign follows readShort.
        currentCapacity=b_.getReader().readShort();
        totalCapacity=b_.getReader().readShort();
        current=b_.getReader().readShort();
        temperature=b_.getReader().readShort();
        remainingTime=b_.getReader().readShort();
        // Not masked, unlike the cell bytes.
        remainPercentage=b_.getReader().readByte();
        uvc=b_.getReader().readByte();
        rcNotUpdateCnt=b_.getReader().readByte();
        // The reserve values are read so the reader moves past them to cc.
        reserveByte=b_.getReader().readByte();
        reserveA=b_.getReader().readShort();
        reserveB=b_.getReader().readShort();
        cc=b_.getReader().readShort();
        // x ^ 0xffffffff equals ~x, that is -x - 1, so a value of -1501 read from the frame
        // becomes 1500 mA.
        current = current ^ 0xffffffff;
    }


}
