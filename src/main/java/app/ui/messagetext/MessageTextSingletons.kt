/*
 * Defines a Compose object whose composable lambdas render sample chat bubbles through
 * MessageText. Two of the lambdas have empty bodies. The other two build the same kind of list,
 * one outbound and one inbound: each wraps a Column in a Surface and places 2.dp-apart bubbles in
 * every BubbleGroupPosition. Colors come from MaterialTheme and the two corner radii from
 * dimension resources, all read during composition, so these lambdas can only run inside a
 * composition under a theme. Only the inbound list fills the bottomContent slot, with DalvaLix.
 */
package app.ui.messagetext

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import bubble.BubbleDirection
import bubble.BubbleGroupPosition
import compose.utils.floatResources
import zendesk.ui.compose.android.R

/**
 * Each lambda is a val, created once and then reused, while the theme colors and dimensions it
 * reads are fetched again on every composition.
 */
object MessageTextSingletons {
    /**
     * Invoking this emits no UI at all; lambda2 behaves the same way.
     */
    val lambda1: @Composable () -> Unit = {}

    val lambda2: @Composable () -> Unit = {}

    // Sample outbound bubbles in every group position.
    val lambda3: @Composable () -> Unit = {
        val primaryColor = MaterialTheme.colors.primary
        val onPrimaryColor = MaterialTheme.colors.onPrimary
        val surfaceColor = MaterialTheme.colors.surface
        val bubbleRadius = dimensionResource(R.dimen.zuic_bubble_radius).value
        val bubbleRadiusSmall = dimensionResource(R.dimen.zuic_bubble_radius_small).value
        val bubbleDirection = BubbleDirection.OUTBOUND
        Surface {
            // Alignment.End pushes each outbound bubble toward the trailing edge, and the 2.dp
            // padding wraps the column as a whole rather than each row.
            Column(modifier = Modifier.padding(2.dp), horizontalAlignment = Alignment.End) {
                // Single-character text in a STANDALONE bubble; dimensionResource(...).value turns
                // each radius into a plain Float of dp units for MessageText.
                MessageText("%", bubbleDirection, BubbleGroupPosition.STANDALONE, primaryColor, onPrimaryColor, surfaceColor, radius = bubbleRadius, smallRadius = bubbleRadiusSmall)
                // A zero-size Spacer with 1.dp padding on every side takes 2.dp of height, so
                // neighbouring bubbles sit 2.dp apart.
                Spacer(Modifier.padding(1.dp))
                MessageText("\ud83d\ude00", bubbleDirection, BubbleGroupPosition.STANDALONE, primaryColor, onPrimaryColor, surfaceColor, radius = bubbleRadius, smallRadius = bubbleRadiusSmall)
                Spacer(Modifier.padding(1.dp))
                // One long string holding a URL, an email address and a phone number, so
                // MessageText gets text that wraps across lines and contains such tokens.
                MessageText("Here's a clickable URL: https://www.google.com, a clickable email user@mail.example, and a clickable phone number +1234567890", bubbleDirection, BubbleGroupPosition.STANDALONE, primaryColor, onPrimaryColor, surfaceColor, radius = bubbleRadius, smallRadius = bubbleRadiusSmall)
                Spacer(Modifier.padding(1.dp))
                // Top, middle and bottom in this order form one group, so MessageText is given
                // each group position in turn; which corners use radius or smallRadius is decided
                // inside MessageText.
                MessageText("Top Message", bubbleDirection, BubbleGroupPosition.GROUP_TOP, primaryColor, onPrimaryColor, surfaceColor, radius = bubbleRadius, smallRadius = bubbleRadiusSmall)
                Spacer(Modifier.padding(1.dp))
                MessageText("Middle Message", bubbleDirection, BubbleGroupPosition.GROUP_MIDDLE, primaryColor, onPrimaryColor, surfaceColor, radius = bubbleRadius, smallRadius = bubbleRadiusSmall)
                Spacer(Modifier.padding(1.dp))
                MessageText("Bottom Message", bubbleDirection, BubbleGroupPosition.GROUP_BOTTOM, primaryColor, onPrimaryColor, surfaceColor, radius = bubbleRadius, smallRadius = bubbleRadiusSmall)
                Spacer(Modifier.padding(1.dp))
                // These last two rows also use GROUP_BOTTOM and pass no bottomContent, so in the
                // outbound list nothing is drawn beneath them.
                MessageText("Short by AI", bubbleDirection, BubbleGroupPosition.GROUP_BOTTOM, primaryColor, onPrimaryColor, surfaceColor, radius = bubbleRadius, smallRadius = bubbleRadiusSmall)
                Spacer(Modifier.padding(1.dp))
                MessageText("Long message produced by AI", bubbleDirection, BubbleGroupPosition.GROUP_BOTTOM, primaryColor, onPrimaryColor, surfaceColor, radius = bubbleRadius, smallRadius = bubbleRadiusSmall)
            }
        }
    }

