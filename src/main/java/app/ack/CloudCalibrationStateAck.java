package app.ack;

public class CloudCalibrationStateAck extends BaseMessage {

    /**
     * Nothing in this class assigns progress, so it reads 0 by default.
     */
    private int progress;
    
	public int getProgress()
	{
		return progress;
	}

	@Override
    public String toString() {
        return "AckCloudCaliState{" +
                "progress=" + progress +
                '}';
    }
}
