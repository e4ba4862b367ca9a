/*
 * Decodes orbit parameters: radius, speed and altitude as signed shorts, then a yaw-mode byte and
 * a state byte, eight body bytes after the header.
 */
package app.ack;

import protocol.frame.ExtraData;

public class OrbitParamsAck extends BaseMessage {
    /**
     * 绕飞半径
     */
    private int radius;
    /**
     * 绕飞速度
     */
    private int speed;
    /**
     * 绕飞飞行高度
     */
    private int altitude;
    /**
     * 偏航模式
     */
    private int yawMode;
    /**
     * 状态
     */
    private int states;

    public int getRadius() {
        return radius;
    }

    public int getSpeed() {
        return speed;
    }

    public int getStates() {
        return states;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        // The shorts keep their sign, so raw values above 32767 read as negative; radius, speed
        // and altitude are not scaled.
        radius = extraData.getPayload().readShort();
        speed = extraData.getPayload().readShort();
        altitude = extraData.getPayload().readShort();
        yawMode = extraData.getPayload().readByte();
        states = extraData.getPayload().readByte();
    }

    @Override
    public String toString() {
        return "{" +
                "radius=" + radius +
                ", speed=" + speed +
                ", altitude=" + altitude +
                ", yawMode=" + yawMode +
                ", states=" + states +
                '}';
    }
}
