// Stand-in for AMap's BaseHoleOptions: a hole cut out of a circle or polygon.
package com.amap.api.maps.model;

public abstract class BaseHoleOptions {
}
