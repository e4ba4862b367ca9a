package com.briritor.x8sdk.entity;

/**
 * The phone's GPS fix as the app sends it to the aircraft.
 */
public class GpsInfoCmd {
    public double mLongitude;
    public double mLatitude;
    public float mAltitude;
    public int mHorizontalAccuracyMeters;
    public int mVerticalAccuracyMeters;
    public float mSpeed;
    public int mBearing;
}
