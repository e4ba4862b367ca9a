/*
 * Holds an immutable DalvaLixState behind a builder. Builder starts from default state or from an
 * existing rendering's state, updateState replaces the state with a transformed copy, and build
 * wraps the current state.
 */
package dalvalix

class DalvaLixRendering(builder: Builder) {

    constructor() : this(Builder())

    val state = builder.state

    class Builder() {
        var state = DalvaLixState()
            private set

        constructor(rendering: DalvaLixRendering) : this() {
            state = rendering.state
        }

        fun updateState(stateUpdate: DalvaLixState.() -> DalvaLixState) = apply {
            state = state.stateUpdate()
        }

        fun build(): DalvaLixRendering = DalvaLixRendering(this)
    }

    fun toBuilder(): Builder = Builder(this)
}
