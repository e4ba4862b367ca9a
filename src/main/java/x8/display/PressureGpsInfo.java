/*
 * Process-wide holder for the latest barometric reading and location fix, shared through one
 * static instance. Two flags report separately whether pressure and location have been supplied.
 * Every value is a plain field that its setter overwrites, and toString prints all of them along
 * with both flags.
 */
package x8.display;

public class PressureGpsInfo {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * gets the same object.
     */
    private static PressureGpsInfo instance=new PressureGpsInfo();

    public static PressureGpsInfo getInstance(){
        return instance;
    }

    /**
     * The flags are independent of the values: clearing one leaves the last pressure or position
     * in its fields, and setting a value does not raise its flag.
     */
    private  boolean hasPressure;
    private  boolean hasLocation;
    private float hPa;

    /**
     * Latitude and longitude are kept as double; the remaining measurements are stored as float.
     */
    private double longitude;
    private double latitude;
    private float altitude;

    private float horizontalAccuracy;
    private float verticalAccuracy;
    private float speed;
    private float bearing;

    public float getHPa() {
        return hPa;
    }

    public float getAltitude() {
        return altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public boolean hasLocation() {
        return hasLocation;
    }

    public boolean hasPressure() {
        return hasPressure;
    }

    public void setHasLocation(boolean hasLocation) {
        this.hasLocation = hasLocation;
    }

    public void setHasPressure(boolean hasPressure) {
        this.hasPressure = hasPressure;
    }

    public void setHPa(float hPa) {
        this.hPa = hPa;
    }

    /**
     * The double argument is narrowed to float, keeping about seven significant digits, so
     * 1234.567891 is stored as roughly 1234.5679.
     */
    public void setAltitude(double altitude) {
        this.altitude = (float)altitude;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setHorizontalAccuracy(float horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "X8PressureGpsInfo{" +
                "hasPressure=" + hasPressure +
                ", hasLocation=" + hasLocation +
                ", hPa=" + hPa +
                ", mLongitude=" + longitude +
                ", mLatitude=" + latitude +
                ", mAltitude=" + altitude +
                ", mHorizontalAccuracyMeters=" + horizontalAccuracy +
                ", mVerticalAccuracyMeters=" + verticalAccuracy +
                ", mSpeed=" + speed +
                ", mBearing=" + bearing +
                '}';
    }

    public void setVerticalAccuracy(float verticalAccuracy) {
        this.verticalAccuracy = verticalAccuracy;
    }
}
