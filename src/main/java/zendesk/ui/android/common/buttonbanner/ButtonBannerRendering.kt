/*
 * Read-only description of a button banner, holding its click and dismiss callbacks and its
 * display state. It is built through Builder, and toBuilder copies it back into a Builder so it
 * can be changed.
 */
package zendesk.ui.android.common.buttonbanner

import logger.Logger

internal class ButtonBannerRendering(builder: Builder) {
    val onViewClicked: () -> Unit = builder.onViewClicked

    val onViewDismissed: () -> Unit = builder.onViewDismissed

    val state: ButtonBannerState = builder.state

    internal constructor() : this(Builder())

    internal class Builder() {
        // The default callbacks only log that no handler was set, so an unset callback does
        // nothing rather than failing.
        var onViewClicked: () -> Unit = {
            Logger.log("UnreadMessagesRendering", "UnreadMessagesRendering#onViewClicked == null")
        }
            private set

        var onViewDismissed: () -> Unit = {
            Logger.log("UnreadMessagesRendering", "UnreadMessagesRendering#onViewDismissed == null")
        }
            private set

        var state = ButtonBannerState()
            private set

        // Starts from an existing rendering's callbacks and state, so toBuilder changes only what
        // the caller sets.
        internal constructor(rendering: ButtonBannerRendering) : this() {
            onViewClicked = rendering.onViewClicked
            onViewDismissed = rendering.onViewDismissed
            state = rendering.state
        }

        internal fun onViewClicked(onViewClicked: () -> Unit) =
            apply { this.onViewClicked = onViewClicked }

        internal fun onViewDismissed(onViewDismissed: () -> Unit) =
            apply { this.onViewDismissed = onViewDismissed }

        // Applies the lambda to the current state, for example copy(isVisible = true), which keeps
        // every other field as it was.
        internal fun updateState(stateUpdate: ButtonBannerState.() -> ButtonBannerState) =
            apply { state = state.stateUpdate() }

        internal fun build() = ButtonBannerRendering(this)
    }

    internal fun toBuilder() = Builder(this)

    private companion object
}
