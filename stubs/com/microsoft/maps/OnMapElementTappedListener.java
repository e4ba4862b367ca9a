// Stand-in for Microsoft Maps' OnMapElementTappedListener.
package com.microsoft.maps;

public interface OnMapElementTappedListener {
    boolean onMapElementTapped(MapElementTappedEventArgs args);
}
