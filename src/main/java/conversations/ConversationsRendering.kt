package conversations

import vg.ConversationListItem.ConversationClickEvent
import vg.ConversationListItem.LoadMoreEntry
import vg.ConversationListItem.LoadMoreStatus

/**
 * [ConversationsRendering] holds the stateless rendering of the conversations list.
 *
 * This stateless rendering contains:
 * -> The UI state of the Conversations list
 * -> Item click lambda
 * -> Retry click lambda
 * -> Load more state
 * -> Last item scrolled lambda
 *
 * You can create such rendering using the builder:
 * [ConversationsRendering.Builder]
 */
class ConversationsRendering(
    builder: Builder
) {
    /**
     * Builds with all defaults: no-op callbacks, NONE status and an empty state.
     */
    constructor() : this(
        Builder()
    )

    /**
     * Values are read from the builder once, so later builder calls do not change this instance.
     */
    val onListItemClick: (ConversationClickEvent) -> Unit = builder.onListItemClick
    val onRetryItemClick: (LoadMoreEntry) -> Unit = builder.onRetryItemClick
    /**
     * Held apart from state.loadMoreStatus; nothing here keeps the two equal.
     */
    val loadMoreStatus: LoadMoreStatus = builder.loadMoreStatus
    val onLastItemScrolled: () -> Unit = builder.onLastItemScrolled
    val state: ConversationsListState = builder.state

    /**
     * Builder for ConversationsRendering
     */
    class Builder() {
        /**
         * Setters are private, so callers change these only through the fluent methods.
         */
        var onListItemClick: (ConversationClickEvent) -> Unit = {}
            private set

        var onRetryItemClick: (LoadMoreEntry) -> Unit = {}
            private set

        var loadMoreStatus: LoadMoreStatus = LoadMoreStatus.NONE
            private set

        var onLastItemScrolled: () -> Unit = {}
            private set

        var state: ConversationsListState =
            ConversationsListState()
            private set

        /**
         * Copies every field, so toBuilder() can change one part and keep the rest.
         */
        constructor(rendering: ConversationsRendering) : this() {
            onListItemClick = rendering.onListItemClick
            onRetryItemClick = rendering.onRetryItemClick
            loadMoreStatus = rendering.loadMoreStatus
            onLastItemScrolled = rendering.onLastItemScrolled
            state = rendering.state
        }

        /**
         * Create [ConversationsRendering] instance
         * @return The built [ConversationsRendering]
         */
        fun build(): ConversationsRendering = ConversationsRendering(
            this
        )

        /**
         * Set the [onLastItemScrolled] lambda for the last item scrolled event.
         * If not set, default behavior is to do nothing.
         * @param onLastItemScrolled A lambda executed on last item scrolled event
         * @return Builder instance itself
         */
        fun onLastItemScrolled(
            onLastItemScrolled: () -> Unit
        ): Builder {
            return apply { this.onLastItemScrolled = onLastItemScrolled }
        }

        /**
         * Set the [onListItemClick] lambda which is executed when conversation item click event occurs.
         *
         * @param onListItemClickLambda Click lambda that takes [ConversationClickEvent] as a parameter
         * @return Builder instance itself
         */
        fun onListItemClick(
            onListItemClickLambda: (ConversationClickEvent) -> Unit
        ): Builder {
            return apply {
                onListItemClick = onListItemClickLambda
            }
        }

        /**
         * Set the [onRetryItemClick] lambda which is executed when loadMoreEntry retry click event occurs
         *
         * @param onRetryItemClickLambda Click lambda that takes [LoadMoreEntry] as a parameter
         * @return Builder instance itself
         */
        fun onRetryItemClick(
            onRetryItemClickLambda: (LoadMoreEntry) -> Unit
        ): Builder {
            return apply {
                onRetryItemClick = onRetryItemClickLambda
            }
        }

        /**
         * Update the state managed by the view
         *
         * @param stateUpdate Function to update the state value based on current state
         * @return Builder instance itself
         */
        fun updateState(stateUpdate: (ConversationsListState) -> ConversationsListState): Builder {
            // The update runs at once on the current state, so chained calls build on earlier
            // updates.
            return apply { state = stateUpdate(state) }
        }
    }

    /**
     * Returns a new builder holding this rendering's values; this rendering is left unchanged.
     */
    fun toBuilder() = Builder(this)
}
