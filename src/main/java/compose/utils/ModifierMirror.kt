/*
 * Mirrors content horizontally in right-to-left layouts by scaling x by -1, and returns the
 * modifier unchanged in left-to-right layouts.
 */
package compose.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

internal fun Modifier.mirror(): Modifier {
    return composed {
        when (LocalLayoutDirection.current) {
            LayoutDirection.Rtl -> scale(scaleX = -1f, scaleY = 1f)
            LayoutDirection.Ltr -> this
        }
    }
}
