/*
 * Shows a remote image as a small rounded avatar using Coil. It builds an image loader that can
 * decode animated images and SVG, then requests the URL with the bundled default avatar as both
 * placeholder and error drawable, and with disk caching keyed by the URL. The resulting painter is
 * drawn at a fixed size, clipped to rounded corners, with a shimmer covering it while it loads.
 */
package ui.compose.common

import android.os.Build

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource

import coil.ImageLoader
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.SvgDecoder
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Size

import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.placeholder
import com.google.accompanist.placeholder.shimmer

import compose.utils.RobolectricDetector

import zendesk.ui.compose.android.R

@Composable
internal fun Avatar(
    url: String,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    placeholderColor: Color = Color.LightGray,
    placeholderHighlightColor: Color = Color.White
) {
    val context = LocalContext.current
    val imageLoader = ImageLoader.Builder(context)
        .components {
            // ImageDecoderDecoder relies on the platform ImageDecoder, which is available from API
            // 28; GifDecoder is added on every version, so older devices can still decode animated
            // images.
            if (Build.VERSION.SDK_INT >= 28) {
                add(ImageDecoderDecoder.Factory())
            }
            add(GifDecoder.Factory())
            add(SvgDecoder.Factory())
        }
        .build()

    val defaultAvatar = R.drawable.zuic_view_default_avatar
    val request = ImageRequest.Builder(context)
        .data(url)
        .allowHardware(true)
        .apply {
            // Under Robolectric the image is requested at its original size rather than at a size
            // resolved from the layout.
            if (RobolectricDetector.isRobolectricPresent()) {
                size(Size.ORIGINAL)
            }
        }
        .placeholder(defaultAvatar)
        .error(defaultAvatar)
        .diskCacheKey(url)
        .diskCachePolicy(CachePolicy.ENABLED)
        .build()

    val painter = rememberAsyncImagePainter(model = request, imageLoader = imageLoader)

    // The shimmer placeholder is visible only while the painter state is Loading. Once loading
    // succeeds or fails, it is removed and the image or the default avatar is drawn.
    Image(
        painter = painter,
        contentDescription = contentDescription,
        modifier = modifier
            .size(dimensionResource(id = R.dimen.zuic_avatar_small))
            .clip(
                RoundedCornerShape(
                    dimensionResource(id = R.dimen.zuic_avatar_rounded_corner_size)
                )
            )
            .placeholder(
                visible = painter.state is AsyncImagePainter.State.Loading,
                color = placeholderColor,
                highlight = PlaceholderHighlight.shimmer(
                    highlightColor = placeholderHighlightColor
                )
            )
    )
}
