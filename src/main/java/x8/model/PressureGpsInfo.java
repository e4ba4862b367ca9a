/*
 * Shared store for the latest barometric pressure and location fix, reached through a single
 * instance created when the class loads. hasPressure and hasLocation tell readers whether the
 * matching values are filled in, but no value setter updates them, so writers must set the flags
 * themselves. Every value reads 0 until set.
 */
package x8.model;

public class PressureGpsInfo {
    private boolean hasPressure;
    private boolean hasLocation;
    private float hPa;
    /**
     * Coordinates stay double, while altitude, accuracies, speed and bearing are float.
     */
    private double mLongitude;
    private double mLatitude;
    private float mAltitude;
    private float mHorizontalAccuracyMeters;
    private float mVerticalAccuracyMeters;
    private float mSpeed;
    private float mBearing;

    /**
     * getInstance always returns this object. The class still has the implicit public constructor,
     * so new PressureGpsInfo() yields a separate object that getInstance never sees.
     */
    private static PressureGpsInfo x8PressureGpsInfo = new PressureGpsInfo();

    public static PressureGpsInfo getInstance(){
        return x8PressureGpsInfo;
    }

    public float getHPa() {
        return hPa;
    }

    public float getMAltitude() {
        return mAltitude;
    }

    public float getMBearing() {
        return mBearing;
    }

    public float getMHorizontalAccuracyMeters() {
        return mHorizontalAccuracyMeters;
    }

    public double getMLatitude() {
        return mLatitude;
    }

    public double getMLongitude() {
        return mLongitude;
    }

    public float getMSpeed() {
        return mSpeed;
    }

    public float getMVerticalAccuracyMeters() {
        return mVerticalAccuracyMeters;
    }

    public boolean isHasLocation() {
        return hasLocation;
    }

    public boolean isHasPressure() {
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
     * Takes a double but stores a float, which keeps about seven significant digits: 1234.56789 is
     * stored as roughly 1234.5679.
     */
    public void setMAltitude(double mAltitude) {
        this.mAltitude = (float)mAltitude;
    }

    public void setMBearing(float mBearing) {
        this.mBearing = mBearing;
    }

    public void setMHorizontalAccuracyMeters(float mHorizontalAccuracyMeters) {
        this.mHorizontalAccuracyMeters = mHorizontalAccuracyMeters;
    }

    public void setMLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public void setMLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public void setMSpeed(float mSpeed) {
        this.mSpeed = mSpeed;
    }

    public void setMVerticalAccuracyMeters(float mVerticalAccuracyMeters) {
        this.mVerticalAccuracyMeters = mVerticalAccuracyMeters;
    }

    /**
     * Prints every field including both flags, so it also shows values that the flags mark as
     * unset.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("X8PressureGpsInfo{");
        builder.append("hasPressure=").append(hasPressure);
        builder.append(", hasLocation=").append(hasLocation);
        builder.append(", hPa=").append(hPa);
        builder.append(", mLongitude=").append(mLongitude);
        builder.append(", mLatitude=").append(mLatitude);
        builder.append(", mAltitude=").append(mAltitude);
        builder.append(", mHorizontalAccuracyMeters=").append(mHorizontalAccuracyMeters);
        builder.append(", mVerticalAccuracyMeters=").append(mVerticalAccuracyMeters);
        builder.append(", mSpeed=").append(mSpeed);
        builder.append(", mBearing=").append(mBearing);
        builder.append('}');
        return builder.toString();
    }
}
