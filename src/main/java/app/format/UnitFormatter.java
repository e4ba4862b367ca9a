/*
 * Formats height, distance and speed as text, using metric units when DeviceState reports
 * isAutoEnabled and feet, miles or mph otherwise. Height and speed add cached unit strings, and
 * refreshUnits must run after that flag changes, or the number and its suffix can disagree.
 * Imperial values always use one decimal place and ignore scale.
 */
package app.format;

import app.control.DeviceState;

import app.util2.NumberParser;

import app.units.UnitConverter;

public class UnitFormatter {
    private static String distanceUnit = "m";
    private static String speedUnit = "m/s";

    /** 公制:m   英制:ft */
    public static String formatHeight(float value, int scale, boolean upcase) {
        // upcase changes only the suffix; for example an imperial height ends in "FT".
        return DeviceState.getInstance().isAutoEnabled()
                ? upcase ? NumberParser.formatDecimal(value, scale) + distanceUnit.toUpperCase() : NumberParser.formatDecimal(value, scale) + distanceUnit
                :upcase? NumberParser.formatDecimal(UnitConverter.metersToFeet(value), 1) + distanceUnit.toUpperCase() : NumberParser.formatDecimal(UnitConverter.metersToFeet(value), 1) + distanceUnit;
    }

    /** 公制: km, m    英制:mile, ft*/
    public static String formatDistance(float value, int scale) {
        // In metric, 1500 gives formatDecimal(1.5, scale) + "km", while 999.7 is truncated by
        // intValue to "999m". In imperial, 5280 feet or more is shown in miles.
        return DeviceState.getInstance().isAutoEnabled()
                ? ((value >= 1000.0F) ? NumberParser.formatDecimal(value / 1000.0F, scale) + "km" :  Float.valueOf(value).intValue() + "m")
                : UnitConverter.metersToFeet(value) >= 5280.0F ? NumberParser.formatDecimal(UnitConverter.metersToFeet(value) / 5280.0F, 1) + "mile" :NumberParser.formatDecimal(UnitConverter.metersToFeet(value), 1) + "ft";
    }

    /** 公制:  m/s    英制:mph*/
    public static String formatSpeed(float value, int scale, boolean upcase) {
        return DeviceState.getInstance().isAutoEnabled()
                ? upcase ? NumberParser.formatDecimal(value, scale) + speedUnit.toUpperCase() : NumberParser.formatDecimal(value, scale) + speedUnit
                :upcase ? NumberParser.formatDecimal(UnitConverter.metersPerSecondToMph(value), 1) + speedUnit.toUpperCase() : NumberParser.formatDecimal(UnitConverter.metersPerSecondToMph(value), 1) + speedUnit;
    }

    /**
     * Sets the cached suffixes from the current unit flag.
     */
    public static void refreshUnits() {
        if (DeviceState.getInstance().isAutoEnabled()) {
            distanceUnit = "m";
            speedUnit = "m/s";
        } else {
            distanceUnit = "ft";
            speedUnit = "mph";
        }
    }
}
