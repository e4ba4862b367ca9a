/*
 * Display settings for a button banner. Every field has a default, so ButtonBannerState() has
 * empty text, isVisible false and no colors.
 */
package zendesk.ui.android.common.buttonbanner

import android.text.Spanned

internal data class ButtonBannerState(
    val viewType: HangerController? = null,
    val text: String? = "",
    val isVisible: Boolean? = false,
    val textColor: Int? = null,
    val iconColor: Int? = null,
    val backgroundColor: Int? = null,
    val buttonsBackgroundColor: Int? = null,
    val styledText: Spanned? = null,
    val shouldAnimate: Boolean = false
)
