/*
 * Parses a six-byte link report. On every parse it also records an entry in AppConfig with the
 * route's link type, the current time and an RSSI taken from the aircraft's signal state rather
 * than from this message.
 */
package app.ack;

import config.AppConfig;
import app.core2.DroneHub;
import protocol.frame.ExtraData;

public class AutoFcRelayInfo extends BaseMessage {

    /**
     * 图传连接参数 RelayInfo
     */
    private byte status;


    private byte rssi;
    private byte channel;

    //图传成功率
    private byte successRate;

    //图传链路品质
    private byte rateLevel;

    //图传带宽
    private byte bw;


    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        status = extraData.reader().readByte();
        rssi = extraData.reader().readByte();
        channel = extraData.reader().readByte();
        successRate = extraData.reader().readByte();
        rateLevel = extraData.reader().readByte();
        bw = extraData.reader().readByte();

        // Falls back to 0 when there is no aircraft or no signal state yet, so the record is still
        // written in that case.
        float rssiValue = DroneHub.getInstance().getAircraft() != null
                && DroneHub.getInstance().getAircraft().getSignalState() != null
                ? DroneHub.getInstance().getAircraft().getSignalState().getRssi() : 0;

        AppConfig.getInstance().recordRelay(extraData.route().getLinkType(), System.currentTimeMillis(), rssiValue);

    }

    /**
     * Masking gives 0 to 255, so raw 0xC8 gives 200 rather than -56.
     */
    public int getRateLevel() {
        return rateLevel & 0xff;
    }

    @Override
    public String toString() {
        return "AutoFcRelayInfo{" +
                "status=" + status +
                ", rssi=" + rssi +
                ", channel=" + channel +
                ", successRate=" + successRate +
                ", rateLevel=" + rateLevel +
                ", bw=" + bw +
                '}';
    }
}
