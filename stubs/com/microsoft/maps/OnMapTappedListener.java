// Stand-in for Microsoft Maps' OnMapTappedListener.
package com.microsoft.maps;

public interface OnMapTappedListener {
    boolean onMapTapped(MapTappedEventArgs args);
}
