// Stand-in for AMap's MyLocationStyle: the app applies it with its defaults.
package com.amap.api.maps.model;

public class MyLocationStyle {
}
