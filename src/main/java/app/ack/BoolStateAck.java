package app.ack;

import protocol.frame.ExtraData;

public class BoolStateAck extends BaseMessage {
    private int state;

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        state = extraData.getPayload().readByte();
    }

	/**
	 * Only the raw value 2 means enabled; 0, 1 and any other value give false.
	 */
	public boolean isEnabled()
	{
		return state == 2;
	}

    /** The dial step read as a flag: true for state 2 (a step down), as isEnabled. */
    public boolean getState() {
        return isEnabled();
    }

    public boolean getValue() {
        return isEnabled();
    }
}
