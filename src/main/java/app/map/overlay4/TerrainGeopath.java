/*
 * Geopath whose constructor always passes the TERRAIN altitude reference, so callers give only the
 * positions.
 */
package app.map.overlay4;

import com.microsoft.maps.AltitudeReferenceSystem;
import com.microsoft.maps.Geopath;
import com.microsoft.maps.Geoposition;

import java.util.List;

public class TerrainGeopath extends Geopath {


    private static AltitudeReferenceSystem altitudeSystem = AltitudeReferenceSystem.TERRAIN;

    public TerrainGeopath(List<Geoposition> positions) {
        super(positions, altitudeSystem);
    }

}
