/*
 * Pairs a button's click callback with its ButtonState in an immutable rendering, and both
 * constructors take their values from a FormButtonRenderingBuilder. To change a rendering, call
 * toBuilder to copy both values into a new builder, adjust them, then call build. Until a click
 * callback is set, the default one only writes a debug log.
 */
package app.form.button

import app.util2.AppLog

internal class FormButtonRendering(builder: FormButtonRenderingBuilder) {
    val onButtonClicked: () -> Unit = builder.onButtonClicked
    val state: ButtonState = builder.state

    constructor() : this(builder = FormButtonRenderingBuilder())

    fun toBuilder(): FormButtonRenderingBuilder = FormButtonRenderingBuilder(this)

    private companion object
}

internal class FormButtonRenderingBuilder() {

    var onButtonClicked: () -> Unit = OnButtonClickedMissingHandler
        private set

    var state = ButtonState()
        private set

    internal constructor(rendering: FormButtonRendering) : this() {
        onButtonClicked = rendering.onButtonClicked
        state = rendering.state
    }

    fun setOnButtonClicked(onButtonClicked: () -> Unit): FormButtonRenderingBuilder {
        this.onButtonClicked = onButtonClicked
        return this
    }

    /**
     * The lambda runs with the current state as receiver and its result becomes the new state, so
     * updateState { copy(isLoading = true) } changes one field.
     */
    fun updateState(stateUpdate: ButtonState.() -> ButtonState) = apply {
        state = stateUpdate(state)
    }

    fun build(): FormButtonRendering = FormButtonRendering(this)

    private object OnButtonClickedMissingHandler : () -> Unit {
        override fun invoke() {
            AppLog.debug("FormButtonRendering", "FormButtonRendering#onButtonClicked == null")
        }
    }
}
