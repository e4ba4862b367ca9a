/*
 * Carries two optional color ints, each null by default.
 */
package dalvalix

import androidx.annotation.ColorInt

data class DalvaLixState(
    @ColorInt val textColor: Int? = null,
    @ColorInt val imageColor: Int? = null
)
