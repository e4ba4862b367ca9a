// Stand-in for Microsoft Maps' Geoshape: base of the shapes a MapPolygon holds.
package com.microsoft.maps;

public abstract class Geoshape {
}
