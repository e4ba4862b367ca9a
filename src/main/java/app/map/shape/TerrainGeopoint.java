/*
 * A Geopoint that uses the terrain altitude reference no matter which constructor builds it.
 */
package app.map.shape;

import com.microsoft.maps.AltitudeReferenceSystem;
import com.microsoft.maps.Geopoint;
import com.microsoft.maps.Geoposition;

public class TerrainGeopoint extends Geopoint {
    private static AltitudeReferenceSystem altitudeReference = AltitudeReferenceSystem.TERRAIN;

    /**
     * Without an altitude argument the point sits at altitude 0 relative to terrain.
     */
    public TerrainGeopoint(double latitude, double longitude) {
        super(latitude, longitude, 0, altitudeReference);
    }

    /**
     * Only the given point's position is kept; its own altitude reference is replaced by terrain.
     */
    public TerrainGeopoint(Geopoint geopoint) {
        super(geopoint.getPosition(), altitudeReference);
    }

    public TerrainGeopoint(Geoposition position) {
        super(position, altitudeReference);
    }

    public TerrainGeopoint(double latitude, double longitude, double altitude) {
        super(latitude, longitude, altitude, altitudeReference);
    }
}
