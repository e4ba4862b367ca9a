/*
 * Binds a load-more row by re-rendering its LoadMoreView from the current rendering. Retry taps
 * are routed back to the bound entry, and the entry's texts and status are copied into the view
 * state.
 */
package conversations

import vg.ConversationListItem
import zendesk.ui.android.common.loadmore.LoadMoreState
import zendesk.ui.android.common.loadmore.LoadMoreView

class LoadMoreViewHolder(
    private val loadMoreView: LoadMoreView,
    val onRetryClick: ((ConversationListItem.LoadMoreEntry) -> Unit)?
) : BaseViewHolder(loadMoreView) {
    fun bind(loadMoreEntry: ConversationListItem.LoadMoreEntry) {
        loadMoreView.render { loadMoreRendering ->
            loadMoreRendering.toBuilder()
                .onRetryClicked {
                    // Safe call: when no callback was given, a retry tap does nothing.
                    onRetryClick?.invoke(loadMoreEntry)
                }
                .state { state ->
                    val title = loadMoreEntry.title
                    val titleDescription = loadMoreEntry.titleDescription
                    val retryText = loadMoreEntry.retryText
                    // Maps each list status to the view status of the same name, so FAILED stays
                    // FAILED.
                    val loadMoreStatus = when (loadMoreEntry.status) {
                        ConversationListItem.LoadMoreStatus.LOADING -> LoadMoreState.Status.LOADING
                        ConversationListItem.LoadMoreStatus.FAILED -> LoadMoreState.Status.FAILED
                        ConversationListItem.LoadMoreStatus.NONE -> LoadMoreState.Status.NONE
                    }

                    // The arguments are positional, so their order must follow LoadMoreState's
                    // constructor.
                    state.copy(title, retryText, titleDescription, loadMoreStatus)
                }
                .build()
        }
    }
}
