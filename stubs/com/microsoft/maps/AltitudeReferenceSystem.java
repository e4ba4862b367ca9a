// Stand-in for Microsoft Maps' AltitudeReferenceSystem.
package com.microsoft.maps;

public enum AltitudeReferenceSystem {
    ELLIPSOID, GEOID, SURFACE, TERRAIN
}
