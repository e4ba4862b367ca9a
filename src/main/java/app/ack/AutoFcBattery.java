/*
 * Parses a battery status report into cell, capacity, current, temperature and time fields, and
 * converts several of them for display in its getters. Each parse also copies four values into the
 * static X8AppSettingLog. Cell bytes are treated as unsigned and turned into voltages by a fixed
 * offset, temperature is scaled down by ten, and formatTotalVoltage sums the four cells. The
 * getters read only what the last readPayload stored.
 */
package app.ack;

import protocol.frame.ByteReader;
import protocol.frame.ExtraData;
import app.util2.NumberParser;
import com.briritor.x8sdk.entity.X8AppSettingLog;

/**
 * AUTO_FC_BATTERY
 */
public class AutoFcBattery extends BaseMessage {
    private int cell1Voltage;
    private int cell2Voltage;
    private int cell3Voltage;
    private int cell4Voltage;
    private int currentCapacity;
    private int totalCapacity;
    private int currents;
    private int temperature;
    private int remainingTime;
    private int remainPercentage;
    private int uvc;
    private int rcNotUpdateCnt;
    private int spareByte;
    private int auxValue;
    private int remainingTimeAlt;
    private int cc;

    public int getCc() {
        return cc;
    }

    /**
     * The raw byte counts hundredths above a base of 2: raw 200 gives 200/100 + 2 = 4.0, so raw 0
     * to 255 maps to 2.00 to 4.55. The other three cell getters use the same formula.
     */
    public double getCell1Voltage() {
        return cell1Voltage / 100d + 2;
    }

    public double getCell2Voltage() {
        return cell2Voltage / 100d + 2;
    }

    public double getCell3Voltage() {
        return cell3Voltage / 100d + 2;
    }

    public double getCell4Voltage() {
        return cell4Voltage / 100d + 2;
    }

    public int getCurrentCapacity() {
        return currentCapacity;
    }

    public int getRemainingTimeAlt() {
        return remainingTimeAlt;
    }

    public int getRcNotUpdateCnt() {
        return rcNotUpdateCnt;
    }

    public int getRemainPercentage() {
        return remainPercentage;
    }

    public int getRemainingTime() {
        return remainingTime;
    }


    public int getAuxValue() {
        return auxValue;
    }

    /**
     * Temperature arrives in tenths, so raw 253 gives 25.3.
     */
    public float getTemperature() {
        return temperature / 10f;
    }

    public int getTotalCapacity() {
        return totalCapacity;
    }

    public int getUvc() {
        return uvc;
    }

    /**
     * Adds the four converted cells before formatting to two decimals; raw 200 on every cell gives
     * a sum of 16.0.
     */
    public String formatTotalVoltage() {
        return NumberParser.formatDecimal(getCell1Voltage() + getCell2Voltage()
                + getCell3Voltage() + getCell4Voltage(), 2);

    }

    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        ByteReader reader = extraData.reader();
        // Masking with 0xff keeps each cell between 0 and 255, so the voltage getters never go
        // below 2.
        cell1Voltage = reader.readByte() & 0xff;
        cell2Voltage = reader.readByte() & 0xff;
        cell3Voltage = reader.readByte() & 0xff;
        cell4Voltage = reader.readByte() & 0xff;
        // The remaining fields keep the reader's sign, so shorts and bytes above their signed
        // maximum read as negative.
        currentCapacity = reader.readShort();
        totalCapacity = reader.readShort();
        currents = reader.readShort();
        temperature = reader.readShort();

        remainingTime = reader.readShort();
        remainPercentage = reader.readByte();
        uvc = reader.readByte();
        rcNotUpdateCnt = reader.readByte();
        spareByte = reader.readByte();
        auxValue = reader.readShort();
        remainingTimeAlt = reader.readShort();
        cc = reader.readShort();
        // After parsing, cc, uvc, totalCapacity and rcNotUpdateCnt are pushed to X8AppSettingLog,
        // so its stored values track the latest report.
        X8AppSettingLog.setCc(cc);

        X8AppSettingLog.setUvc(uvc);
        X8AppSettingLog.setTotalCapacity(totalCapacity);
        X8AppSettingLog.setRcNotUpdateCnt(rcNotUpdateCnt);
    }

    @Override
    public String toString() {
        return "AutoFcBattery{" +
                "cell1Voltage=" + cell1Voltage +
                ", cell2Voltage=" + cell2Voltage +
                ", cell3Voltage=" + cell3Voltage +
                ", cell4Voltage=" + cell4Voltage +
                ", currentCapacity=" + currentCapacity +
                ", totalCapacity=" + totalCapacity +
                ", currents=" + currents +
                ", temperature=" + temperature +
                ", remainingTime=" + remainingTime +
                ", remainPercentage=" + remainPercentage +
                ", uvc=" + uvc +
                ", rcNotUpdateCnt=" + rcNotUpdateCnt +
                ", cc=" + cc +
                '}';
    }
}
