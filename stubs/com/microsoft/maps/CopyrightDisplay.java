// Stand-in for Microsoft Maps' CopyrightDisplay.
package com.microsoft.maps;

public enum CopyrightDisplay {
    ALWAYS, ALLOW_HIDING
}
