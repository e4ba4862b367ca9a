// Stand-in for Microsoft Maps' MapStyleSheet: a named style.
package com.microsoft.maps;

public class MapStyleSheet {
    private final String name;

    MapStyleSheet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
