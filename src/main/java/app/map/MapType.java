package app.map;

/**
 * The map SDK a saved route was drawn on (setting x8_map_option).
 */
public enum MapType {
    AMap, GoogleMap
}
