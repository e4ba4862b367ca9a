/*
 * Decodes spiral-climb parameters after the shared header, seven body bytes in all. The body holds
 * a distance short scaled down by ten, then single bytes for ciclePeriod, rthToStart and three
 * reserved values. The setters change only this object's copies.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * 螺旋上升参数下载
 */
public class ScrewParamAck extends BaseMessage {
	private int distance;
	private int ciclePeriod;
	private int vertSpeed;
	private int rthToStart;
	/**
	* 预留
	* */
	private int rev1;
	private int pev2;
	private int rev3;

	public int getCiclePeriod()
	{
		return ciclePeriod;
	}

	public int getDistance()
	{
		return distance;
	}

	public int getRthToStart()
	{
		return rthToStart;
	}

	public int getVertSpeed()
	{
		return vertSpeed;
	}

	public void setCiclePeriod(int ciclePeriod)
	{
		this.ciclePeriod = ciclePeriod;
	}

	public void setDistance(int distance)
	{
		this.distance = distance;
	}

	public void setRthToStart(int rthToStart)
	{
		this.rthToStart = rthToStart;
	}

	public void setVertSpeed(int vertSpeed)
	{
		this.vertSpeed = vertSpeed;
	}

    public void parse(ExtraData extraData) {
		super.parseHeader(extraData);
		// Integer division truncates toward zero, so the last decimal is lost: raw 125 gives 12
		// and -15 gives -1.
		distance=extraData.getPayload().readShort()/10;
		// After the distance come ciclePeriod, rthToStart and then the three reserved bytes; each
		// keeps its sign.
		ciclePeriod=extraData.getPayload().readByte();
		rthToStart=extraData.getPayload().readByte();
		rev1=extraData.getPayload().readByte();
		pev2=extraData.getPayload().readByte();
		rev3=extraData.getPayload().readByte();
	}

	@Override
    public String toString() {
        return "AckAiScrewPrameter{" +
                "distance=" + distance +
                ", ciclePeriod=" + ciclePeriod +
                ", vertSpeed=" + vertSpeed +
                ", RTHTostart=" + rthToStart +
                ", rev1=" + rev1 +
                ", pev2=" + pev2 +
                ", rev3=" + rev3 +
                '}';
    }
}
