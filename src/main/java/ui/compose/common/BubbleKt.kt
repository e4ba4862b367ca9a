/*
 * Draws a chat message bubble as a Material 3 Surface whose corners depend on the message
 * direction and on its place in a run of consecutive bubbles. Bubble keeps its focus state in
 * remembered state and outlines itself with a 1 dp border only while focused. bubbleShape picks
 * inboundShape or outboundShape by direction, and each of those chooses the corner radii by group
 * position.
 */
package ui.compose.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import bubble.BubbleDirection
import bubble.BubbleGroupPosition

import zendesk.ui.compose.android.R

@Composable
internal fun Bubble(
    direction: BubbleDirection,
    shape: BubbleGroupPosition,
    backgroundColor: Color,
    borderColor: Color,
    borderWidth: Dp,
    elevation: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Updated by onFocusChanged below; changing it recomposes the bubble so the border is added or
    // dropped.
    var focused by remember { mutableStateOf(false) }

    // The value of borderWidth becomes the full corner radius and the value of elevation the
    // reduced radius; both are turned back into dp inside the shape helpers.
    val bubbleShape = bubbleShape(
        bubbleDirection = direction,
        bubbleGroupPosition = shape,
        maxRadius = borderWidth.value,
        minRadius = elevation.value
    )

    val borderStroke = if (focused) {
        BorderStroke(1.dp, borderColor)
    } else {
        null
    }

    // sizeIn sets only a minimum width taken from resources, so short messages still get a bubble
    // of that width while longer ones grow past it.
    Surface(
        modifier = modifier
            .sizeIn(minWidth = dimensionResource(id = R.dimen.zuic_bubble_view_minimum_width))
            .clip(bubbleShape)
            .focusable(enabled = true)
            .onFocusChanged { focusState -> focused = focusState.isFocused },
        shape = bubbleShape,
        color = backgroundColor,
        border = borderStroke,
        content = content
    )
}

/**
 * The when returns a value without an else branch, so INBOUND and OUTBOUND are all the cases of
 * BubbleDirection.
 */
private fun bubbleShape(
    bubbleDirection: BubbleDirection,
    bubbleGroupPosition: BubbleGroupPosition,
    maxRadius: Float,
    minRadius: Float
): CornerBasedShape {
    return when (bubbleDirection) {
        BubbleDirection.INBOUND -> {
            inboundShape(
                bubbleGroupPosition = bubbleGroupPosition,
                maxRadius = maxRadius,
                minRadius = minRadius
            )
        }
        BubbleDirection.OUTBOUND -> {
            outboundShape(
                bubbleGroupPosition = bubbleGroupPosition,
                maxRadius = maxRadius,
                minRadius = minRadius
            )
        }
    }
}

/**
 * For inbound bubbles, the reduced radius goes on the start-side corners that touch a neighbouring
 * bubble. That is the bottom corner for the top of a group, both corners for the middle, the top
 * corner for the bottom, and none for a standalone bubble. For example, maxRadius 16 and minRadius
 * 4 give GROUP_TOP corners of 16 dp everywhere except 4 dp at bottomStart.
 */
private fun inboundShape(
    bubbleGroupPosition: BubbleGroupPosition,
    maxRadius: Float,
    minRadius: Float
): CornerBasedShape {
    val radius = maxRadius.dp
    val minRadius = minRadius.dp

    return when (bubbleGroupPosition) {
        BubbleGroupPosition.STANDALONE -> {
            RoundedCornerShape(radius)
        }
        BubbleGroupPosition.GROUP_TOP -> {
            RoundedCornerShape(
                topStart = radius,
                topEnd = radius,
                bottomEnd = radius,
                bottomStart = minRadius
            )
        }
        BubbleGroupPosition.GROUP_MIDDLE -> {
            RoundedCornerShape(
                topStart = minRadius,
                topEnd = radius,
                bottomEnd = radius,
                bottomStart = minRadius
            )
        }
        BubbleGroupPosition.GROUP_BOTTOM -> {
            RoundedCornerShape(
                topStart = minRadius,
                topEnd = radius,
                bottomEnd = radius,
                bottomStart = radius
            )
        }
    }
}

/**
 * Mirrors inboundShape on the end side. With maxRadius 16 and minRadius 4, GROUP_MIDDLE gets 4 dp
 * at topEnd and bottomEnd and 16 dp at both start corners, while GROUP_BOTTOM keeps only topEnd at
 * 4 dp.
 */
private fun outboundShape(
    bubbleGroupPosition: BubbleGroupPosition,
    maxRadius: Float,
    minRadius: Float
): CornerBasedShape {
    val radius = maxRadius.dp
    val minRadius = minRadius.dp

    return when (bubbleGroupPosition) {
        BubbleGroupPosition.STANDALONE -> {
            RoundedCornerShape(radius)
        }
        BubbleGroupPosition.GROUP_TOP -> {
            RoundedCornerShape(
                topStart = radius,
                topEnd = radius,
                bottomEnd = minRadius,
                bottomStart = radius
            )
        }
        BubbleGroupPosition.GROUP_MIDDLE -> {
            RoundedCornerShape(
                topStart = radius,
                topEnd = minRadius,
                bottomEnd = minRadius,
                bottomStart = radius
            )
        }
        BubbleGroupPosition.GROUP_BOTTOM -> {
            RoundedCornerShape(
                topStart = radius,
                topEnd = minRadius,
                bottomEnd = radius,
                bottomStart = radius
            )
        }
    }
}
