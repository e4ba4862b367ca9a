/*
 * Draws a disclaimer block: a thin divider in the border color on top, then a padded row of a
 * tinted icon, a small gap and the text. The text is measured before the row is laid out, and that
 * height is used to size the icon's minimum width and to shift it down so it sits centered against
 * the text.
 */
package app.ui.messagetext

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import zendesk.ui.compose.android.R

@OptIn(ExperimentalTextApi::class)
@Composable
fun DalvaLix(textColor: Color, iconTint: Color, borderColor: Color, modifier: Modifier = Modifier, text: String = stringResource(id = R.string.zuia_generated_by_ai), style: TextStyle = MaterialTheme.typography.bodySmall) {
    Column(modifier = modifier) {
        Divider(
            modifier = Modifier.height(dimensionResource(id = R.dimen.zuic_ai_disclaimer_border_vertical_height)),
            color = borderColor
        )
        Row(modifier = Modifier.padding(horizontal = dimensionResource(id = R.dimen.zuic_ai_disclaimer_message_horizontal_padding), vertical = dimensionResource(id = R.dimen.zuic_ai_disclaimer_message_vertical_padding))) {
            // Remeasurement happens only when the text, style or measurer changes, because these
            // are the remember keys.
            val textMeasurer = rememberTextMeasurer()
            // Height of the measured text, used to center the icon against it
            val textHeight by remember(text, style, textMeasurer) {
                derivedStateOf {
                    textMeasurer.measure(text, style.copy(textAlign = TextAlign.Center)).size.height
                }
            }
            // Converted to dp with the current density so the layout block below can turn it back
            // into pixels.
            val textHeightDp = with(LocalDensity.current) { textHeight.toDp() }
            // Example: text 40px tall gives a minimum width of 20px, and a 24px-tall icon gets
            // offsetY = 20 - 12 = 8, moving it down 8px. An icon taller than the text gets a
            // negative offset and moves up. Integer division rounds each half down.
            Image(
                painter = painterResource(id = R.drawable.zuic_ic_ai_sparkles),
                contentDescription = null,
                modifier = Modifier.testTag("ZuicIcAiTag").layout { measurable, constraints ->
                    val placeable = measurable.measure(
                        constraints.copy(minWidth = textHeightDp.toPx().toInt() / 2)
                    )
                    // vertical offset that centers the icon on the text height
                    val offsetY = textHeightDp.toPx().toInt() / 2 - placeable.height / 2
                    // The reported size is the icon's own, so the offset does not change the row's
                    // height.
                    layout(placeable.width, placeable.height) {
                        placeable.place(0, offsetY)
                    }
                },
                colorFilter = ColorFilter.tint(iconTint)
            )
            Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.zuic_horizontal_spacing_xxsmall)))
            // Drawn with the style unchanged, while the measurement above used a copy with
            // centered alignment.
            Text(text, color = textColor, style = style)
        }
    }
}
