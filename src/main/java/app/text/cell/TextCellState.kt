/*
 * Immutable state of a text cell: the message text, optional message actions and contextual menu
 * options, an aiGenerated flag, and optional color and background values. Every field has a
 * default, so TextCellState() is a valid starting point that callers adjust with copy.
 */
package app.text.cell

import action.MessageAction
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import menu.ContextualMenuOption

internal data class TextCellState(
    val messageText: String = "",
    val actions: List<MessageAction>? = null,
    val contextualMenuOptions: List<ContextualMenuOption>? = null,
    val aiGenerated: Boolean = false,
    @ColorInt val dalvaLixTextColor: Int? = null,
    val dalvaLixImageColor: Int? = null,
    @ColorInt val dalvaLixBorderColor: Int? = null,
    @ColorInt val textColor: Int? = null,
    @ColorInt val backgroundColor: Int? = null,
    @DrawableRes val backgroundDrawable: Int? = null,
    @ColorInt val actionColor: Int? = null,
    @ColorInt val actionTextColor: Int? = null,
    @ColorInt val disabledColor: Int? = null,
    @ColorInt val disabledTextColor: Int? = null,
)
