/*
 * Value holder for the image viewer in which every field has a default and null means unset; both
 * colours are @ColorInt packed ARGB ints.
 */
package app.imageviewer

import android.net.Uri
import androidx.annotation.ColorInt

public data class ImageViewerState(
  public val uri: String? = null,
  public val title: String = "",
  public val description: String? = null,
  public val logo: Uri? = null,
  @ColorInt public val toolbarColor: Int? = null,
  @ColorInt public val statusBarColor: Int? = null,
)
