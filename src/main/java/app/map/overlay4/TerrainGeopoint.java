/*
 * Geopoint whose four constructors all pass the TERRAIN altitude reference; the two-argument form
 * sets altitude to 0.
 */
package app.map.overlay4;

import com.microsoft.maps.AltitudeReferenceSystem;
import com.microsoft.maps.Geopoint;
import com.microsoft.maps.Geoposition;

public class TerrainGeopoint extends Geopoint {


    private static AltitudeReferenceSystem altitudeSystem = AltitudeReferenceSystem.TERRAIN;

    public TerrainGeopoint(double latitude, double longitude) {
        super(latitude, longitude, 0d, altitudeSystem);
    }

    /**
     * Only the position is taken from geopoint, so whatever altitude reference it had is replaced
     * by TERRAIN.
     */
    public TerrainGeopoint(Geopoint geopoint){
        super(geopoint.getPosition(),altitudeSystem);
    }

    public TerrainGeopoint(Geoposition position){
        super(position,altitudeSystem);
    }

    public TerrainGeopoint(double latitude, double longitude, double altitude) {
        super(latitude,longitude,altitude,altitudeSystem);
    }
}
