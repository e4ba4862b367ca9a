/*
 * Draws a chat message as text inside a bubble, with annotated spans of the text made tappable.
 * The text is linkified into an AnnotatedString and laid out by Text, whose layout result is kept
 * in remembered state. On a tap, the bubble's pointer handler reads that state to turn the touch
 * point into a character offset. getLinkAt then picks the annotation at that offset and passes a
 * ClickTarget to onLinkClick. A long press anywhere the handler covers calls onLongClick, and the
 * caller's extra composables are stacked under the text in the same column.
 */
package app.ui.messagetext

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import bubble.BubbleDirection
import bubble.BubbleGroupPosition
import bubblelayout.renderBubble
import clicks.ClickTarget
import app.linkify.LinkType
import app.linkify.linkify
import zendesk.ui.compose.android.R

@Composable
fun MessageText(
    text: String,
    direction: BubbleDirection,
    shape: BubbleGroupPosition,
    textColor: Color,
    linkColor: Color,
    bubbleColor: Color,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TextStyle.Default,
    softWrap: Boolean = true,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    radius: Float = dimensionResource(R.dimen.zuic_bubble_radius).value,
    smallRadius: Float = dimensionResource(R.dimen.zuic_bubble_radius_small).value,
    onLinkClick: (ClickTarget) -> Unit = {},
    onLongClick: () -> Unit = {},
    bottomContent: @Composable () -> Unit = {},
    belowTextContent: @Composable () -> Unit = {},
) {
    val linkifiedText =
        linkify(
            text = text,
            textColor = textColor,
            linkColor = linkColor,
        )
    // Stays null until Text reports its first layout, so a tap that lands before then is dropped
    // by the ?.let below.
    var textLayout by remember { mutableStateOf<TextLayoutResult?>(null) }
    // The gesture handler is chained after the caller's modifier. width(IntrinsicSize.Max) sizes
    // the bubble to its content's widest intrinsic width, so short messages give a narrow bubble
    // instead of one stretched to the available width.
    val pressedModifier =
        modifier
            .then(
                Modifier.pointerInput(linkifiedText, onLinkClick, onLongClick) {
                    // textLayout is read when the tap happens, so a tap uses the most recent
                    // layout; a new text or new callbacks restart this block.
                    detectTapGestures(
                        onLongPress = { onLongClick() },
                        // A tap resolves what lies under the touched character of the laid out text.
                        onTap = {
                            textLayout?.let { layoutResult ->
                                val offset = layoutResult.getOffsetForPosition(it)
                                // Every tap after layout reaches onLinkClick, not only taps on
                                // links: an offset with no link annotation yields PlainText
                                // carrying the whole message.
                                onLinkClick(linkifiedText.getLinkAt(offset))
                            }
                        },
                    )
                },
            )
            .width(IntrinsicSize.Max)

    // The pointer handler travels inside pressedModifier, so it covers whatever renderBubble
    // applies that modifier to.
    renderBubble(
        bubbleDirection = direction,
        bubbleGroupPosition = shape,
        colorConfiguration = bubbleColor,
        textColor = textColor,
        radius = radius,
        smallRadius = smallRadius,
        modifier = pressedModifier,
        content = {
            Column {
                Text(
                    text = linkifiedText,
                    modifier =
                        Modifier.padding(
                            dimensionResource(R.dimen.zuic_spacing_medium).value.dp,
                            dimensionResource(R.dimen.zuic_spacing_small).value.dp,
                        ),
                    style = textStyle,
                    softWrap = softWrap,
                    maxLines = maxLines,
                    overflow = overflow,
                    onTextLayout = { textLayoutResult -> textLayout = textLayoutResult },
                )
                // belowTextContent is placed above bottomContent, and both sit under the padded
                // text.
                belowTextContent.invoke()
                bottomContent.invoke()
            }
        },
    )
}

// Falls back to the whole text when no email, URL or phone annotation covers the offset.
private fun AnnotatedString.getLinkAt(offset: Int): ClickTarget {
    val annotations = this
    // The tags are checked in a fixed order, email, then URL, then phone, and only the first
    // annotation whose range covers the offset is used. So if an email and a URL annotation
    // overlap at the tapped character, Email wins.
    val email = annotations.getStringAnnotations(LinkType.EMAIL.name, offset, offset).firstOrNull()
    if (email != null) return ClickTarget.Email(email.item)
    val url = annotations.getStringAnnotations(LinkType.URL.name, offset, offset).firstOrNull()
    if (url != null) return ClickTarget.Url(url.item)
    val phoneNumber =
        annotations.getStringAnnotations(LinkType.PHONE.name, offset, offset).firstOrNull()
    if (phoneNumber != null) return ClickTarget.PhoneNumber(phoneNumber.item)
    // PlainText carries the full message text, not just the word under the finger.
    return ClickTarget.PlainText(this.text)
}
