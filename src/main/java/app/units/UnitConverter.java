/*
 * Multiplies by fixed factors: 100 m gives about 328.08 ft and 10 m/s about 22.37 mph.
 */
package app.units;

/**
 * Metric to imperial conversions for the unit setting.
 */
public class UnitConverter {
    private static final float FEET_PER_METER = 3.28084F;
    private static final float MPH_PER_METER_PER_SECOND = 2.23694F;

    public static float metersToFeet(float meters) {
        return meters * FEET_PER_METER;
    }

    public static float metersPerSecondToMph(float metersPerSecond) {
        return metersPerSecond * MPH_PER_METER_PER_SECOND;
    }
}
