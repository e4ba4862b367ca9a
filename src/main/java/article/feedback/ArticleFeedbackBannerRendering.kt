/*
 * Pairs a click handler for feedback options with the banner state, both fixed once built.
 * toBuilder seeds a Builder with the current values, so a caller edits the copy and calls build
 * for a new rendering while the original stays unchanged.
 */
package article.feedback

import feedback.options.FeedbackBannerOption
import logger.Logger

public class ArticleFeedbackBannerRendering(
  builder: Builder = Builder(),
) {
  public val onFeedbackBannerOptionClicked: (FeedbackBannerOption) -> Unit =
    builder.onFeedbackBannerOptionClicked
  public val state: ArticleFeedbackBannerState = builder.state

  public fun toBuilder(): Builder = Builder(this)

  public class Builder() {
    // Until a handler is set, clicks only log under LOG_TAG that no handler was provided.
    public var onFeedbackBannerOptionClicked: (FeedbackBannerOption) -> Unit = {
      Logger.log(LOG_TAG, "FeedbackBannerOptionClicked == null")
    }
      private set

    public var state: ArticleFeedbackBannerState = ArticleFeedbackBannerState()
      private set

    internal constructor(
      rendering: ArticleFeedbackBannerRendering,
    ) : this() {
      onFeedbackBannerOptionClicked = rendering.onFeedbackBannerOptionClicked
      state = rendering.state
    }

    public fun build(): ArticleFeedbackBannerRendering = ArticleFeedbackBannerRendering(this)

    public fun setOnFeedbackBannerOptionClicked(onFeedbackBannerOptionClicked: (FeedbackBannerOption) ->
        Unit): Builder {
      this.onFeedbackBannerOptionClicked  = onFeedbackBannerOptionClicked
      return this
    }

    public fun updateState(stateUpdate: ArticleFeedbackBannerState.() ->
        ArticleFeedbackBannerState): Builder {
      // The lambda runs with the current state as receiver, so copy(textColor = c) keeps every
      // other field.
      state = stateUpdate(state)
      return this
    }
  }

  private companion object {
    private const val LOG_TAG = "ArticleFeedbackBannerRendering"
  }
}
