// Stand-in for Microsoft Maps' GeoboundingBox: the north-west and south-east corners of a view.
package com.microsoft.maps;

public class GeoboundingBox {
    private final Geoposition northwestCorner;
    private final Geoposition southeastCorner;

    public GeoboundingBox(Geoposition northwestCorner, Geoposition southeastCorner) {
        this.northwestCorner = northwestCorner;
        this.southeastCorner = southeastCorner;
    }

    public Geoposition getNorthwestCorner() {
        return northwestCorner;
    }

    public Geoposition getSoutheastCorner() {
        return southeastCorner;
    }
}
