// Stand-in for Microsoft Maps' MapElementCollisionBehavior.
package com.microsoft.maps;

public enum MapElementCollisionBehavior {
    HIDE, REMAIN_ALWAYS_VISIBLE
}
