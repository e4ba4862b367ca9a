/*
 * Draws a fixed-height toolbar row for a messaging screen, made of a back button, an optional
 * avatar logo and a title column with an optional subtitle, all drawn in one tint color.
 * NavigationToolbar is the only public entry point and passes the tint and the click callback down
 * to private composables that build each piece. An empty string for subtitle or logoUrl leaves
 * that element out, so callers can simply omit them. Title and subtitle read their line limit from
 * the same integer resource and end in an ellipsis when cut short.
 */
package app.ui.messagetext

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import app.ui.avatar.renderAvatar
import app.ui.modifier.backButtonModifier
import app.ui.theme.FontSizes
import zendesk.ui.compose.android.R

/**
 * The tint colors the back icon, the title and the subtitle alike, while backgroundColor fills the
 * whole row.
 */
@Composable
fun NavigationToolbar(
    title: String,
    tint: Color,
    backgroundColor: Color,
    onBackButtonClicked: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String = "",
    logoUrl: String = ""
) {
    // The caller's modifier comes first in the chain, so the width, height and background added
    // here are applied after whatever the caller set.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(dimensionResource(id = R.dimen.zuic_message_toolbar_height))
            .background(backgroundColor),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BackButton(
            imageVector = Icons.Filled.ArrowBack,
            tint = tint,
            onBackButtonClicked = onBackButtonClicked,
            modifier = Modifier.backButtonModifier()
        )

        // Logo, only when a URL is given
        if (logoUrl.isNotEmpty()) {
            renderAvatar(
                url = logoUrl,
                contentDescription = stringResource(R.string.zuia_conversation_header_logo)
            )
        }

        // Title
        TitleAndSubtitle(
            title = title,
            tint = tint,
            subtitle = subtitle
        )
    }
}

@Composable
private fun BackButton(
    imageVector: ImageVector,
    tint: Color,
    onBackButtonClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The label is read from resources and given to the icon as its content description, so screen
    // readers announce the button.
    val resource = stringResource(R.string.zuia_back_button_accessibility_label)
    //return reusable back button
    IconButton(modifier = modifier,onClick = onBackButtonClicked ){
        Icon(
            imageVector = imageVector,
            contentDescription = resource,
            tint = tint
        )
    }
}

/**
 * The bold weight passed here takes precedence over any weight in style, so callers can only
 * change the size and other style attributes, not make the title non-bold.
 */
@Composable
private fun Title(
    text: String,
    tint: Color,
    style: TextStyle,
    modifier: Modifier = Modifier
) {
    //return reusable title
    Text(
        text = text,
        modifier = modifier,
        color = tint,
        fontWeight = FontWeight.Bold,
        style = style,
        maxLines = integerResource ( id = R.integer.zuia_navigation_toolbar_maximum_line ),
        overflow = TextOverflow.Ellipsis
    )
}

@Composable
private fun SubTitle(
    text: String,
    tint: Color,
    modifier: Modifier = Modifier
) {
    //return reusable Subtitle
    Text(
        text = text,
        modifier = modifier,
        color = tint,
        style = TextStyle.Default.copy(fontSize = FontSizes.subtitle),
        maxLines = integerResource ( id = R.integer.zuia_navigation_toolbar_maximum_line ),
        overflow = TextOverflow.Ellipsis
    )
}

/**
 * The column fills the width left after the back button and logo, with equal large-spacing padding
 * on both sides, and centers its children vertically within the toolbar height.
 */
@Composable
private fun TitleAndSubtitle(
    title:String,
    tint: Color,
    subtitle: String = ""
) {
    //return reusable title and subtitle
    Column ( modifier = Modifier
        .fillMaxWidth()
        .padding(start = dimensionResource(id = R.dimen.zuic_spacing_large),
            end = dimensionResource(id = R.dimen.zuic_spacing_large)),
        verticalArrangement = Arrangement.Center ) {
        Title(
            text = title,
            tint = tint,
            style = TextStyle.Default.copy(fontSize = FontSizes.title)
        )
        // With an empty subtitle only the title is drawn, and the centered arrangement keeps it in
        // the vertical middle of the toolbar.
        if (subtitle.isNotEmpty()) {
            // The small bubble radius dimension is reused here as bottom spacing beneath the
            // subtitle.
            SubTitle(
                text = subtitle,
                tint = tint,
                modifier = Modifier.padding(
                    bottom = dimensionResource(id = R.dimen.zuic_bubble_radius_small)
                )
            )
        }
    }
}