    // Sample inbound bubbles, two of them followed by the AI disclaimer.
    val lambda4: @Composable () -> Unit = {
        val primaryColor = MaterialTheme.colors.primary
        val onPrimaryColor = MaterialTheme.colors.onPrimary
        val disclaimerLabelColor = MaterialTheme.colors.primary.copy(alpha = floatResources(R.dimen.zuic_ai_disclaimer_label_alpha))
        val disclaimerContentColor = MaterialTheme.colors.primary.copy(alpha = floatResources(R.dimen.zuic_ai_disclaimer_label_alpha))
        val disclaimerBorderColor = MaterialTheme.colors.primary.copy(alpha = floatResources(R.dimen.zuic_ai_disclaimer_border_alpha))
        val surfaceColor = MaterialTheme.colors.surface
        val bubbleRadius = dimensionResource(R.dimen.zuic_bubble_radius).value
        val bubbleRadiusSmall = dimensionResource(R.dimen.zuic_bubble_radius_small).value
        val bubbleDirection = BubbleDirection.INBOUND
        Surface {
            // Alignment.Start mirrors the outbound list, keeping inbound bubbles at the leading
            // edge.
            Column(modifier = Modifier.padding(2.dp), horizontalAlignment = Alignment.Start) {
                MessageText("%", bubbleDirection, BubbleGroupPosition.STANDALONE, primaryColor, onPrimaryColor, surfaceColor, radius = bubbleRadius, smallRadius = bubbleRadiusSmall)
                Spacer(Modifier.padding(1.dp))
                MessageText("\ud83d\ude00", bubbleDirection, BubbleGroupPosition.STANDALONE, primaryColor, onPrimaryColor, surfaceColor, radius = bubbleRadius, smallRadius = bubbleRadiusSmall)
                Spacer(Modifier.padding(1.dp))
                // bottomContent receives DalvaLix with three alpha-adjusted copies of the primary
                // color; label and content both read the label alpha resource, so those two colors
                // are identical.
                MessageText(
                    "Here's a clickable URL: https://www.google.com, a clickable email user@mail.example, and a clickable phone number +1234567890",
                    bubbleDirection, BubbleGroupPosition.STANDALONE, primaryColor, onPrimaryColor, surfaceColor,
                    radius = bubbleRadius, smallRadius = bubbleRadiusSmall,
                    bottomContent = { DalvaLix(disclaimerLabelColor, disclaimerContentColor, disclaimerBorderColor) }
                )
                Spacer(Modifier.padding(1.dp))
                MessageText("Top Message", bubbleDirection, BubbleGroupPosition.GROUP_TOP, primaryColor, onPrimaryColor, surfaceColor, radius = bubbleRadius, smallRadius = bubbleRadiusSmall)
                Spacer(Modifier.padding(1.dp))
                MessageText("Middle Message", bubbleDirection, BubbleGroupPosition.GROUP_MIDDLE, primaryColor, onPrimaryColor, surfaceColor, radius = bubbleRadius, smallRadius = bubbleRadiusSmall)
                Spacer(Modifier.padding(1.dp))
                // Only the standalone link message and this closing bubble of the group get
                // bottomContent; the top and middle bubbles pass none.
                MessageText(
                    "Bottom Message",
                    bubbleDirection, BubbleGroupPosition.GROUP_BOTTOM, primaryColor, onPrimaryColor, surfaceColor,
                    radius = bubbleRadius, smallRadius = bubbleRadiusSmall,
                    bottomContent = { DalvaLix(disclaimerLabelColor, disclaimerContentColor, disclaimerBorderColor) }
                )
            }
        }
    }
}
