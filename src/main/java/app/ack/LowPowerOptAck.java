/*
 * Decodes the low-battery settings, four signed bytes after the header: two thresholds and the
 * actions for low and seriously low power.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * 获取低电量报警操作信息
 */
public class LowPowerOptAck extends BaseMessage {

    int lowPowerValue;
    int seriousLowPowerValue;
    int lowPowerOpt;
    int seriousLowPowerOpt;

	public int getLowPowerOpt()
	{
		return lowPowerOpt;
	}

	public int getLowPowerValue()
	{
		return lowPowerValue;
	}

	public int getSeriousLowPowerOpt()
	{
		return seriousLowPowerOpt;
	}

	public int getSeriousLowPowerValue()
	{
		return seriousLowPowerValue;
	}

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        // Wire order is low threshold, serious threshold, low action, serious action. The getters
        // return the bytes unchanged, so values above 127 appear negative.
        lowPowerValue = extraData.getPayload().readByte();
        seriousLowPowerValue = extraData.getPayload().readByte();
        lowPowerOpt = extraData.getPayload().readByte();
        seriousLowPowerOpt = extraData.getPayload().readByte();
    }

	@Override
    public String toString() {
        return "AckGetLowPowerOpt{" +
                "lowPowerValue=" + lowPowerValue +
                ", seriousLowPowerValue=" + seriousLowPowerValue +
                ", lowPowerOpt=" + lowPowerOpt +
                ", seriousLowPowerOpt=" + seriousLowPowerOpt +
                '}';
    }

    /** The actions the low-battery page selects: low power and seriously low power. */
    public int getLowPowerAction() {
        return lowPowerOpt;
    }

    public int getSeriousLowPowerAction() {
        return seriousLowPowerOpt;
    }

    /**
     * Returns the low-power action, the same value as getLowPowerOpt and getLowPowerAction, not
     * the serious one.
     */
    public int getOption() {
        return lowPowerOpt;
    }
}
