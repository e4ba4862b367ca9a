// Stand-in for Microsoft Maps' MapRenderMode.
package com.microsoft.maps;

public enum MapRenderMode {
    RASTER, VECTOR
}
