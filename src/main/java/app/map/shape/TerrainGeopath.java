/*
 * A Geopath whose positions are all measured against terrain, so callers need pass only the
 * position list.
 */
package app.map.shape;

import com.microsoft.maps.AltitudeReferenceSystem;
import com.microsoft.maps.Geopath;
import com.microsoft.maps.Geoposition;

import java.util.List;

public class TerrainGeopath extends Geopath {
    private static AltitudeReferenceSystem altitudeReference = AltitudeReferenceSystem.TERRAIN;

    public TerrainGeopath(List<Geoposition> list) {
        super(list, altitudeReference);
    }
}
