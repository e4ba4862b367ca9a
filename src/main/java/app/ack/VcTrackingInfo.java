/*
 * Decodes one tracking result after the shared header, 29 body bytes in all. The body holds a
 * time, a box, class and confidence, four skipped bytes, an error code, two offsets and a restart
 * count. The box, class and confidence are read unsigned and the offsets signed. Several getters
 * expose the same fields under the names the track screens use.
 */
package app.ack;

import protocol.frame.ExtraData;

public class VcTrackingInfo extends BaseMessage {
    int time;
    int x;
    int y;
    int w;
    int h;
    int classifier;
    int confidence;
    /**
     * 跟踪错误码
     */
    long trackErrorCode;
    short dx;
    short dy;
    /**
     * 对当前跟踪目标的重启动次数
     */
    short restartNum;

	public int getClassifier()
	{
		return classifier;
	}

	public int getConfidence()
	{
		return confidence;
	}

	public short getDx()
	{
		return dx;
	}

	public short getDy()
	{
		return dy;
	}

	public int getH()
	{
		return h;
	}

	public int getRestartNum()
	{
		// restartNum is stored as a signed short; the mask returns it as 0-65535.
		return (int)(restartNum & 0xFFFF);//重启跟踪次数
	}

	public int getW()
	{
		return w;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public void parse(ExtraData extraData)
	{
		super.parseHeader(extraData);
		time=extraData.getPayload().readInt();
		// Masking with 0xFFFF makes each box value 0-65535: raw 0xFFFF gives 65535 rather than -1.
		x=extraData.getPayload().readShort()&0xFFFF;
		y=extraData.getPayload().readShort()&0xFFFF;
		w=extraData.getPayload().readShort()&0xFFFF;
		h=extraData.getPayload().readShort()&0xFFFF;
		classifier=extraData.getPayload().readShort()&0xFFFF;
		confidence=extraData.getPayload().readByte()&0xFF;
		// skip 4 unused bytes
		extraData.getPayload().readByte();
		extraData.getPayload().readByte();
		extraData.getPayload().readByte();
		extraData.getPayload().readByte();
		// Masking into a long keeps the 32-bit code unsigned: 0xFFFFFFFF gives 4294967295.
		trackErrorCode=extraData.getPayload().readInt()&0xffffffffL;
		dx=extraData.getPayload().readShort();
		dy=extraData.getPayload().readShort();
		restartNum=extraData.getPayload().readShort();
	}

	@Override
    public String toString() {
        return "AutoVcTracking{" +
                "time=" + this.time +
                ", x=" + this.x +
                ", y=" + this.y +
                ", h=" + this.h +
                ", w=" + this.w +
                ", classifier=" + this.classifier +
                ", confidence=" + this.confidence +
                ", trackErrorCode=" + this.trackErrorCode +
                ", dx=" + this.dx +
                ", dy=" + this.dy +
                ", restartNum=" + this.restartNum +
                '}';
    }

	

    // Names the track screens use: the confidence colours the box (10 or less, under 20, more).

    public int getWidth() {
        return w;
    }

    public int getHeight() {
        return h;
    }

    public int getDistance() {
        // Returns the confidence byte, 0-255.
        return confidence;
    }

    public int getLevel() {
        return confidence;
    }

    public int getTrackId() {
        return classifier;
    }

    public int getType() {
        return classifier;
    }

    /** The tracker's error code (0 while tracking). */
    public int getFlag() {
        // The cast keeps the low 32 bits, so codes above 0x7FFFFFFF come back negative: 4294967295
        // gives -1.
        return (int) trackErrorCode;
    }
}
