/*
 * Colors and option list for the feedback banner, with zero colors and null options as defaults
 * until a caller supplies values.
 */
package article.feedback

import feedback.options.FeedbackBannerOption

public data class ArticleFeedbackBannerState(
  @androidx.annotation.ColorInt
  public val textColor: Int = 0,
  @androidx.annotation.ColorInt
  public val backgroundColor: Int = 0,
  @androidx.annotation.ColorInt
  public val buttonColor: Int = 0,
  public val options: List<FeedbackBannerOption>? = null,
)
