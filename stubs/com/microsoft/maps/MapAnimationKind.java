// Stand-in for Microsoft Maps' MapAnimationKind.
package com.microsoft.maps;

public enum MapAnimationKind {
    DEFAULT, LINEAR, BOW, NONE
}
