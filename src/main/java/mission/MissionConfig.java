package mission;

/**
 * The settings of an AI flight mission as the flight controller takes them in one command.
 */
public class MissionConfig {
    public int missionType;
    public int subType;
    public double homeLongitude;
    public double homeLatitude;
    public int radius;
    public float altitudeHeight;
    public int speedValue;
    public int flagValue;
    public int modeA;
    public int modeB;
    public int modeC;
    public int rotation;
    public int direction;
    public int countA;
    public int countB;
    public double targetLongitude;
    public double targetLatitude;
    public int timeout;
}
