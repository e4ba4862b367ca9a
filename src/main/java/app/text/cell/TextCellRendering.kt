/*
 * Holds a text cell's click, text-click, action button, postback button and copy-text callbacks
 * together with its TextCellState in an immutable rendering built from TextCellRenderingBuilder.
 * To change a rendering, call toBuilder to copy every value into a new builder, replace callbacks
 * with the setters or the state with updateState, and call build. Unset callbacks fall back to
 * defaults. Most of these log which callback is missing. The postback default does nothing, and
 * the text-click callback stays null.
 */
package app.text.cell

import logger.Logger

internal class TextCellRendering(builder: TextCellRenderingBuilder) {
    val onCellClicked: (String) -> Unit = builder.onCellClicked
    /**
     * Unlike the other callbacks, this one is nullable with a null default, so callers have to
     * check it before invoking it.
     */
    val onCellTextClicked: ((String) -> Unit)? = builder.onCellTextClicked
    val onActionButtonClicked: (String, String) -> Unit = builder.onActionButtonClicked
    val onPostbackButtonClicked: (String, String) -> Unit = builder.onPostbackButtonClicked
    val onCopyTextMenuItemClicked: (String) -> Unit = builder.onCopyTextMenuItemClicked
    val state: TextCellState = builder.state

    constructor() : this(builder = TextCellRenderingBuilder())

    fun toBuilder(): TextCellRenderingBuilder = TextCellRenderingBuilder(this)

    private companion object
}

internal class TextCellRenderingBuilder() {

    /**
     * Function references to private objects serve as defaults, so build yields a callable handler
     * even if the matching setter was never called.
     */
    var onCellClicked: (String) -> Unit = MissingCellClickHandler::handleMissingCellClick
        private set
    var onCellTextClicked: ((String) -> Unit)? = null
        private set
    var onActionButtonClicked: (String, String) -> Unit =
        MissingActionButtonHandler::handleMissingActionButtonClick
        private set
    /**
     * The default postback handler ignores its arguments and logs nothing, so a missing postback
     * callback goes unnoticed.
     */
    var onPostbackButtonClicked: (String, String) -> Unit = NoOpPostbackHandler::handlePostbackClick
        private set
    var onCopyTextMenuItemClicked: (String) -> Unit =
        MissingCopyTextHandler::handleMissingCopyTextClick
        private set

    var state = TextCellState()
        private set

    /**
     * Copies every callback and the state from an existing rendering, which is how toBuilder
     * carries untouched values over to the next build.
     */
    internal constructor(rendering: TextCellRendering) : this() {
        onCellClicked = rendering.onCellClicked
        onCellTextClicked = rendering.onCellTextClicked
        onActionButtonClicked = rendering.onActionButtonClicked
        onPostbackButtonClicked = rendering.onPostbackButtonClicked
        onCopyTextMenuItemClicked = rendering.onCopyTextMenuItemClicked
        state = rendering.state
    }

    fun setOnCellClicked(onCellClicked: (String) -> Unit): TextCellRenderingBuilder {
        this.onCellClicked = onCellClicked
        return this
    }

    /**
     * This setter takes a non-null function, so once set, the text-click callback cannot be reset
     * to null through this builder.
     */
    fun setOnCellTextClicked(onCellTextClicked: ((String) -> Unit)): TextCellRenderingBuilder {
        this.onCellTextClicked = onCellTextClicked
        return this
    }

    fun setOnActionButtonClicked(onActionButtonClicked: (String, String) -> Unit):
        TextCellRenderingBuilder {
            this.onActionButtonClicked = onActionButtonClicked
            return this
        }

    fun setOnPostbackButtonClicked(onPostbackButtonClicked: (String, String) -> Unit):
        TextCellRenderingBuilder {
            this.onPostbackButtonClicked = onPostbackButtonClicked
            return this
        }

    fun setOnCopyTextMenuItemClicked(onCopyTextMenuItemClicked: (String) -> Unit):
        TextCellRenderingBuilder {
            this.onCopyTextMenuItemClicked = onCopyTextMenuItemClicked
            return this
        }

    /**
     * The lambda runs with the current state as receiver and its result becomes the new state, so
     * updateState { copy(messageText = "Hi") } keeps every other field as it was.
     */
    fun updateState(stateUpdate: TextCellState.() -> TextCellState):
        TextCellRenderingBuilder = apply {
            state = stateUpdate(state)
        }

    fun build(): TextCellRendering = TextCellRendering(this)

    private object MissingCellClickHandler {
        fun handleMissingCellClick(text: String) {
            Logger.log("TextCellRendering", "TextCellRendering#onCellClicked == null")
        }
    }

    private object MissingActionButtonHandler {
        fun handleMissingActionButtonClick(text: String, link: String) {
            Logger.log("TextCellRendering", "TextCellRendering#onActionButtonClicked == null")
        }
    }

    private object MissingCopyTextHandler {
        fun handleMissingCopyTextClick(text: String) {
            Logger.log("TextCellRendering", "TextCellRendering#onCopyTextMenuItemClicked == null")
        }
    }

    private object NoOpPostbackHandler {
        fun handlePostbackClick(text: String, link: String) {}
    }
}
